/*
 * A study known from a remote node. Its patient and its series are fetched through DAOs built from
 * the stored local and remote targets. The series list is kept after a successful fetch, but the
 * patient is looked up again on every call until setPatient is used.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.dao.DaoPatient;
import ch.insel.pacsol.service.dcm.dao.DaoSeries;

import java.util.List;

public class RemoteStudy extends Study implements Remotable {

    /**
     * Both targets are passed unchanged to every DAO this study creates.
     */
    protected Target local, remote;

    public RemoteStudy(Target local, Target remote) {

        this.local = local;
        this.remote = remote;

    }

    @Override
    public Target getLocalTarget() {
        return local;
    }

    @Override
    public Target getRemoteTarget() {
        return remote;
    }

    @Override
    public Patient getPatient() {
        // The patient that is found is returned without being assigned, so repeated calls repeat
        // the query. A DcmException leads to returning the null patient field.
        if (patient == null) {
            try {
                DaoPatient daoPatient = new DaoPatient(local, remote);
                return daoPatient.findByStudy(this);
            } catch (DcmException e) {
            }
        }
        return patient;
    }

    @Override
    public List<Series> getSeries() {
        if (series.isEmpty()) {
            try {
                DaoSeries daoSeries = new DaoSeries(local, remote);
                // The series list is replaced by the DAO result. If that result is empty, or a
                // DcmException occurs, the list stays empty and the next call queries again.
                series = daoSeries.findByStudy(this);
            } catch (DcmException e) {
            }
        }
        return series;
    }
}
