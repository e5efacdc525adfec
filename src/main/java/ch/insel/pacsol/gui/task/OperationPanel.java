/*
 * Builds the local file operations panel: a titled "Files" group holding Delete, Export, Import,
 * Modify and Dicomize buttons in one column, pinned to the top of the panel. The buttons are
 * package-visible fields so other classes in this package can reach them and attach listeners,
 * since the panel wires no actions itself.
 */
package ch.insel.pacsol.gui.task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OperationPanel extends JPanel {
	JButton btnDelete;
	JButton btnExport;
	JButton btnImport;
	JButton btnModify;
	JButton btnDicomize;
	
    public OperationPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        pnlFiles = new JPanel();
        btnDelete = new JButton();
        btnExport = new JButton();
        btnImport = new JButton();
        btnModify = new JButton();
        btnDicomize = new JButton();

        setLayout(new BorderLayout());

        pnlLayout.setLayout(new BoxLayout(pnlLayout, BoxLayout.Y_AXIS));

        pnlFiles.setBorder(BorderFactory.createTitledBorder("Files"));
        // Five rows, one per button; GridLayout makes every cell as large as the largest preferred
        // size, so the 120x30 set on Delete sizes all five.
        pnlFiles.setLayout(new GridLayout(5, 1));

        btnDelete.setText("Delete");
        btnDelete.setPreferredSize(new Dimension(120, 30));
        pnlFiles.add(btnDelete);

        btnExport.setText("Export...");
        pnlFiles.add(btnExport);

        btnImport.setText("Import...");
        pnlFiles.add(btnImport);

        btnModify.setText("Modify...");
        pnlFiles.add(btnModify);

        btnDicomize.setText("Dicomize...");
        pnlFiles.add(btnDicomize);

        pnlLayout.add(pnlFiles);

        add(pnlLayout, BorderLayout.PAGE_START);
    }
    
    // Variables declaration
    private javax.swing.JPanel pnlFiles;
    private javax.swing.JPanel pnlLayout;

}
