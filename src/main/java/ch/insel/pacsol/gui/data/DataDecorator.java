/*
 * Wraps another DataListener and passes each click callback to it unchanged, so a subclass can
 * override single callbacks and call super to keep forwarding. Equality and hashing come from the
 * wrapped listener, so a decorator can stand in for that listener wherever lookups use equals.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

public class DataDecorator implements DataListener {

    /**
     * Must be non-null: every method, including equals and hashCode, dereferences it.
     */
    protected final DataListener listener;

    public DataDecorator(DataListener listener) {
        this.listener = listener;
    }

    /* single click */
    @Override
    public void singleClicked(Patient patient) {
        listener.singleClicked(patient);
    }

    @Override
    public void singleClicked(Study study) {
        listener.singleClicked(study);
    }

    @Override
    public void singleClicked(Series series) {
        listener.singleClicked(series);
    }

    @Override
    public void singleClicked(Image image) {
        listener.singleClicked(image);
    }

    /* double click */
    @Override
    public void doubleClicked(Patient patient) {
        listener.doubleClicked(patient);
    }

    @Override
    public void doubleClicked(Study study) {
        listener.doubleClicked(study);
    }

    @Override
    public void doubleClicked(Series series) {
        listener.doubleClicked(series);
    }

    @Override
    public void doubleClicked(Image image) {
        listener.doubleClicked(image);
    }

    @Override
    public boolean equals(Object obj) {
        // Decorators compare by their wrapped listeners, and any other object is compared with the
        // wrapped listener itself, so a decorator equals the bare listener it wraps.
        if(obj instanceof DataDecorator) {
            DataDecorator other = (DataDecorator)obj;
            return listener.equals(other.listener);
        }
        return listener.equals(obj);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}
