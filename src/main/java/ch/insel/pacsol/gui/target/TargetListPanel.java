/*
 * Shows the targets in a scrolling list with a Delete button below it.
 */
package ch.insel.pacsol.gui.target;

import ch.insel.pacsol.gui.model.TargetListModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TargetListPanel extends JPanel {

    JButton btnDelete;
    /**
     * Raw JList; the controller installs a TargetListModel, and the cast in
     * btnDeleteActionPerformed depends on that.
     */
    JList lstTarget;
    private JPanel pnlLayout;
    private JScrollPane scrTarget;

    public TargetListPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        scrTarget = new JScrollPane();
        lstTarget = new JList<>();
        btnDelete = new JButton();

        setBorder(null);
        setLayout(new BorderLayout());

        pnlLayout.setLayout(new BorderLayout());

        scrTarget.setViewportView(lstTarget);

        pnlLayout.add(scrTarget, BorderLayout.CENTER);

        btnDelete.setText("Delete");
        // This panel's own listener on Delete works on the list model alone and does not touch the
        // database.
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });
        pnlLayout.add(btnDelete, BorderLayout.SOUTH);

        add(pnlLayout, BorderLayout.CENTER);
    }

    /**
     * Removes the selected entry from the list model; an index of -1 means nothing is selected and
     * nothing is removed.
     */
    private void btnDeleteActionPerformed(ActionEvent evt) {
        TargetListModel model = (TargetListModel) lstTarget.getModel();
        int index = lstTarget.getSelectedIndex();
        if(index != -1) {
            model.remove(index);
        }
    }

}
