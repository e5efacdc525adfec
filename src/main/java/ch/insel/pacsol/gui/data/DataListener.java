/*
 * Declares click callbacks for the four domain levels, Patient, Study, Series and Image, in a
 * single-click and a double-click form; the overload is picked by the static type of the argument.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.util.EventListener;

public interface DataListener extends EventListener {

    /* single click */
    void singleClicked(Patient patient);
    void singleClicked(Study study);
    void singleClicked(Series series);
    void singleClicked(Image image);

    /* double click */
    void doubleClicked(Patient patient);
    void doubleClicked(Study study);
    void doubleClicked(Series series);
    void doubleClicked(Image image);
}
