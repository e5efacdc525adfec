/*
 * Holds the upsert button, labelled <<, between two stretchable fillers so that it sits centred
 * horizontally.
 */
package ch.insel.pacsol.gui.target;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TargetUpsertPanel extends JPanel {

    /**
     * Package-private so TargetController can enable it and listen to it.
     */
    JButton btnUpsert;
    private Box.Filler fillerLeft;
    private Box.Filler fillerRight;
    private JPanel pnlLayout;

    public TargetUpsertPanel() {
        initComponents();
    }

    private void initComponents() {
        pnlLayout = new JPanel();
        // Each filler is 0 wide at minimum, 5 wide by preference and up to Short.MAX_VALUE wide,
        // with a maximum height of 0, so BoxLayout gives it spare width but never extra height.
        fillerLeft = new Box.Filler(new Dimension(0, 0), new Dimension(5, 5), new Dimension(Short.MAX_VALUE, 0));
        btnUpsert = new JButton();
        fillerRight = new Box.Filler(new Dimension(0, 0), new Dimension(5, 5), new Dimension(Short.MAX_VALUE, 0));

        setBorder(null);

        pnlLayout.setBorder(null);
        pnlLayout.setLayout(new BoxLayout(pnlLayout, BoxLayout.LINE_AXIS));
        pnlLayout.add(fillerLeft);

        btnUpsert.setText("<<");
        pnlLayout.add(btnUpsert);
        pnlLayout.add(fillerRight);

        add(pnlLayout);
    }

}
