/*
 * Holds shared string constants, test and export directory paths, a device name and three date
 * formats from full day down to year, plus a helper returning the current time.
 */
package ch.insel.pacsol.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
    public static final String EMPTY = "";
    public static final String DOT = ".";
    public static final String BAR = "|";
    public static final String ASTERISK = "*";

    public static final String LOCALHOST = "LOCALHOST";
    public static final String TEST_INPUT = "/home/testuser/dcml/";
    public static final String EXPORT = "/home/testuser/export";
    public static final String DEVICE_NAME = "pacsol";

    /**
     * These formats are shared static instances; Converter tries them in this order, most precise
     * first.
     */
    public static final SimpleDateFormat DEFAULT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat MONTH_DATE = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat YEAR_DATE = new SimpleDateFormat("yyyy");

    public static final String PROTOTYPE_VALUE = "WWWWWWWWWWWWWWWW";

    public static Date today() {
        return new Date();
    }
}
