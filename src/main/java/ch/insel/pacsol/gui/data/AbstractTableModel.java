/*
 * Presents a list of top-level DICOM entities as a SwingX tree table. A synthetic root node stands
 * above the list, and each entity's own Patient, Study, Series and Image links supply the deeper
 * levels. getChild and getChildCount walk those child lists, while getValueAt sends each node to
 * an overload for its level and then formats dates. Subclasses supply remove and can use detach to
 * unlink an entity from its parent and toPath to build a root-first path to a node's parent.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.gui.DefaultFormatter;
import ch.insel.pacsol.util.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

public abstract class AbstractTableModel<T extends DicomEntity> extends AbstractTreeTableModel {
    /**
     * Column labels for each level; the array positions match the case numbers in the getValueAt
     * overloads.
     */
    protected static final String[] PATIENT_HEADER = {"Patient Name", "Birthdate", "Patient ID"};
    protected static final String[] STUDY_HEADER = {"Study Date", "Study Description", "Accession Number"};
    protected static final String[] SERIES_HEADER = {"Series Number", "Series Description"};
    protected static final String[] IMAGE_HEADER = {"Instance Number", "Instance UID"};

    /**
     * These are the root's children; the list is stored as given, not copied, so changes to it
     * show in the tree.
     */
    protected List<T> entities;
    protected DefaultFormatter formatter;

    public AbstractTableModel(List<T> entities) {
        // Sets the inherited root to a plain node labelled "root"; getChild and getChildCount
        // recognise it by its type, not by identity.
        root = new DefaultMutableTreeTableNode("root");
        this.entities = entities;
        formatter = new DefaultFormatter();
    }

    @Override
    public int getColumnCount() {
        // Derives the column count from Text.max over the four header lengths, 3, 3, 2 and 2.
        return Text.max(PATIENT_HEADER.length, STUDY_HEADER.length, SERIES_HEADER.length, IMAGE_HEADER.length);
    }

    @Override
    public Object getValueAt(Object node, int column) {
        // Each instanceof cast selects the typed overload at compile time. A node of any other
        // type leaves value null, which the formatter returns unchanged, so the cell is empty. A
        // Study date in column 0 comes back as yyyy-MM-dd text.
        Object value = null;
        if (node instanceof Patient) {
            Patient obj = (Patient) node;
            value = getValueAt(obj, column);
        }
        if (node instanceof Study) {
            Study obj = (Study) node;
            value = getValueAt(obj, column);
        }
        if (node instanceof Series) {
            Series obj = (Series) node;
            value = getValueAt(obj, column);
        }
        if (node instanceof Image) {
            Image obj = (Image) node;
            value = getValueAt(obj, column);
        }
        return formatter.format(value);
    }

    protected Object getValueAt(Patient entity, int column) {
        switch (column) {
        case 0:
            return entity.getName();
        case 1:
            return entity.getBirthdate();
        case 2:
            // The Patient ID column shows the entity's uid.
            return entity.getUid();
        default:
            break;
        }
        return null;
    }

    protected Object getValueAt(Study entity, int column) {
        switch (column) {
        case 0:
            return entity.getDate();
        case 1:
            return entity.getStudyDescription();
        case 2:
            return entity.getAccessionNumber();
        default:
            break;
        }
        return null;
    }

    /**
     * Series and Image have only two columns, so column 2 falls to the default and shows as an
     * empty cell.
     */
    protected Object getValueAt(Series entity, int column) {
        switch (column) {
        case 0:
            return entity.getSeriesNumber();
        case 1:
            return entity.getSeriesDescription();
        default:
            break;
        }
        return null;
    }

    protected Object getValueAt(Image entity, int column) {
        switch (column) {
        case 0:
            return entity.getInstanceNumber();
        case 1:
            return entity.getUid();
        default:
            break;
        }
        return null;
    }

    @Override
    public Object getChild(Object parent, int index) {
        Object child = null;
        // The root test comes first and returns straight from the entity list, which is not sorted
        // here.
        if (parent instanceof DefaultMutableTreeTableNode) {
            return entities.get(index);
        }
        if (parent instanceof Patient) {
            Patient patient = (Patient) parent;
            // Sorts the patient's own list in place by its natural ordering before indexing, so
            // child positions follow that order and the entity's list stays reordered afterwards.
            Collections.sort(patient.getStudies());
            child = patient.getStudies().get(index);
        } else if (parent instanceof Study) {
            Study study = (Study) parent;
            Collections.sort(study.getSeries());
            child = study.getSeries().get(index);
        } else if (parent instanceof Series) {
            Series series = (Series) parent;
            Collections.sort(series.getImages());
            child = series.getImages().get(index);
        }
        return child;
    }

    @Override
    public int getChildCount(Object parent) {
        // Any other node, Image included, has 0 children.
        int count = 0;
        if (parent instanceof DefaultMutableTreeTableNode) {
            return entities.size();
        }
        if (parent instanceof Patient) {
            Patient patient = (Patient) parent;
            count = patient.getStudies().size();
        } else if (parent instanceof Study) {
            Study study = (Study) parent;
            count = study.getSeries().size();
        } else if (parent instanceof Series) {
            Series series = (Series) parent;
            count = series.getImages().size();
        }
        return count;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Only Patient–Study, Study–Series and Series–Image pairs are searched; any other pair,
        // the root included, yields -1.
        int index = -1;
        if (parent instanceof Patient && child instanceof Study) {
            Patient patient = (Patient) parent;
            Study study = (Study) child;
            index = getIndex(study, patient.getStudies());
        }
        if (parent instanceof Study && child instanceof Series) {
            Study study = (Study) parent;
            Series series = (Series) child;
            index = getIndex(series, study.getSeries());
        }
        if (parent instanceof Series && child instanceof Image) {
            Series series = (Series) parent;
            Image image = (Image) child;
            index = getIndex(image, series.getImages());
        }
        return index;
    }

    /**
     * Linear search that uses equals and returns the first matching position, or -1 when the child
     * is absent or the list is empty.
     */
    protected <E extends DicomEntity> int getIndex(E child, List<E> children) {
        int i = 0;
        int index = -1;
        for (E each : children) {
            if (child.equals(each)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only Image is a leaf, so a Series with no images still counts as a branch with zero
        // children.
        return (node instanceof Image);
    }

    public abstract boolean remove(Object obj);

    /**
     * Removes the entity from its parent's child list and clears its back-link. A Patient, an
     * entity without a parent, or any other object gives false. If the entity is missing from the
     * parent's list, remove returns false, but the back-link is still cleared.
     */
    public boolean detach(Object obj) {
        boolean success = false;
        if (obj instanceof Study) {
            Study study = (Study) obj;
            Patient patient = study.getPatient();
            if (patient != null) {
                success = patient.getStudies().remove(study);
                study.setPatient(null);
            }
        } else if (obj instanceof Series) {
            Series series = (Series) obj;
            Study study = series.getStudy();
            if (study != null) {
                success = study.getSeries().remove(series);
                series.setStudy(null);
            }
        } else if (obj instanceof Image) {
            Image image = (Image) obj;
            Series parent = image.getSeries();
            if (parent != null) {
                success = parent.getImages().remove(image);
                image.setSeries(null);
            }
        }
        return success;
    }

    /**
     * Walks upward from the object and collects each level it passes.
     */
    protected Object[] toPath(Object object) {
        List<Object> path = new ArrayList<>();
        if (object instanceof Image) {
            path.add(object);
            object = ((Image) object).getSeries();
        }
        if (object instanceof Series) {
            path.add(object);
            object = ((Series) object).getStudy();
        }
        if (object instanceof Study) {
            path.add(object);
            object = ((Study) object).getPatient();
        }
        if (object instanceof Patient) {
            path.add(object);
        }
        // search is wrong way around => clean up and reverse
        path.add(root);
        // Trace for an Image: the list holds image, series, study, patient and root. Removing
        // index 0 drops the image, and reversing gives root, patient, study, series, which is the
        // path to its parent. A Patient yields just root. An object of any other type leaves only
        // root, which is then removed, so the array is empty.
        path.remove(0);
        Collections.reverse(path);
        return path.toArray();
    }
}
