/*
 * Reads DICOM data into a linked patient, study, series and image chain, names each level by the
 * hex form of its uid's hash, and walks directories into a merged list of patients. It also
 * flattens one level of that hierarchy into lists of another. load parses the bytes with dcm4che,
 * initDataset builds a fresh four-level chain with back-links, and the bindDataset overloads fill
 * each level from the same Attributes. browse feeds every regular file through load, and
 * DicomVisitor folds each new chain into the patients already found, so levels that compare equal
 * share one stored node.
 */
package ch.insel.pacsol.util;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.entity.ExternalImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

public class Dicom {

    protected static char[] HEX_DIGIT = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static Image load(Path path, boolean eager) throws IOException {
        // The whole file is read into memory even when eager is false; eager only decides whether
        // those bytes stay attached to the image.
        Image image = load(Files.readAllBytes(path), eager);
        image = ExternalImage.with(image, path);
        return image;
    }

    public static Image load(byte data[], boolean eager) throws IOException {

        DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(data));
        // Bulk data such as pixel data is left out of the parsed attributes; only the raw bytes,
        // when kept, still hold it.
        dis.setIncludeBulkData(DicomInputStream.IncludeBulkData.NO);

        Attributes attributes = dis.readDataset(-1, -1);
        if (eager) {
            return loadDataset(attributes, data);
        } else {
            return loadDataset(attributes, null);
        }
    }

    public static Image loadDataset(Attributes attributes, byte data[]) {
        // Every level is bound from the same attributes. The getter chain works because
        // initDataset has already linked image to series to study to patient.
        Image image = initDataset();
        bindDataset(attributes, image);
        bindDataset(attributes, image.getSeries());
        bindDataset(attributes, image.getSeries().getStudy());
        bindDataset(attributes, image.getSeries().getStudy().getPatient());
        image.setFile(data);
        return image;
    }

    public static Image initDataset() {
        Patient patient = new Patient();
        Study study = new Study();
        Series series = new Series();
        Image image = new Image();

        // Links run both ways at every level: each parent's list holds exactly one child, and each
        // child points back at its parent.
        patient.getStudies().add(study);
        study.setPatient(patient);

        study.getSeries().add(series);
        series.setStudy(study);

        series.getImages().add(image);
        image.setSeries(series);

        return image;
    }

    public static void bindDataset(Attributes as, Patient patient) {
        patient.setUid(as.getString(Tag.PatientID));
        // A missing name falls back to empty and a missing birthdate to the current time. The uid
        // has no default, and the path is derived from it only after it is set.
        patient.setName(as.getString(Tag.PatientName, Constants.EMPTY));
        patient.setBirthdate(as.getDate(Tag.PatientBirthDate, Constants.today()));
        patient.setPath(toHex(patient.getUid()));
    }

    public static void bindDataset(Attributes as, Study study) {
        study.setUid(as.getString(Tag.StudyInstanceUID));
        study.setAccessionNumber(as.getString(Tag.AccessionNumber, Constants.EMPTY));
        study.setStudyDescription(as.getString(Tag.StudyDescription, Constants.EMPTY));
        study.setDate(as.getDate(Tag.StudyDate, Constants.today()));
        // setPath reads the uid stored just above. A dataset without a StudyInstanceUID leaves it
        // null, and toHex then throws NullPointerException on hashCode.
        study.setPath(toHex(study.getUid()));
    }

    public static void bindDataset(Attributes as, Series series) {
        series.setUid(as.getString(Tag.SeriesInstanceUID));
        series.setSeriesNumber(as.getString(Tag.SeriesNumber, Constants.EMPTY));
        series.setSeriesDescription(as.getString(Tag.SeriesDescription, Constants.EMPTY));
        series.setPath(toHex(series.getUid()));
    }

    public static void bindDataset(Attributes as, Image image) {
        image.setUid(as.getString(Tag.SOPInstanceUID));
        image.setInstanceNumber(as.getString(Tag.InstanceNumber));
        // The file name, like the other levels' paths, is eight hex digits from the uid's hash, so
        // equal uids always give equal names.
        image.setFilename(toHex(image.getUid()));
    }

    public static String toHex(String val) {
        return toHex(val.hashCode());
    }

    /**
     * Fills digits from the right, one nibble per step, for exactly eight steps. 255 gives
     * 000000FF, and -1 gives FFFFFFFF because the sign bits shifted in never reach beyond the
     * eighth digit.
     */
    public static String toHex(int val) {
        char[] digits = new char[8];
        for (int i = 8; --i >= 0; val >>= 4) {
            digits[i] = HEX_DIGIT[val & 0xf];
        }
        return String.valueOf(digits);
    }

    public static List<Patient> browse(Path path) {
        List<Patient> list = new ArrayList<>();
        DicomVisitor visitor = new DicomVisitor();
        try {
            // If the walk itself throws, the visitor's partial results are dropped and an empty
            // list is returned; per-file problems are absorbed inside the visitor instead.
            Files.walkFileTree(path, visitor);
            list = visitor.getPatients();
        } catch (IOException ex) {
        }
        return list;
    }

    static class DicomVisitor extends SimpleFileVisitor<Path> {

        List<Patient> patients = new ArrayList<>();

        public DicomVisitor() {
        }

        public List<Patient> getPatients() {
            return patients;
        }

        /**
         * The merge helpers are called only after contains has found an equal element, so indexOf
         * never returns -1 here. They swap a freshly parsed node for the equal one already stored.
         */
        private Patient merge(Patient patient) {
            int index = patients.indexOf(patient);
            return patients.get(index);
        }

        private Study merge(Study study, Patient patient) {
            int index = patient.getStudies().indexOf(study);
            return patient.getStudies().get(index);
        }

        private Series merge(Series series, Study study) {
            int index = study.getSeries().indexOf(series);
            return study.getSeries().get(index);
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {

            if (attr.isRegularFile()) {
                try {

                    // load just the image from disk
                    Image image = Dicom.load(file, false);
                    Series series = image.getSeries();
                    Study study = series.getStudy();
                    Patient patient = study.getPatient();

                    // Each file yields a new four-level chain. While a level already exists, the
                    // new node is replaced by the stored equal one and the node below is relinked
                    // to it. So a study or series added in a later else branch already points at
                    // the stored parent, and a new patient enters with its whole chain.
                    if (patients.contains(patient)) {
                        patient = merge(patient);
                        study.setPatient(patient);

                        if (patient.getStudies().contains(study)) {
                            study = merge(study, patient);
                            series.setStudy(study);

                            if (study.getSeries().contains(series)) {
                                series = merge(series, study);
                                series.setStudy(study);

                                // An image equal to one already stored is dropped, so duplicate
                                // files add nothing.
                                if (!series.getImages().contains(image)) {
                                    series.getImages().add(image);
                                    image.setSeries(series);
                                }
                            } else {
                                study.getSeries().add(series);
                            }
                        } else {
                            patient.getStudies().add(study);
                        }
                    } else {
                        patients.add(patient);
                    }
                } catch (IOException ex) {
                } catch (Exception ex) {
                    // cannot load this image as valid DICOM, continue
                }
            }

            return FileVisitResult.CONTINUE;
        }

        /**
         * An unreadable file or folder is skipped, as a file that is not DICOM is.
         */
        @Override
        public FileVisitResult visitFileFailed(Path file, IOException ex) {
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * The Image, Series and Study overloads each step one level up and hand on, ending here. A
     * null at any level yields an empty list rather than an exception.
     */
    public static List<Patient> flattenPatients(Patient patient) {
        List<Patient> patients = new ArrayList<>();
        if (patient != null) {
            patients.add(patient);
        }
        return patients;
    }

    public static List<Patient> flattenPatients(Study study) {
        return flattenPatients(study != null ? study.getPatient() : null);
    }

    public static List<Patient> flattenPatients(Series series) {
        return flattenPatients(series != null ? series.getStudy() : null);
    }

    public static List<Patient> flattenPatients(Image image) {
        return flattenPatients(image != null ? image.getSeries() : null);
    }

    public static List<Study> flattenStudies(Patient patient) {
        List<Study> studies = new ArrayList<>();
        if (patient != null) {
            studies.addAll(patient.getStudies());
        }
        return studies;
    }

    public static List<Study> flattenStudies(Study study) {
        List<Study> studies = new ArrayList<>();
        if (study != null) {
            studies.add(study);
        }
        return studies;
    }

    public static List<Study> flattenStudies(List<Patient> patients) {
        List<Study> studies = new ArrayList<>();
        for (Patient patient : patients) {
            studies.addAll(patient.getStudies());
        }
        return studies;
    }

    public static List<Study> flattenStudies(Series series) {
        List<Study> studies = new ArrayList<>();
        if (series != null) {
            studies.add(series.getStudy());
        }
        return studies;
    }

    public static List<Study> flattenStudies(Image image) {
        List<Study> studies = new ArrayList<>();
        if (image != null) {
            studies.add(image.getSeries().getStudy());
        }
        return studies;
    }

    public static List<Patient> flattenPatients(List<Study> studies) {
        // A HashSet removes patients shared by several studies, relying on Patient's equals and
        // hashCode. The returned order follows the set, not the input list.
        Set<Patient> patients = new HashSet<>();
        for (Study study : studies) {
            Patient patient = study.getPatient();
            if (patient != null) {
                patients.add(patient);
            }
        }
        return new ArrayList<>(patients);
    }
}
