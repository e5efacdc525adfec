/*
 * A series known from a remote node. Its study and its images are fetched through DAOs built from
 * the stored local and remote targets. The image list is kept, but the study is not.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.dao.DaoImage;
import ch.insel.pacsol.service.dcm.dao.DaoStudy;

import java.util.List;

public class RemoteSeries extends Series implements Remotable {

    /**
     * Both targets are handed to every DAO this series creates.
     */
    protected Target local, remote;

    public RemoteSeries(Target local, Target remote) {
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
    public Study getStudy() {
        // The study that is found is returned but never assigned to study, so each call queries
        // again. On a DcmException the result is null.
        if (study == null) {
            try {
                DaoStudy daoStudy = new DaoStudy(local, remote);
								return daoStudy.findBySeries(this);
            } catch (DcmException e) {
            }
        }
        return study;
    }

    @Override
    public List<Image> getImages() {
        if (images.isEmpty()) {
						try {
							DaoImage daoImage = new DaoImage(local, remote);
							// The result becomes the cached list. An empty result or a
							// DcmException leaves the list empty, so the next call queries again.
							images = daoImage.findBySeries(this);
						} catch (DcmException e) {
						}
        }
        return images;
    }
}
