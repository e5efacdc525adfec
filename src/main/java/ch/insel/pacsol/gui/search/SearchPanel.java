/*
 * Builds the search bar as one left-aligned row: key selector, term field, From and To date
 * fields, location, view and the Search button. It only creates and places the widgets;
 * SearchController wires the behaviour and reads their values.
 */
package ch.insel.pacsol.gui.search;

import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.gui.DataView;
import ch.insel.pacsol.gui.DateTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The search bar: key, term or dates, location, view and the Search button. The fields are
 * package-private so SearchController can reach them.
 */
public class SearchPanel extends JPanel {
    JComboBox<Key> cmbKey;
    JTextField txtTerm;
    DateTextField txtFrom;
    DateTextField txtTo;
    /**
     * Raw type: SearchController installs a Target model.
     */
    JComboBox cmbLocation;
    JComboBox<DataView> cmbView;
    JButton btnSearch;

    public SearchPanel() {
        initComponents();
    }

    private void initComponents() {
        // The term and both date fields are shown whatever key is chosen; the controller decides
        // which of them it reads.
        cmbKey = new JComboBox<>(Key.queries());
        txtTerm = new JTextField();
        txtFrom = new DateTextField();
        txtTo = new DateTextField();
        // Stays empty here; SearchController installs the target model and renderer.
        cmbLocation = new JComboBox<>();
        // The first entry, STUDY, becomes the default selection, so a search lists studies unless
        // the user switches.
        cmbView = new JComboBox<>(new DataView[]{DataView.STUDY, DataView.PATIENT});
        btnSearch = new JButton();

        setLayout(new FlowLayout(FlowLayout.LEADING));

        // The sized widgets share a height of 28 so the flow row lines up.
        txtTerm.setPreferredSize(new Dimension(160, 28));
        txtFrom.setPreferredSize(new Dimension(100, 28));
        txtTo.setPreferredSize(new Dimension(100, 28));
        cmbLocation.setPreferredSize(new Dimension(140, 28));
        btnSearch.setText("Search");

        add(cmbKey);
        add(txtTerm);
        add(new JLabel("From"));
        add(txtFrom);
        add(new JLabel("To"));
        add(txtTo);
        add(cmbLocation);
        add(cmbView);
        add(btnSearch);
    }
}
