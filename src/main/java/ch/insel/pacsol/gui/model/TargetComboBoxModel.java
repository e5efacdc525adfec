package ch.insel.pacsol.gui.model;

import ch.insel.pacsol.domain.Target;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model over a list of targets.
 */
public class TargetComboBoxModel extends DefaultComboBoxModel<Target>
{
    public TargetComboBoxModel(List<Target> targets)
    {
        super(targets.toArray(new Target[0]));
    }
}
