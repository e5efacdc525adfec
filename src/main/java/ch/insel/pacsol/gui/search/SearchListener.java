package ch.insel.pacsol.gui.search;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;

import java.util.List;

/**
 * Told of the results of each search, in the view that was chosen.
 */
public interface SearchListener {

    void patientsFound(List<Patient> patients);

    void studiesFound(List<Study> studies);
}
