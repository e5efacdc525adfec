/*
 * Holds a two-tab pane, Remote and Local, showing a TransferPanel or an OperationPanel, and
 * re-exposes their buttons and combo box as fields for TaskController. Only the selected tab holds
 * its real panel; the other holds an empty placeholder, and a change listener swaps them on each
 * tab switch. A vertical filler below the tabs absorbs extra height so the tabs stay at the top.
 */
package ch.insel.pacsol.gui.task;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panels for all the available tasks.
 *
 */
public class TaskPanel extends JPanel {
	protected TransferPanel transfer;
	protected OperationPanel operation;
	
	protected JButton btnGet;
	protected JButton btnSend;
	protected JComboBox cmbLocation;

	protected JButton btnDelete;
	protected JButton btnExport;
	protected JButton btnImport;
	protected JButton btnModify;
	protected JButton btnDicomize;
	
    public TaskPanel() {
        // Must run first, because tabTask and the placeholder panels it creates are used below.
        initComponents();
        
        transfer = new TransferPanel();
        operation = new OperationPanel();
        
        btnGet = transfer.btnGet;
        btnSend = transfer.btnSend;
        cmbLocation = transfer.cmbLocation;
        
        btnDelete = operation.btnDelete;
        btnExport = operation.btnExport;
        btnImport = operation.btnImport;
        btnModify = operation.btnModify;
        btnDicomize = operation.btnDicomize;
        
        labelTransfer = new JLabel("Transfer");
        labelOperation = new JLabel("Operation");
        
        labelTransfer.setUI(new VerticalLabelUI(false));
        labelOperation.setUI(new VerticalLabelUI(false));
        
        tabTask.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabTask.setTabPlacement(JTabbedPane.TOP);
        // Tab 0 is selected from the start, so its placeholder is replaced here; the change
        // listener only handles later switches.
        tabTask.setComponentAt(0, transfer);
        
        tabTask.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				int index = tabTask.getSelectedIndex();
				
				// Indices follow the addTab order: 0 is Remote, 1 is Local; -1, when no tab is
				// selected, matches no case.
				switch(index) {
				case 0:
					tabTask.setComponentAt(0, transfer);
					tabTask.setComponentAt(1, pnlOperationEmpty);
					break;
				case 1:
					tabTask.setComponentAt(0, pnlTransferEmpty);
					tabTask.setComponentAt(1, operation);
					break;
				}
			}
        });
    }

    private void initComponents() {
        tabTask = new JTabbedPane();
        pnlTransferEmpty = new JPanel();
        pnlOperationEmpty = new JPanel();
        // A maximum height of 32767 lets the filler take spare vertical space in the Y-axis
        // BoxLayout.
        filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        tabTask.setBorder(null);

        pnlTransferEmpty.setLayout(new BorderLayout());
        tabTask.addTab("Remote", pnlTransferEmpty);

        pnlOperationEmpty.setLayout(new BorderLayout());
        tabTask.addTab("Local", pnlOperationEmpty);

        add(tabTask);
        add(filler);
    }

    // Variables declaration
    private Box.Filler filler;
    private javax.swing.JPanel pnlOperationEmpty;
    private javax.swing.JPanel pnlTransferEmpty;
    private javax.swing.JTabbedPane tabTask;
    private JLabel labelTransfer;
    private JLabel labelOperation;
}
