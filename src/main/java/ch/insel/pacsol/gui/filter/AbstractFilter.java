/*
 * Checks each edit of a Swing text document against the text it would produce. Inserts and
 * removals are routed through replace, so the single test method judges every change.
 */
package ch.insel.pacsol.gui.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * An edit goes through only when test accepts the whole text the field would then hold.
 */
public abstract class AbstractFilter extends DocumentFilter
{
    public abstract boolean test(String text);

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
    {
        // An insert is a replace of zero characters.
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
    {
        replace(fb, offset, length, "", null);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
        Document doc = fb.getDocument();
        // Builds the proposed text: with "12" in the field, inserting "3" at offset 1 tests "132".
        // A rejected edit is dropped and the field stays unchanged.
        StringBuilder sb = new StringBuilder(doc.getText(0, doc.getLength()));
        sb.replace(offset, offset + length, text == null ? "" : text);
        if (test(sb.toString()))
        {
            super.replace(fb, offset, length, text, attrs);
        }
    }
}
