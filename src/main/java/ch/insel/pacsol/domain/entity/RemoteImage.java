/*
 * An image known from a remote node. It carries the local and remote targets and finds its series
 * over the network when none has been set.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.dao.DaoSeries;

public class RemoteImage extends Image implements Remotable {

    /**
     * Both targets are passed to every DAO this class creates. Which side each one plays is
     * decided by those DAOs.
     */
    protected Target local, remote;

    public RemoteImage(Target local, Target remote) {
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
    public Series getSeries() {
        // The series that is found is returned without being stored, so every call repeats the
        // query until setSeries is used. On a DcmException the method falls through and returns
        // null.
        if (series == null) {
						try {
							DaoSeries daoSeries = new DaoSeries(local, remote);
							return daoSeries.findByImage(this);
						} catch (DcmException e) {
						}
        }
        return series;
    }
}
