/*
 * Implements every DataListener callback as a no-op, so a listener can subclass it and override
 * only the single- or double-click handlers it needs for patients, studies, series or images.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

public class DataAdapter implements DataListener {

    @Override
    public void singleClicked(Patient entity) {}

    @Override
    public void singleClicked(Study entity) {}

    @Override
    public void singleClicked(Series entity) {}

    @Override
    public void singleClicked(Image entity) {}

    @Override
    public void doubleClicked(Patient entity) {}

    @Override
    public void doubleClicked(Study entity) {}

    @Override
    public void doubleClicked(Series entity) {}

    @Override
    public void doubleClicked(Image entity) {}
}
