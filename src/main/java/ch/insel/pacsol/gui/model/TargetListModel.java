package ch.insel.pacsol.gui.model;

import ch.insel.pacsol.domain.Target;

import javax.swing.DefaultListModel;

/**
 * The list model of the target list.
 */
public class TargetListModel extends DefaultListModel<Target>
{
}
