/*
 * Builds the remote transfer panel: a "Retrieve" group with a Get button above a "Store" group
 * with a location combo box and a Send button, all pinned to the top. The controls are
 * package-visible fields for TaskPanel and TaskController; the panel attaches no actions and
 * starts with an empty combo box.
 */
package ch.insel.pacsol.gui.task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TransferPanel extends JPanel {
	JButton btnGet;
	JButton btnSend;
	
	JComboBox cmbLocation;
	
    public TransferPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        pnlRetrieve = new JPanel();
        btnGet = new JButton();
        pnlStore = new JPanel();
        cmbLocation = new JComboBox<>();
        btnSend = new JButton();

        setLayout(new BorderLayout());

        pnlLayout.setLayout(new BoxLayout(pnlLayout, BoxLayout.Y_AXIS));

        pnlRetrieve.setBorder(BorderFactory.createTitledBorder("Retrieve"));
        // One-column grids make every cell as large as the largest preferred size among the
        // group's components.
        pnlRetrieve.setLayout(new GridLayout(1, 1));

        btnGet.setText("Get");
        btnGet.setPreferredSize(new Dimension(120, 30));
        pnlRetrieve.add(btnGet);

        pnlLayout.add(pnlRetrieve);

        pnlStore.setBorder(BorderFactory.createTitledBorder("Store"));
        pnlStore.setLayout(new GridLayout(2, 1));

        cmbLocation.setPreferredSize(new Dimension(120, 28));
        pnlStore.add(cmbLocation);

        btnSend.setText("Send");
        pnlStore.add(btnSend);

        pnlLayout.add(pnlStore);

        add(pnlLayout, BorderLayout.PAGE_START);
    }
    
    // Variables declaration
    private javax.swing.JPanel pnlLayout;
    private javax.swing.JPanel pnlRetrieve;
    private javax.swing.JPanel pnlStore;
}
