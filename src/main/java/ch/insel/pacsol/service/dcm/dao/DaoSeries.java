package ch.insel.pacsol.service.dcm.dao;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.entity.RemoteSeries;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.net.AttributeSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Class {@link DaoSeries} represents a series data access object of the DICOM server.
 * 
 */
public class DaoSeries extends Dao<Series> {

    // DICOM TAGS
    public static final int UID = 0x0020000E;
    public static final int NUMBER = 0x00200011;
    public static final int DESCRIPTION = 0x0008103E;
    /**
     * Number of series related instances, read only by count.
     */
    public static final int COUNT = 0x00201209;
    public static final List KEYS;
    static {
        // Return keys on every series query: series UID, number and description.
        List t = Arrays.asList(UID, NUMBER, DESCRIPTION);
        KEYS = Collections.unmodifiableList(t);
    }

    public DaoSeries(Target local, Target remote) {
        super(local, remote);
    }

    /**
     * Returns a series entity object from its unique identifier.
     * 
     * @param uid
     *            of the series
     * @return series
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Series find(String uid) throws DcmException {
        Series series = null;

        List<Series> items = findAll(uid);

        if (!items.isEmpty()) {
            series = items.get(0);
        }

        return series;
    }
    
    /**
     * Returns series entity objects from their unique identifier.
     * 
     * @param uid
     *            of the series
     * @return series
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Series> findAll(String uid) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(UID, uid).setLevel(Level.Series));
        return load(objects);
    }

    /**
     * Returns series entity objects from their study entity.
     * 
     * @param study
     *            entity
     * @return series
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Series> findByStudy(Study study) throws DcmException {
        String sid = study.getUid();
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoStudy.UID, sid).setLevel(Level.Series));
        List<Series> series = load(objects);
        // Replaces the study's series list with the one loaded here and points each series back to
        // it.
        study.setSeries(series);
        for (Series item : series) { 
            item.setStudy(study);
        }
        return series;
    }

 
    /**
     * Returns a series entity object from its image entity.
     * 
     * @param image entity
     * @return series
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Series findByImage(Image image) throws DcmException {
        Series series = null;
        String uid = image.getUid();
        // Queried at image level by SOP instance UID; the series fields come back on the image
        // response, and only the first hit is used.
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoImage.UID, uid).setLevel(Level.Image));
        List<Series> series_items = load(objects);
        if (!series_items.isEmpty()) {
            series = series_items.get(0);
            image.setSeries(series);
        }
        return series;
    }

    
    @Override
    public Series load(Attributes attributes) {
        // Only UID, number and description are set; the study link is set by the lookup methods.
        Series series = new RemoteSeries(local, remote);
        series.setUid(attributes.getString(UID));
        series.setSeriesNumber(attributes.getString(NUMBER));
        series.setSeriesDescription(attributes.getString(DESCRIPTION));
        return series;
    }

    @Override
    public Integer count(Series series) {
        Integer count = 0;
        
        // Number of instances of the series.
        String uid = series.getUid();
        try {
            List<Attributes> objects = find(new AttributeSet.Builder().addReturnTag(COUNT)
                    .addMatchingTag(UID, uid).setLevel(Level.Series));
            // A series UID should match once, so only the first response is read; a missing count
            // attribute gives 0.
            if (!objects.isEmpty()) {
                Attributes object = objects.get(0);
                count += object.getInt(COUNT, 0);
            }
        } catch (DcmException e) {
            // ignore
        }
        
        return count;
    }
}
