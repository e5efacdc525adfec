/*
 * Forwards each click callback to the wrapped listener only when the clicked entity does not
 * implement Remotable; clicks on such entities are silently dropped. Forwarding goes through
 * super, so DataDecorator's delegation and its equals and hashCode stay in force.
 */
package ch.insel.pacsol.gui.data;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.entity.Remotable;

public class WithoutRemoteData extends DataDecorator {

    public WithoutRemoteData(DataListener listener) {
        super(listener);
    }

    /**
     * Anything that is not a Remotable counts as local, null included, because instanceof is false
     * for null; a null argument is therefore forwarded.
     */
    protected boolean isLocal(DicomEntity entity) {
        return !(entity instanceof Remotable);
    }

    /* single click */
    @Override
    public void singleClicked(Patient patient) {
        // The same guard wraps all eight callbacks, so single and double clicks are filtered
        // alike.
        if(isLocal(patient)) {
            super.singleClicked(patient);
        }
    }

    @Override
    public void singleClicked(Study study) {
        if(isLocal(study)) {
            super.singleClicked(study);
        }
    }

    @Override
    public void singleClicked(Series series) {
        if(isLocal(series)) {
            super.singleClicked(series);
        }
    }

    @Override
    public void singleClicked(Image image) {
        if(isLocal(image)) {
            super.singleClicked(image);
        }
    }

    /* double click */
    @Override
    public void doubleClicked(Patient patient) {
        if(isLocal(patient)) {
            super.doubleClicked(patient);
        }
    }

    @Override
    public void doubleClicked(Study study) {
        if(isLocal(study)) {
            super.doubleClicked(study);
        }
    }

    @Override
    public void doubleClicked(Series series) {
        if(isLocal(series)) {
            super.doubleClicked(series);
        }
    }

    @Override
    public void doubleClicked(Image image) {
        if(isLocal(image)) {
            super.doubleClicked(image);
        }
    }
}
