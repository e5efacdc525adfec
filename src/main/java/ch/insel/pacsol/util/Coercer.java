package ch.insel.pacsol.util;

public class Coercer {

    /**
     * The whole number the text holds, 0 when it holds none.
     */
    public static Integer integer(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
