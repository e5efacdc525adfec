/*
 * Lays out the three target sub-panels side by side: the list, the upsert button and the item
 * form, from left to right.
 */
package ch.insel.pacsol.gui.target;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TargetPanel extends JPanel {

    private JPanel pnlLayout;
    JPanel pnlTargetItem;
    JPanel pnlTargetList;
    JPanel pnlTargetUpsert;

    public TargetPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        // Created as the concrete panel types that TargetController casts them to.
        pnlTargetList = new TargetListPanel();
        pnlTargetUpsert = new TargetUpsertPanel();
        pnlTargetItem = new TargetItemPanel();

        pnlLayout.setLayout(new BoxLayout(pnlLayout, BoxLayout.LINE_AXIS));

        pnlTargetList.setBorder(null);
        pnlLayout.add(pnlTargetList);
        pnlTargetList.getAccessibleContext().setAccessibleName("");

        pnlTargetUpsert.setBorder(null);
        // Replaces the upsert panel's default layout with a horizontal BoxLayout.
        pnlTargetUpsert.setLayout(new BoxLayout(pnlTargetUpsert, BoxLayout.LINE_AXIS));
        pnlLayout.add(pnlTargetUpsert);

        pnlTargetItem.setBorder(null);
        pnlLayout.add(pnlTargetItem);

        add(pnlLayout);
    }

}
