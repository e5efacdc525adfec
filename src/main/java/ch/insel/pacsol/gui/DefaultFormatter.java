/*
 * Turns Date values into yyyy-MM-dd text; any other object, including null, passes through
 * unchanged.
 */
package ch.insel.pacsol.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultFormatter {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public Object format(Object object) {
        if (object instanceof Date) {
            object = dateFormat.format(object);
        }
        return object;
    }
}
