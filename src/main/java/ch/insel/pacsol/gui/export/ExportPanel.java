/*
 * Lays out an export form as three rows stacked at the top: a folder field with a browse button,
 * data options beside a format choice, and Cancel and Export buttons. A vertical filler in the
 * centre takes any extra height. No listeners are attached here; the browse, cancel and export
 * buttons and the folder field are package-private, so other classes in the package can reach
 * them.
 */
package ch.insel.pacsol.gui.export;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportPanel extends JPanel {

    public ExportPanel() {
        initComponents();
    }
    
    private void initComponents() {
        grpFormat = new ButtonGroup();
        pnlLayout = new JPanel();
        pnlLocation = new JPanel();
        lblFolder = new JLabel();
        txtFolder = new JTextField();
        btnBrowse = new JButton();
        pnlOptions = new JPanel();
        pnlData = new JPanel();
        chkAnonymize = new JCheckBox();
        chkRename = new JCheckBox();
        pnlFormat = new JPanel();
        optDicom = new JRadioButton();
        optNifti = new JRadioButton();
        pnlAction = new JPanel();
        // Glue of unbounded width placed before the buttons, pushing Cancel and Export to the
        // right end of their row.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        btnCancel = new JButton();
        btnExport = new JButton();
        // Its maximum height lets it take the height left over once the rows at PAGE_START have
        // their preferred size.
        filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));

        setLayout(new BorderLayout());

        // The three rows stack top to bottom in the order they are added below.
        pnlLayout.setLayout(new BoxLayout(pnlLayout, BoxLayout.Y_AXIS));

        pnlLocation.setBorder(BorderFactory.createTitledBorder("Location"));
        pnlLocation.setLayout(new BoxLayout(pnlLocation, BoxLayout.X_AXIS));

        lblFolder.setText("Folder");
        pnlLocation.add(lblFolder);
        pnlLocation.add(txtFolder);

        btnBrowse.setText("Browse...");
        pnlLocation.add(btnBrowse);

        pnlLayout.add(pnlLocation);

        // LINE_AXIS places the Data and Format boxes side by side.
        pnlOptions.setLayout(new BoxLayout(pnlOptions, BoxLayout.LINE_AXIS));

        pnlData.setBorder(BorderFactory.createTitledBorder("Data"));
        // Two rows and one column, so the checkboxes stack vertically with equal height.
        pnlData.setLayout(new GridLayout(2, 1));

        chkAnonymize.setText("Anonymize");
        pnlData.add(chkAnonymize);

        chkRename.setText("Rename");
        pnlData.add(chkRename);

        pnlOptions.add(pnlData);

        pnlFormat.setBorder(BorderFactory.createTitledBorder("Format"));
        pnlFormat.setLayout(new GridLayout(2, 1));

        // Both radio buttons share grpFormat, so at most one format is selected, and neither is
        // selected at start.
        grpFormat.add(optDicom);
        optDicom.setText("DICOM");
        pnlFormat.add(optDicom);

        grpFormat.add(optNifti);
        optNifti.setText("NIfTI");
        pnlFormat.add(optNifti);

        pnlOptions.add(pnlFormat);

        pnlLayout.add(pnlOptions);

        pnlAction.setLayout(new BoxLayout(pnlAction, BoxLayout.LINE_AXIS));
        pnlAction.add(filler1);

        btnCancel.setText("Cancel");
        pnlAction.add(btnCancel);

        btnExport.setText("Export");
        pnlAction.add(btnExport);

        pnlLayout.add(pnlAction);

        add(pnlLayout, BorderLayout.PAGE_START);
        add(filler, BorderLayout.CENTER);
    }

    private ButtonGroup grpFormat;
    private Box.Filler filler;
    private Box.Filler filler1;
    JButton btnBrowse;
    JButton btnCancel;
    JButton btnExport;
    private JCheckBox chkAnonymize;
    private JCheckBox chkRename;
    private JLabel lblFolder;
    private JPanel pnlAction;
    private JPanel pnlData;
    private JPanel pnlFormat;
    private JPanel pnlLayout;
    private JPanel pnlLocation;
    private JPanel pnlOptions;
    private JRadioButton optDicom;
    private JRadioButton optNifti;
    JTextField txtFolder;
}
