/*
 * Joins strings with a separator and finds the largest of several integers.
 */
package ch.insel.pacsol.util;

public class Text {

    public static String join(String separator, String... text) {
        String s = Constants.EMPTY;
        for (String t : text) {
            // While the result is still empty, the next string replaces it instead of being
            // appended, so join(",", "", "a") gives "a".
            if (s.equals(Constants.EMPTY)) {
                s = t;
            } else {
                s += separator + t;
            }
        }
        return s;
    }

    public static Integer max(Integer... integers) {
        // Starting from 0 means the result is never negative: max(-3, -1) returns 0.
        Integer max = 0;
        for (Integer number : integers) {
            if (number > max) {
                max = number;
            }
        }
        return max;
    }
}
