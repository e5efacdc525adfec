package ch.insel.pacsol.service.dcm.dao;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.entity.RemoteImage;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.net.AttributeSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Class {@link DaoImage} represents a image data access object of the DICOM server.
 * 
 */
public class DaoImage extends Dao<Image> {

    // DICOM TAGS
    public static final int UID = 0x00080018;
    public static final int NUMBER = 0x00200013;
    public static final List KEYS;
    static {
        // Return keys requested on every image query: SOP instance UID and instance number.
        List t = Arrays.asList(UID, NUMBER);
        KEYS = Collections.unmodifiableList(t);
    }

    public DaoImage(Target local, Target remote) {
        super(local, remote);
    }

    /**
     * Returns a image entity object from its unique identifier.
     * 
     * @param uid
     *            of the image
     * @return image
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Image find(String uid) throws DcmException {
        Image image = null;

        // Several matches can come back; the first after set deduplication is taken, which is not
        // necessarily the server's first.
        List<Image> images = findAll(uid);

        if (!images.isEmpty()) {
            image = images.get(0);
        }

        return image;
    }
    
    /**
     * Returns image entity objects from their unique identifier.
     * 
     * @param uid
     *            of the image
     * @return images
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Image> findAll(String uid) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(UID, uid).setLevel(Level.Image));
        return load(objects);
    }

    /**
     * Returns image entity objects from their series unique identifier.
     * 
     * @param series
     * @return images
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Image> findBySeries(Series series) throws DcmException {
        String pid = series.getUid();
        // Matches at image level on the series UID, so each hit is one image of that series.
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoSeries.UID, pid).setLevel(Level.Image));
        List<Image> images = load(objects);
        // Links both ways so the series owns exactly the images loaded here, replacing any earlier
        // list.
        series.setImages(images);
        for (Image image : images) {
            image.setSeries(series);
        }
        return images;
    }
    
    @Override
    public Image load(Attributes attributes) {
        // Only UID and instance number are filled; other image fields stay at their defaults.
        Image image = new RemoteImage(local, remote);
        image.setUid(attributes.getString(UID));
        image.setInstanceNumber(attributes.getString(NUMBER));
        return image;
    }
    
    /**
     * An image has no child entities, so it counts as one instance.
     */
    @Override
    public Integer count(Image image) {
        // no nested entity --> all are self.
        return 1;
    }
}
