/*
 * Connects a DataPanel's tree table to DataListener observers. A mouse handler maps each press to
 * the entity under the pointer, records it as the current selection, and fires a single- or
 * double-click callback typed to that entity's level. setPatientData and setStudyData install a
 * fresh tree model over a list, and removeEntity hands removal to whichever model is installed.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.gui.DataView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class DataController {

    /**
     * Listeners are notified in registration order. One added twice is called twice, and
     * removeDataListener drops only one occurrence.
     */
    protected List<DataListener> listeners;

    protected DataView view;

    /**
     * Holds the last entity hit by a single or double press; setPatientData and
     * setStudyData reset it to null.
     */
    protected DicomEntity selectedEntity;

    protected ApplicationContext context;
    protected DataPanel data;

    /**
     * data.table must already exist, because init attaches the mouse handler to it immediately.
     */
    public DataController(ApplicationContext context, DataPanel data) {
        this.context = context;
        this.data = data;
        listeners = new ArrayList<>();
        view = DataView.STUDY;
        init();
    }

    private void init() {
        Handler handler = new Handler();
        data.table.addMouseListener(handler);
    }

    public void setPatientData(List<Patient> patients) {
        // Wraps the list in a PatientTableModel and installs it; the old selection belonged to the
        // previous model, so it is cleared.
        AbstractTableModel treeModel = new PatientTableModel(patients);
        data.table.setTreeTableModel(treeModel);
        selectedEntity = null;
    }

    public void setStudyData(List<Study> studies) {
        AbstractTableModel treeModel = new StudyTableModel(studies);
        data.table.setTreeTableModel(treeModel);
        selectedEntity = null;
    }

    public DicomEntity getSelectedEntity() {
        return selectedEntity;
    }

    public void removeEntity(DicomEntity entity) {
        // The cast assumes an AbstractTableModel is installed; that model's own remove decides how
        // the entity leaves the tree.
        AbstractTableModel<?> treeModel = (AbstractTableModel<?>) data.table.getTreeTableModel();
        treeModel.remove(entity);
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        listeners.remove(listener);
    }

    void fireSelectionEvent(Patient entity, Click click) {
        // One typed overload exists per level, so listeners receive the entity without casting;
        // SINGLE maps to singleClicked and DOUBLE to doubleClicked.
        for (DataListener listener : listeners) {
            if (click == Click.SINGLE) {
                listener.singleClicked(entity);
            }
            if (click == Click.DOUBLE) {
                listener.doubleClicked(entity);
            }
        }
    }

    void fireSelectionEvent(Study entity, Click click) {
        for (DataListener listener : listeners) {
            if (click == Click.SINGLE) {
                listener.singleClicked(entity);
            }
            if (click == Click.DOUBLE) {
                listener.doubleClicked(entity);
            }
        }
    }

    void fireSelectionEvent(Series entity, Click click) {
        for (DataListener listener : listeners) {
            if (click == Click.SINGLE) {
                listener.singleClicked(entity);
            }
            if (click == Click.DOUBLE) {
                listener.doubleClicked(entity);
            }
        }
    }

    void fireSelectionEvent(Image entity, Click click) {
        for (DataListener listener : listeners) {
            if (click == Click.SINGLE) {
                listener.singleClicked(entity);
            }
            if (click == Click.DOUBLE) {
                listener.doubleClicked(entity);
            }
        }
    }

    class Handler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            // A double click arrives as two presses, the first with count 1 and the second with
            // count 2, so listeners get singleClicked and then doubleClicked for the same entity.
            // A third quick press has count 3, maps to NONE and is ignored.
            int count = e.getClickCount();
            Click click = Click.getClick(count);
            // This is null when the press misses every row; then nothing changes, including
            // selectedEntity.
            TreePath path = data.table.getPathForLocation(x, y);
            if (path != null && click != Click.NONE) {
                Object node = path.getLastPathComponent();
                // The selection is set before any event fires, so listeners that call
                // getSelectedEntity see the clicked entity.
                selectedEntity = (DicomEntity) node;
                if (node instanceof Patient) {
                    Patient patient = (Patient) node;
                    fireSelectionEvent(patient, click);
                } else if (node instanceof Study) {
                    Study study = (Study) node;
                    fireSelectionEvent(study, click);
                } else if (node instanceof Series) {
                    Series series = (Series) node;
                    fireSelectionEvent(series, click);
                } else if (node instanceof Image) {
                    Image image = (Image) node;
                    fireSelectionEvent(image, click);
                } else {
                    // Any other DicomEntity subtype clears the selection and fires nothing.
                    selectedEntity = null;
                }
            }
        }
    }

    enum Click {
        NONE, SINGLE, DOUBLE;

        /**
         * Maps a click count to a Click: 1 is SINGLE, 2 is DOUBLE, and every other count,
         * including 0 and 3, is NONE.
         */
        public static Click getClick(int clicks) {
            switch (clicks) {
            case 1:
                return SINGLE;
            case 2:
                return DOUBLE;
            default:
                return NONE;
            }
        }
    }
}
