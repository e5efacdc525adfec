package ch.insel.pacsol.gui.model;

import ch.insel.pacsol.domain.Target;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a target by its name, the uid; any other value as it is.
 */
public class TargetListRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (value instanceof Target)
        {
            value = ((Target) value).getUid();
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
