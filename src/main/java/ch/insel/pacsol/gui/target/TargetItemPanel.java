/*
 * Builds the target form: rows for the name, the AET, four IP octets and the port, stacked in an
 * etched box with a Clear button below. Each text field gets a document filter, one shared
 * instance per kind, that limits what may be entered. The text fields and the Clear button are
 * package-private so the controller in the same package can read, fill and listen to them, while
 * the layout-only labels and panels stay private.
 */
package ch.insel.pacsol.gui.target;

import ch.insel.pacsol.gui.filter.IpFilter;
import ch.insel.pacsol.gui.filter.NameFilter;
import ch.insel.pacsol.gui.filter.PortFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Holds no behaviour beyond building its components; all reactions come from the listeners
 * TargetController attaches.
 */
public class TargetItemPanel extends JPanel {

    JButton btnClear;
    private JLabel fillerDot1;
    private JLabel fillerDot2;
    private JLabel fillerDot3;
    private JLabel lblAet;
    private JLabel lblIp;
    private JLabel lblName;
    private JLabel lblPort;
    private JPanel pnlAet;
    private JPanel pnlIp;
    private JPanel pnlIpLayout;
    private JPanel pnlLayout;
    private JPanel pnlName;
    private JPanel pnlPort;
    private JPanel pnlTarget;
    JTextField txtAet;
    JTextField txtIp1;
    JTextField txtIp2;
    JTextField txtIp3;
    JTextField txtIp4;
    JTextField txtName;
    JTextField txtPort;

    public TargetItemPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        pnlTarget = new JPanel();
        pnlName = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        pnlAet = new JPanel();
        lblAet = new JLabel();
        txtAet = new JTextField();
        pnlIp = new JPanel();
        lblIp = new JLabel();
        pnlIpLayout = new JPanel();
        txtIp1 = new JTextField();
        fillerDot1 = new JLabel();
        txtIp2 = new JTextField();
        fillerDot2 = new JLabel();
        txtIp3 = new JTextField();
        fillerDot3 = new JLabel();
        txtIp4 = new JTextField();
        pnlPort = new JPanel();
        lblPort = new JLabel();
        txtPort = new JTextField();
        btnClear = new JButton();

        // The outer FlowLayout with zero gaps keeps the form at its preferred size, centred
        // horizontally, rather than stretching it to the parent.
        setBorder(null);
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        pnlLayout.setBorder(null);
        // Form in the centre, Clear button along the bottom edge.
        pnlLayout.setLayout(new BorderLayout());

        pnlTarget.setBorder(BorderFactory.createEtchedBorder());
        // Y_AXIS stacks the four label-and-field rows vertically.
        pnlTarget.setLayout(new BoxLayout(pnlTarget, BoxLayout.Y_AXIS));

        pnlName.setLayout(new FlowLayout(FlowLayout.LEADING));

        lblName.setText("Name");
        // Every label gets the same 50-pixel width, so the fields of all rows line up in one
        // column.
        lblName.setPreferredSize(new Dimension(50, 18));
        pnlName.add(lblName);

        // Name and AET share the same NameFilter instance, so both accept the same input.
        txtName.setPreferredSize(new Dimension(160, 28));
        ((AbstractDocument) txtName.getDocument()).setDocumentFilter(NameFilter.getInstance());
        pnlName.add(txtName);

        pnlTarget.add(pnlName);

        pnlAet.setLayout(new FlowLayout(FlowLayout.LEADING));

        lblAet.setText("AET");
        lblAet.setPreferredSize(new Dimension(50, 18));
        pnlAet.add(lblAet);

        txtAet.setPreferredSize(new Dimension(160, 28));
        ((AbstractDocument) txtAet.getDocument()).setDocumentFilter(NameFilter.getInstance());
        pnlAet.add(txtAet);

        pnlTarget.add(pnlAet);

        pnlIp.setLayout(new FlowLayout(FlowLayout.LEADING));

        lblIp.setText("IP");
        lblIp.setPreferredSize(new Dimension(50, 18));
        pnlIp.add(lblIp);

        // The octet row is sized to the 160-pixel width of the fields above it: four 35-pixel
        // fields plus three 5-pixel dots add up to 155.
        pnlIpLayout.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlIpLayout.setPreferredSize(new Dimension(160, 28));
        pnlIpLayout.setLayout(new BoxLayout(pnlIpLayout, BoxLayout.X_AXIS));

        // Each octet has its own field and filtered document; the controller reads and fills the
        // four separately.
        txtIp1.setHorizontalAlignment(JTextField.CENTER);
        txtIp1.setPreferredSize(new Dimension(35, 28));
        ((AbstractDocument) txtIp1.getDocument()).setDocumentFilter(IpFilter.getInstance());
        pnlIpLayout.add(txtIp1);

        // The dots are labels between the octet fields, for display only and never part of the
        // entered text.
        fillerDot1.setHorizontalAlignment(JTextField.CENTER);
        fillerDot1.setText(".");
        fillerDot1.setPreferredSize(new Dimension(5, 18));
        pnlIpLayout.add(fillerDot1);

        txtIp2.setHorizontalAlignment(JTextField.CENTER);
        txtIp2.setPreferredSize(new Dimension(35, 28));
        ((AbstractDocument) txtIp2.getDocument()).setDocumentFilter(IpFilter.getInstance());
        pnlIpLayout.add(txtIp2);

        fillerDot2.setHorizontalAlignment(JTextField.CENTER);
        fillerDot2.setText(".");
        fillerDot2.setPreferredSize(new Dimension(5, 18));
        pnlIpLayout.add(fillerDot2);

        txtIp3.setHorizontalAlignment(JTextField.CENTER);
        txtIp3.setPreferredSize(new Dimension(35, 28));
        ((AbstractDocument) txtIp3.getDocument()).setDocumentFilter(IpFilter.getInstance());
        pnlIpLayout.add(txtIp3);

        fillerDot3.setHorizontalAlignment(JTextField.CENTER);
        fillerDot3.setText(".");
        fillerDot3.setPreferredSize(new Dimension(5, 18));
        pnlIpLayout.add(fillerDot3);

        txtIp4.setHorizontalAlignment(JTextField.CENTER);
        txtIp4.setPreferredSize(new Dimension(35, 28));
        ((AbstractDocument) txtIp4.getDocument()).setDocumentFilter(IpFilter.getInstance());
        pnlIpLayout.add(txtIp4);

        pnlIp.add(pnlIpLayout);

        pnlTarget.add(pnlIp);

        pnlPort.setLayout(new FlowLayout(FlowLayout.LEADING));

        lblPort.setText("Port");
        lblPort.setPreferredSize(new Dimension(50, 18));
        pnlPort.add(lblPort);

        // Port gets a narrower 80-pixel field and its own PortFilter.
        txtPort.setPreferredSize(new Dimension(80, 28));
        ((AbstractDocument) txtPort.getDocument()).setDocumentFilter(PortFilter.getInstance());
        pnlPort.add(txtPort);

        pnlTarget.add(pnlPort);

        pnlLayout.add(pnlTarget, BorderLayout.CENTER);

        btnClear.setText("Clear");
        pnlLayout.add(btnClear, BorderLayout.SOUTH);

        add(pnlLayout);
    }

}
