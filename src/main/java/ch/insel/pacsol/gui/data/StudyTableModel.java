/*
 * Tree-table model whose top-level entries are studies. Each study row shows its patient's columns
 * and then its own, and tree paths run root, study, series, skipping the patient level. Removal
 * drops a study from the entity list or detaches a lower node, then fires a structure change.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.util.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

public class StudyTableModel extends AbstractTableModel<Study> {

    public StudyTableModel(List<Study> studies) {
        super(studies);
        Collections.sort(studies);
    }
    
    @Override
    public int getColumnCount() {
        // Patient and study columns are counted side by side, since study rows show both.
        return Text.max(PATIENT_HEADER.length + STUDY_HEADER.length, SERIES_HEADER.length, IMAGE_HEADER.length);
    }
    
    @Override
    public String getColumnName(int column) {
        String name = "";
        if(column < PATIENT_HEADER.length) {
            name += PATIENT_HEADER[column] + "|";
        }
        if(column < STUDY_HEADER.length) {
            name += STUDY_HEADER[column] + "|";
        }
        if(column < SERIES_HEADER.length) {
            name += SERIES_HEADER[column] + "|";
        }
        if(column < IMAGE_HEADER.length) {
            name += IMAGE_HEADER[column] + "|";
        }
        if(name.lastIndexOf("|") >= 0) {
            name = name.substring(0, name.lastIndexOf("|"));
        }
        return name;
    }

    @Override
    public Object getValueAt(Object obj, int column) {
        Object value;
        if(obj instanceof Study) {
            Study study = (Study)obj;
            Patient patient = study.getPatient();
            // Any null from the patient lookup, whether past the patient columns or from an empty
            // patient field, falls back to the study. With three patient headers, column 4 becomes
            // 4 % 3 = 1 of the study; a zero-length PATIENT_HEADER makes the remainder throw
            // ArithmeticException.
            value = super.getValueAt(patient, column);
            if(value == null) {
                column = column % PATIENT_HEADER.length;
                value = super.getValueAt(study, column);
            }
        } else {
            value = super.getValueAt(obj, column);
        }
        return formatter.format(value);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if(parent instanceof DefaultMutableTreeTableNode && child instanceof Study) {
            Study study = (Study)child;
            return getIndex(study, entities);
        }
        return super.getIndexOfChild(parent, child);
    }

    @Override
    public boolean remove(Object obj) {
        // Built before removal, so it reflects where the object sat.
        TreePath path = new TreePath(toPath(obj));
        boolean removed;
        if(obj instanceof Study) {
            // Studies are the entries here, whether or not their patient has others.
            removed = entities.remove(obj);
        } else {
            removed = detach(obj);
        }
        if(removed) {
            modelSupport.fireTreeStructureChanged(path);
        }
        return removed;
    }

    @Override
    protected Object[] toPath(Object obj) {
        List<Object> hierarchy = new ArrayList<Object>();
        // The checks are not exclusive: an image adds itself, then its series, then that series'
        // study, climbing one level per test.
        if(obj instanceof Image) {
            Image image = (Image)obj;
            hierarchy.add(obj);
            obj = image.getSeries();
        }
        if(obj instanceof Series) {
            hierarchy.add(obj);
            obj = ((Series)obj).getStudy();
        }
        if(obj instanceof Study) {
            hierarchy.add(obj);
        }
        hierarchy.add(root);
        // remove(0) drops the object itself by index, so the path ends at its parent. An image
        // gives [image, series, study, root], which is trimmed and reversed to [root, study,
        // series]. An object of no listed type leaves only root, which this removes, giving an
        // empty path.
        hierarchy.remove(0);
        Collections.reverse(hierarchy);
        return hierarchy.toArray();
    }
}
