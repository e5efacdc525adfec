/*
 * Paints a JLabel turned a quarter turn. The preferred size swaps width and height. paint lays out
 * icon and text in an unturned view of swapped size, then rotates the Graphics so that layout
 * lands on the upright component.
 */
package ch.insel.pacsol.gui.task;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label UI that paints the text turned by 90 degrees, clockwise or counter-clockwise.
 */
public class VerticalLabelUI extends BasicLabelUI
{
    protected boolean clockwise;

    /**
     * Scratch rectangles reused on every paint; they are reset before each layout.
     */
    private Rectangle paintIconR = new Rectangle();
    private Rectangle paintTextR = new Rectangle();
    private Rectangle paintViewR = new Rectangle();

    public VerticalLabelUI(boolean clockwise)
    {
        this.clockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension dim = super.getPreferredSize(c);
        // Swaps the axes: a label that wants 80 by 20 lying flat asks for 20 by 80 upright.
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null)
        {
            // With neither icon nor text there is nothing to lay out.
            return;
        }
        Insets insets = c.getInsets();
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        // the view is laid out turned: its width is the component's height
        paintViewR.height = c.getWidth() - (insets.left + insets.right);
        paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        // layoutCL fills these rectangles, so values from the previous paint must not leak in.
        paintIconR.setBounds(0, 0, 0, 0);
        paintTextR.setBounds(0, 0, 0, 0);
        String clippedText = layoutCL(label, g.getFontMetrics(), text, icon, paintViewR, paintIconR, paintTextR);

        Graphics2D g2 = (Graphics2D) g;
        // Saved so the rotation can be undone at the end and later painting on this Graphics is
        // unaffected.
        AffineTransform saved = g2.getTransform();
        if (clockwise)
        {
            g2.rotate(Math.PI / 2);
            // Rotating by +90 degrees sends point (x, y) to (-y, x). The translate first shifts y
            // by the component width, so the text origin (0, 0) lands at (width, 0), the top right
            // corner, and the text runs downward.
            g2.translate(0, -c.getWidth());
        }
        else
        {
            g2.rotate(-Math.PI / 2);
            // Rotating by -90 degrees sends (x, y) to (y, -x). Shifting x by the component height
            // first puts the origin at (0, height), the bottom left corner, and the text runs
            // upward.
            g2.translate(-c.getHeight(), 0);
        }
        if (icon != null)
        {
            icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
        }
        if (text != null)
        {
            int textX = paintTextR.x;
            // Text is drawn from its baseline, so the top of the text rectangle is moved down by
            // the font ascent.
            int textY = paintTextR.y + g.getFontMetrics().getAscent();
            if (label.isEnabled())
            {
                paintEnabledText(label, g, clippedText, textX, textY);
            }
            else
            {
                paintDisabledText(label, g, clippedText, textX, textY);
            }
        }
        g2.setTransform(saved);
    }
}
