/*
 * A formatted text field that shows and parses dates with Constants.DEFAULT_DATE and turns a blank
 * entry into a null value when focus leaves it.
 */
package ch.insel.pacsol.gui;

import ch.insel.pacsol.util.Constants;

import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class DateTextField extends JFormattedTextField {
    public DateTextField() {
        DefaultFormatterFactory factory = new DefaultFormatterFactory(new DateFormatter(Constants.DEFAULT_DATE));
        setFormatterFactory(factory);
    }

    @Override
    protected void processFocusEvent(FocusEvent event) {
        // Temporary focus changes return before super is called, so neither the clearing below nor
        // the standard focus handling runs for them.
        if (event.isTemporary()) {
            return;
        }

        if (event.getID() == FocusEvent.FOCUS_LOST) {
            // Setting null before super runs means blank text, which would not parse as a date,
            // becomes an empty value.
            if (getText() == null || getText().trim().isEmpty()) {
                setValue(null);
            }
        }

        super.processFocusEvent(event);
    }
}
