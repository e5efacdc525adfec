/*
 * Static helpers that read DICOM files with dcm4che and map domain entities to query tags, levels
 * and targets. Both readers open a DicomInputStream without bulk data and stop the dataset at
 * pixel data. When the header lacks a transfer syntax or either media-storage UID, they rebuild
 * the meta information from the dataset. They return null on any failure instead of throwing.
 * getUidTag and getLevel test Patient, Study, Series and Image in that order; target lookups give
 * null for entities that are not Remotable.
 */
package ch.insel.pacsol.service.dcm;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.entity.Remotable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DcmHelper {

    public static Attributes scan(File file) {
        return scan(file, true);
    }

    /**
     * With all set, returns the dataset read up to PixelData; otherwise returns only the file meta
     * information. Any exception, including a file that is not DICOM, leaves the result null.
     */
    public static Attributes scan(File file, boolean all) {
        org.dcm4che3.data.Attributes attributes = null;
        org.dcm4che3.io.DicomInputStream in = null;

        try {
            in = new org.dcm4che3.io.DicomInputStream(file);
            in.setIncludeBulkData(org.dcm4che3.io.DicomInputStream.IncludeBulkData.NO);
            if (all) {
                attributes = in.readDataset(-1, Tag.PixelData);
            }
            else {
                attributes = in.readFileMetaInformation();
                // Rebuild the meta information from the dataset when the file has none or it is incomplete
                if (attributes == null || !attributes.containsValue(Tag.TransferSyntaxUID)
                        || !attributes.containsValue(Tag.MediaStorageSOPClassUID)
                        || !attributes.containsValue(Tag.MediaStorageSOPInstanceUID))
                {
                    // The stream's own transfer syntax is the one used to parse the dataset, and
                    // it becomes the TransferSyntaxUID of the rebuilt meta information.
                    String ts = in.getTransferSyntax();
                    org.dcm4che3.data.Attributes ds = in.readDataset(-1, Tag.PixelData);
                    attributes = ds.createFileMetaInformation(ts);
                }
            }
        } catch (Exception e) {
        } finally {
            close(in);
        }

        return attributes;
    }

    public static FileMetaInformation readFileMetaInformation(File file) {
        org.dcm4che3.io.DicomInputStream in = null;
        org.dcm4che3.data.Attributes attributes = null;
        FileMetaInformation fmi = null;

        try {
            in = new org.dcm4che3.io.DicomInputStream(file);
            in.setIncludeBulkData(org.dcm4che3.io.DicomInputStream.IncludeBulkData.NO);
            attributes = in.readFileMetaInformation();
            // The stream position right after the meta information is where the dataset begins. It
            // is read before any fallback readDataset moves the stream further, and it ends up in
            // the index line.
            Long pos = in.getPosition();
            if (attributes == null || !attributes.containsValue(Tag.TransferSyntaxUID)
                    || !attributes.containsValue(Tag.MediaStorageSOPClassUID)
                    || !attributes.containsValue(Tag.MediaStorageSOPInstanceUID))
            {
                String ts = in.getTransferSyntax();
                org.dcm4che3.data.Attributes ds = in.readDataset(-1, Tag.PixelData);
                attributes = ds.createFileMetaInformation(ts);
            }
            // Each of the three values below is present, either from the header or from the
            // rebuilt attributes.
            String iuid = attributes.getString(Tag.MediaStorageSOPInstanceUID);
            String cuid = attributes.getString(Tag.MediaStorageSOPClassUID);
            String ts = attributes.getString(Tag.TransferSyntaxUID);
            fmi = new FileMetaInformation(iuid, cuid, ts, pos, file);
        } catch (Exception e) {
        } finally {
            close(in);
        }

        return fmi;
    }

    /**
     * Ignores null and swallows close errors, so it can sit in finally blocks where the stream may
     * never have opened.
     */
    public static void close(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Any entity outside the four types gets tag 0, which matches no UID key.
     */
    public static Integer getUidTag(DicomEntity entity) {
        if (entity instanceof Patient)
            return Key.PATIENT_UID.getTag();
        else if (entity instanceof Study)
            return Key.STUDY_UID.getTag();
        else if (entity instanceof Series)
            return Key.SERIES_UID.getTag();
        else if (entity instanceof Image)
            return Key.IMAGE_UID.getTag();
        else
            return 0x00000000;
    }

    /**
     * Unknown entity types fall back to Patient level, the same fallback as the zero tag above.
     */
    public static Level getLevel(DicomEntity entity) {
        if (entity instanceof Patient)
            return Level.Patient;
        else if (entity instanceof Study)
            return Level.Study;
        else if (entity instanceof Series)
            return Level.Series;
        else if (entity instanceof Image)
            return Level.Image;
        else
            return Level.Patient;
    }

    public static Target getLocalTarget(DicomEntity entity) {
        Target target = null;
        if (entity instanceof Remotable) {
            Remotable remotable = (Remotable) entity;
            target = remotable.getLocalTarget();
        }
        return target;
    }

    public static Target getRemoteTarget(DicomEntity entity) {
        Target target = null;
        if (entity instanceof Remotable) {
            Remotable remotable = (Remotable) entity;
            target = remotable.getRemoteTarget();
        }
        return target;
    }
}
