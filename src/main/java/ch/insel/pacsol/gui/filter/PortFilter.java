/*
 * Checks text as a port number: test accepts empty text or a decimal integer from 1 to 65535, and
 * getInstance lazily creates one shared instance.
 */
package ch.insel.pacsol.gui.filter;

import javax.swing.text.DocumentFilter;

public class PortFilter extends AbstractFilter
{
    private static PortFilter instance;

    public static DocumentFilter getInstance()
    {
        if (instance == null)
        {
            instance = new PortFilter();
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
                int port = Integer.parseInt(text);
                // 0 is rejected and 65535 is the highest accepted value; non-numeric or
                // int-overflowing text throws NumberFormatException, which leaves test false.
                test = 0 < port && port < 65536;
            }
            catch (NumberFormatException nfe)
            {
                // do nothing
            }
        }
        else
        {
            test = true;
        }
        return test;
    }

}
