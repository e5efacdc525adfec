/*
 * Turns dotted address text into four integers and converts between dates and text using the date
 * formats from Constants, tried most precise first.
 */
package ch.insel.pacsol.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Converter {

    private static final List<SimpleDateFormat> dateFormats = new ArrayList<>();

    static {
        dateFormats.add(Constants.DEFAULT_DATE);
        dateFormats.add(Constants.MONTH_DATE);
        dateFormats.add(Constants.YEAR_DATE);
    }

    /**
     * Needs at least four dot-separated tokens: fewer throw ArrayIndexOutOfBoundsException, and
     * any beyond the fourth are ignored.
     */
    public static Integer[] ip(String ip) {
        Integer octets[] = new Integer[4];
        String tokens[] = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            octets[i] = Coercer.integer(tokens[i]);
        }
        return octets;
    }

    /**
     * Returns the result of the first format that parses. A year-and-month string fails yyyy-MM-dd
     * and then parses with yyyy-MM. If all three fail, null is returned.
     */
    public static Date toDate(String date) {
        for (SimpleDateFormat format : dateFormats) {
            try {
                return format.parse(date);
            } catch (ParseException ex) {
            }
        }
        return null;
    }

    public static String toString(Date date) {
        return dateFormats.get(0).format(date);
    }

}
