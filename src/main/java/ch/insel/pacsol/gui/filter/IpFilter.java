/*
 * Checks text as one IPv4 octet: test accepts empty text or a decimal integer from 0 to 255, and
 * getInstance lazily creates one shared instance.
 */
package ch.insel.pacsol.gui.filter;

import javax.swing.text.DocumentFilter;

public class IpFilter extends AbstractFilter
{
    private static IpFilter instance;

    public static DocumentFilter getInstance()
    {
        if (instance == null)
        {
            instance = new IpFilter();
        }
        return instance;
    }

    @Override
    public boolean test(String text)
    {
        boolean test = false;
        if (text.length() > 0)
        {
            try
            {
                int octet = Integer.parseInt(text);
                test = 0 <= octet && octet <= 255;
            }
            catch (NumberFormatException nfe)
            {
                // do nothing
            }
        }
        else
        {
            // Empty text is accepted here rather than parsed, because parseInt would throw on it.
            test = true;
        }
        return test;
    }
}
