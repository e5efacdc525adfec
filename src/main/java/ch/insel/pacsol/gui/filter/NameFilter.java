/*
 * Checks text as a name of 1 to 16 ASCII letters, digits, underscores or hyphens against a
 * precompiled pattern; getInstance lazily creates one shared instance.
 */
package ch.insel.pacsol.gui.filter;

import java.util.regex.Pattern;

import javax.swing.text.DocumentFilter;

public class NameFilter extends AbstractFilter
{
    private static NameFilter instance;

    static final String regex = "^([a-zA-Z0-9_-]){1,16}$";
    static final Pattern pattern = Pattern.compile(regex);

    public static DocumentFilter getInstance()
    {
        if (instance == null)
        {
            instance = new NameFilter();
        }
        return instance;
    }

    @Override
    public boolean test(String text)
    {
        // Starts true so empty text passes, which the pattern's {1,16} would otherwise reject.
        boolean test = true;
        if (text.length() > 0)
        {
            test = pattern.matcher(text).matches();
        }
        return test;
    }

}
