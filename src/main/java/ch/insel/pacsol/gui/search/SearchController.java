/*
 * Fills the location combo with the stored targets, the local database first. On Search it builds
 * a Query from the panel's key and either its term or its dates. A local target runs the search on
 * the database connection; any other target runs it through the DICOM network manager, with the
 * local target as the calling side. The chosen view decides between a patient search and a study
 * search, and the results go to every registered SearchListener. Failures show a dialog instead.
 */
package ch.insel.pacsol.gui.search;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.gui.DataView;
import ch.insel.pacsol.gui.model.TargetComboBoxModel;
import ch.insel.pacsol.gui.model.TargetListRenderer;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.DcmManager;
import ch.insel.pacsol.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The controller for the search panel: searches the local database or a remote target and tells
 * its listeners of the results.
 */
public class SearchController implements ActionListener {
    protected ApplicationContext context;
    protected SearchPanel search;
    /**
     * Kept in registration order; each search notifies all of them in turn.
     */
    protected List<SearchListener> listeners = new ArrayList<>();

    public SearchController(ApplicationContext context, SearchPanel panel) {
        this.context = context;
        this.search = panel;

        // Runs before the Search listener is attached, so the location combo already has its model
        // when a search can start.
        locationInit();
        search.btnSearch.addActionListener(this);
    }

    /**
     * The local database first, as the LOCALHOST target, then every other target.
     */
    private void locationInit() {
        List<Target> targets = new ArrayList<>();
        // If listing fails, the list stays empty and the combo ends up holding only the built
        // LOCALHOST target.
        try {
            targets = dbList();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // targets are equal by uid, so this finds the stored LOCALHOST target
        Target local = new Target(Constants.LOCALHOST, Constants.LOCALHOST, Constants.LOCALHOST, 0);
        int index = targets.indexOf(local);
        // remove, then add at index 0, moves the stored target to the front without a duplicate:
        // [TEST1, LOCALHOST] becomes [LOCALHOST, TEST1]. With no stored one, the built target is
        // prepended.
        targets.add(0, index >= 0 ? targets.remove(index) : local);
        search.cmbLocation.setModel(new TargetComboBoxModel(targets));
        search.cmbLocation.setRenderer(new TargetListRenderer());
    }

    /**
     * Opens a connection just for this listing and closes it afterwards.
     */
    protected List<Target> dbList() throws DbException {
        DbManager dm = context.getDbManager();
        dm.openConnection();
        List<Target> targets = dm.listTargets();
        dm.closeConnection();
        return targets;
    }

    public void addSearchListener(SearchListener listener) {
        listeners.add(listener);
    }

    public void removeSearchListener(SearchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Term keys take the term; date keys the dates, one date alone meaning that day.
     */
    protected Query getQuery() {
        Key key = (Key) search.cmbKey.getSelectedItem();
        // Only the two date keys read the date fields; every other key ignores them and reads the
        // term field.
        if (key == Key.PATIENT_BIRTHDATE || key == Key.STUDY_DATE) {
            Date from = (Date) search.txtFrom.getValue();
            Date to = (Date) search.txtTo.getValue();
            // A single filled date becomes both bounds: From set to 1 March with To empty queries
            // 1 March to 1 March. With both empty, both bounds stay null.
            return new Query(key, from != null ? from : to, to != null ? to : from);
        }
        return new Query(key, search.txtTerm.getText());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Query query = getQuery();
        Target target = (Target) search.cmbLocation.getSelectedItem();
        // The view selects both the kind of search and which listener callback receives the
        // results.
        boolean patients = search.cmbView.getSelectedItem() == DataView.PATIENT;
        try {
            // A null selection counts as local, as does any target whose uid is LOCALHOST.
            if (target == null || Constants.LOCALHOST.equals(target.getUid())) {
                DbManager dm = context.getDbManager();
                dm.openConnection();
                if (patients) {
                    firePatientsFound(dm.searchForPatients(query));
                } else {
                    fireStudiesFound(dm.searchForStudies(query));
                }
                dm.closeConnection();
            } else {
                DcmManager dcm = context.getDcmManager();
                // The remote search needs this program's own target as the calling side, besides
                // the peer being queried.
                Target local = context.getLocalhost();
                if (patients) {
                    firePatientsFound(dcm.searchForPatients(query, local, target));
                } else {
                    fireStudiesFound(dcm.searchForStudies(query, local, target));
                }
            }
        } catch (DbException | DcmException | RuntimeException e) {
            // On any failure, runtime errors included, no listener is called and only this dialog
            // reports it.
            JOptionPane.showMessageDialog(search, "Search failed: " + e.getMessage(), "Search", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void firePatientsFound(List<Patient> patients) {
        for (SearchListener listener : listeners) {
            listener.patientsFound(patients);
        }
    }

    protected void fireStudiesFound(List<Study> studies) {
        for (SearchListener listener : listeners) {
            listener.studiesFound(studies);
        }
    }
}
