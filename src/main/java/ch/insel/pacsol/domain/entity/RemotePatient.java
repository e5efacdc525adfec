package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.dao.DaoStudy;

import java.util.List;

/**
 * A patient known from a remote node. Its studies are fetched through DaoStudy, using the stored
 * targets, when the list is empty.
 */
public class RemotePatient extends Patient implements Remotable {

    /**
     * Both targets go to each DaoStudy this patient creates.
     */
    protected Target local, remote;

    public RemotePatient(Target local, Target remote) {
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
    public List<Study> getStudies() {
        if (studies.isEmpty()) {
						try {
							DaoStudy daoStudy = new DaoStudy(local, remote);
							// The result replaces the list. If it is empty, the next call queries
							// again. A DcmException keeps the previous empty list.
							studies = daoStudy.findByPatient(this);
						} catch (DcmException e) {
						}
        }
        return studies;
    }
}
