/*
 * Tree-table model whose top-level entries are patients. Column names merge the header arrays of
 * all four levels. Removing a patient edits the entity list directly, while any other node goes
 * through detach, and either way a structure change is fired.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.util.Text;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

public class PatientTableModel extends AbstractTableModel<Patient> {

    public PatientTableModel(List<Patient> patients) {
        super(patients);
        // Sorts the caller's list in place by natural order, after the superclass constructor has
        // received it.
        Collections.sort(patients);
    }
    
    @Override
    public int getColumnCount() {
        return Text.max(PATIENT_HEADER.length, STUDY_HEADER.length, SERIES_HEADER.length, IMAGE_HEADER.length);
    }
    
    @Override
    public String getColumnName(int column) {
        // Each header array with an entry at this column adds it followed by a bar, and the last
        // bar is then cut off. Two arrays reaching the column give first|second; a column no array
        // reaches stays empty, because lastIndexOf returns -1.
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
    public int getIndexOfChild(Object parent, Object child) {
        if(parent instanceof DefaultMutableTreeTableNode && child instanceof Patient) {
            Patient patient = (Patient)child;
            return getIndex(patient, entities);
        }
        return super.getIndexOfChild(parent, child);
    }

    @Override
    public boolean remove(Object obj) {
        // Built before removal, from the object as it still stands.
        TreePath path = new TreePath(toPath(obj));
        boolean removed;
        if(obj instanceof Patient) {
            Patient patient = (Patient)obj;
            removed = entities.remove(patient);
        } else {
            removed = detach(obj);
        }
        if(removed) {
            modelSupport.fireTreeStructureChanged(path);
        }
        return removed;
    }
}
