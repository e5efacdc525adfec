/*
 * Exercises the database layer end to end and prints a status line for each step. test() runs the
 * file, create, drop, create, insert, entities, search, update and delete steps in that order, all
 * through the inherited dm field. Each step opens its own connection rather than reusing one from
 * an earlier step. The steps share state through the stored rows and the targets list. The second
 * create rebuilds the schema just dropped, the insert step loads the test input and the two
 * targets, and every later step reads that data back and expects at least two patients and two
 * targets.
 */
package ch.insel.pacsol.test;

import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.util.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each check method returns a boolean instead of throwing, so test() can report every step and
 * still give one overall result.
 */
public class DbTest extends Template {

    /**
     * Filled with exactly two targets that differ in name and address; testDbEntities compares the
     * first two listed targets and fails if they are equal.
     */
    List<Target> targets = new ArrayList<>();


    /**
     * The base constructor receives the database and archive before the two targets are added,
     * which testDbInsert later writes to the database.
     */
    public DbTest(Database database, Archive archive) {
        super(database, archive);
        targets.add(new Target("LOCAL", "PACSOL", "127.0.0.1", 11112));
        targets.add(new Target("PACS", "PACS", "203.0.113.10", 11112));
    }

    @Override
    protected boolean test() {
        // Starts true and is ANDed with each step, so any single false turns the final result
        // false.
        boolean test = true;
        System.out.println("DbTest");

        boolean tmp;
        if (tmp = testDbFile()) {
            System.out.println("\tFile\t\t\tok");
        } else {
            System.out.println("\tFile\t\t\tfailed");
        }
        // The non-short-circuit &= keeps every later step running after a failure, so the output
        // lists all failing steps, not only the first.
        test &= tmp;
        if (tmp = testDbCreate()) {
            System.out.println("\tCreate\t\t\tok");
        } else {
            System.out.println("\tCreate\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDbDrop()) {
            System.out.println("\tDrop\t\t\tok");
        } else {
            System.out.println("\tDrop\t\t\tfailed");
        }
        test &= tmp;

        // Create runs a second time because the drop before it removed the schema; the insert and
        // later steps need it to exist again.
        if (tmp = testDbCreate()) {
            System.out.println("\tCreate\t\t\tok");
        } else {
            System.out.println("\tCreate\t\t\tfailed");
        }
        test &= tmp;

        // Insert must precede Entities, Search, Update and Delete, which all read the rows it
        // writes.
        if (tmp = testDbInsert()) {
            System.out.println("\tInsert\t\t\tok");
        } else {
            System.out.println("\tInsert\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDbEntities()) {
            System.out.println("\tEntities\t\tok");
        } else {
            System.out.println("\tEntities\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDbSearch()) {
            System.out.println("\tSearch\t\t\tok");
        } else {
            System.out.println("\tSearch\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDbUpdate()) {
            System.out.println("\tUpdate\t\t\tok");
        } else {
            System.out.println("\tUpdate\t\t\tfailed");
        }
        test &= tmp;

        // Delete runs last because it removes rows and then reinserts them, leaving the data as
        // the insert step wrote it.
        if (tmp = testDbDelete()) {
            System.out.println("\tDelete\t\t\tok");
        } else {
            System.out.println("\tDelete\t\t\tfailed");
        }
        test &= tmp;

        if (test) {
            System.out.println("DbTest ok");
        } else {
            System.out.println("DbTest failed");
        }
        return test;
    }

    /**
     * Passes only when a connection opens and closes without DbException and the database file
     * reported by DatabaseFactory then exists on disk.
     */
    protected boolean testDbFile() {
        try {
            dm.openConnection();
            dm.closeConnection();
        } catch (DbException e) {
            return false;
        }

        // The file is looked up through DatabaseFactory.getDatabase(), not through dm, so both
        // must refer to the same database for this check to hold.
        return Files.exists(DatabaseFactory.getDatabase().getFile());
    }

    /**
     * Any exception, not only DbException, counts as failure. The connection is closed also when
     * createDb throws.
     */
    protected boolean testDbCreate() {
        boolean test = true;

        try {
            dm.openConnection();
            test = dm.createDb();
        } catch (Exception e) {
            test = false;
        } finally {
            // A false from closeConnection fails the step even when createDb succeeded.
            test &= closeConnection();
        }

        return test;
    }

    /**
     * Same shape as testDbCreate, with dropDb's return value as the step result and a failed close
     * also counting as failure.
     */
    protected boolean testDbDrop() {
        boolean test = true;
        try {
            dm.openConnection();
            test = dm.dropDb();
        } catch (Exception e) {
            test = false;
        } finally {
            test &= closeConnection();
        }
        return test;
    }

    /**
     * Returns true only when loading the test input directory and inserting both targets finish
     * without IOException or DbException.
     */
    protected boolean testDbInsert() {
        try {
            DefaultApplicationContext context = new DefaultApplicationContext();
            // loadDirectory reads from the path in Constants.TEST_INPUT and can throw IOException,
            // which the catch below turns into a failed step.
            context.loadDirectory(Paths.get(Constants.TEST_INPUT));

            dm.openConnection();
            // Each target in the field is inserted once, so listTargets later returns at least
            // these two.
            for (Target target : targets) {
                dm.insert(target);
            }
            dm.closeConnection();

            return true;
        } catch (IOException | DbException e) {
            return false;
        }

    }

    /**
     * Picks the first two patients and checks that their first study, series and image are
     * pairwise distinct. It then checks that each entity loads back equal, both by walking up from
     * the image and by direct uid lookup. Fewer than two patients or targets fails the step.
     */
    protected boolean testDbEntities() {
        boolean test = true;
        try {
            dm.openConnection();

            Query query = new Query();
            List<Patient> patients = dm.searchForPatients(query);

            // With fewer than two patients, get(1) throws IndexOutOfBoundsException, which the
            // catch turns into false.
            Patient patient = patients.get(0);
            Patient patientOther = patients.get(1);
            // The two patients must differ; otherwise the later round-trip comparisons could pass
            // without telling the patients apart.
            if (patient.isEqual(patientOther)) {
                return false;
            }
            String patient_uid = patient.getUid();

            List<Study> studies = patient.getStudies();
            Study study = studies.get(0);
            Study studyOther = patientOther.getStudies().get(0);
            if (study.isEqual(studyOther)) {
                return false;
            }
            String study_uid = study.getUid();

            List<Series> series = study.getSeries();
            Series series_ = series.get(0);
            Series seriesOther = studyOther.getSeries().get(0);

            if (series_.isEqual(seriesOther)) {
                return false;
            }
            String series_uid = series_.getUid();

            List<Image> images = series_.getImages();
            Image image = images.get(0);
            Image imageOther = seriesOther.getImages().get(0);

            if (image.isEqual(imageOther)) {
                return false;
            }
            String image_uid = image.getUid();

            // Target order comes from listTargets, so the first two listed need not be the two
            // from the constructor in that order.
            List<Target> targets_ = dm.listTargets();
            Target target = targets_.get(0);
            Target targetOther = targets_.get(1);

            if (target.isEqual(targetOther)) {
                return false;
            }
            String target_uid = target.getUid();

            // walk up the hierarchy from the image
            imageOther = dm.getImage(image_uid);

            // The image from getImage must equal the one reached from the patient search; its
            // parent links are then followed upward.
            if (!image.isEqual(imageOther)) {
                return false;
            }

            seriesOther = imageOther.getSeries();
            if (!series_.isEqual(seriesOther)) {
                return false;
            }

            studyOther = seriesOther.getStudy();
            if (!study.isEqual(studyOther)) {
                return false;
            }

            patientOther = studyOther.getPatient();
            if (!patient.isEqual(patientOther)) {
                return false;
            }

            // look up each entity directly by uid
            imageOther = dm.getImage(image_uid);
            if (!image.isEqual(imageOther)) {
                return false;
            }

            seriesOther = dm.getSeries(series_uid);
            if (!series_.isEqual(seriesOther)) {
                return false;
            }

            studyOther = dm.getStudy(study_uid);
            if (!study.isEqual(studyOther)) {
                return false;
            }

            patientOther = dm.getPatient(patient_uid);
            if (!patient.isEqual(patientOther)) {
                return false;
            }

            targetOther = dm.getTarget(target_uid);
            if (!target.isEqual(targetOther)) {
                return false;
            }
        } catch (DbException | IndexOutOfBoundsException e) {
            return false;
        } finally {
            // On an early return false inside the try, this still closes the connection, but the
            // returned value stays false whatever closeConnection gives.
            test &= closeConnection();
        }

        return test;
    }

    /**
     * For each search key, the patient found by an empty query must appear in searchForPatients
     * and its first study in searchForStudies, including keys that belong to a lower level such as
     * a series or image uid.
     */
    protected boolean testDbSearch() {
        boolean test = true;

        try {
            dm.openConnection();

            Query query = new Query();
            // Two separate empty searches are used, so the test relies on both returning patients
            // in the same order; index 0 and 1 must be different patients for the range checks
            // below.
            Patient patient = dm.searchForPatients(query).get(0);
            Patient patientOther = dm.searchForPatients(query).get(1);

            Study study = patient.getStudies().get(0);
            Study studyOther = patientOther.getStudies().get(0);

            // The series and image come from the first patient only; the second patient is needed
            // only for the date range checks.
            Series series = study.getSeries().get(0);
            Image image = series.getImages().get(0);

            String patient_uid = patient.getUid();
            String patient_name = patient.getName();
            // Both birthdates must be non-null; a NullPointerException from getTime below is not
            // among the caught exceptions and leaves the method.
            Date birthdate = patient.getBirthdate();
            Date birthdate_other = patientOther.getBirthdate();

            String study_uid = study.getUid();
            String accession_number = study.getAccessionNumber();
            Date date = study.getDate();
            Date date_other = studyOther.getDate();

            String series_uid = series.getUid();

            String image_uid = image.getUid();

            query = new Query(Key.PATIENT_UID, patient_uid);
            List<Patient> patients = dm.searchForPatients(query);
            // Membership, not an exact count, is checked, so other patients with the same value do
            // not fail the step.
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            // The same patient-uid query is passed to searchForStudies, so study searches must
            // accept patient-level keys.
            List<Study> studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            query = new Query(Key.PATIENT_NAME, patient_name);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            query = new Query(Key.PATIENT_BIRTHDATE, birthdate);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            // Orders the two birthdates into from and to. For example, with 1980 and 1975 the
            // range becomes 1975 to 1980, and both patients must be returned, so both ends count
            // as inside the range.
            Date from = (birthdate.getTime() < birthdate_other.getTime()) ? birthdate : birthdate_other;
            // When the two dates are equal, from is birthdate_other and to also resolves to
            // birthdate_other, giving a one-day range.
            Date to = (from.equals(birthdate)) ? birthdate_other : birthdate;
            query = new Query(Key.PATIENT_BIRTHDATE, from, to);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients) || !TestHelper.inList(patientOther, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies) || !TestHelper.inList(studyOther, studies)) {
                return false;
            }

            query = new Query(Key.STUDY_UID, study_uid);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            query = new Query(Key.ACCESSION_NUMBER, accession_number);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            // The same ordering as for birthdates, applied to the first study dates of the two
            // patients; both studies and both patients must match.
            from = (date.getTime() < date_other.getTime()) ? date : date_other;
            to = (from.equals(date)) ? date_other : date;
            query = new Query(Key.STUDY_DATE, from, to);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients) || !TestHelper.inList(patientOther, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies) || !TestHelper.inList(studyOther, studies)) {
                return false;
            }

            // A series uid query must still return the owning patient and study, so searches join
            // down the hierarchy.
            query = new Query(Key.SERIES_UID, series_uid);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }

            query = new Query(Key.IMAGE_UID, image_uid);
            patients = dm.searchForPatients(query);
            if (!TestHelper.inList(patient, patients)) {
                return false;
            }

            studies = dm.searchForStudies(query);
            if (!TestHelper.inList(study, studies)) {
                return false;
            }
        } catch (DbException | IndexOutOfBoundsException e) {
            return false;
        } finally {
            test &= closeConnection();
        }
        return test;
    }

    /**
     * Changes one entity of each kind plus a target, saves and reloads them, then writes back the
     * copies taken beforehand and checks that those round-trip too.
     */
    protected boolean testDbUpdate() {
        boolean test = true;
        try {
            dm.openConnection();

            Query query = new Query();
            List<Patient> patients = dm.searchForPatients(query);
            List<Target> targets_ = dm.listTargets();

            Patient patient = patients.get(0);
            // Copies are taken before any setter runs, so they keep the stored values needed for
            // the restore at the end.
            Patient patientOther = TestHelper.copy(patient);
            Study study = patient.getStudies().get(0);
            Study studyOther = TestHelper.copy(study);
            Series series = study.getSeries().get(0);
            Series seriesOther = TestHelper.copy(series);
            Image image = series.getImages().get(0);
            Image imageOther = TestHelper.copy(image);
            Target target = targets_.get(0);
            Target targetOther = TestHelper.copy(target);

            // modify the originals and save them
            patient.setPath("p.path");
            patient.setName("p.name");
            patient.setBirthdate(new Date());

            study.setPath("st.path");
            study.setAccessionNumber("st.accesson_number");
            study.setStudyDescription("st.study_description");
            study.setDate(new Date());

            series.setPath("se.series_path");
            series.setSeriesNumber("se.series_number");
            series.setSeriesDescription("se.series_description");

            image.setFilename("i.filename");
            image.setInstanceNumber("i.instance_number");

            target.setAet("t.aet");
            target.setIp("t.ip");
            target.setPort(1);

            // Only the patient is saved with the true flag, yet the checks below also expect the
            // changed study, series and image to be stored, so this call must persist the children
            // too.
            dm.save(patient, true);
            dm.save(target);

            // A mismatch here only sets test to false instead of returning, so the restore below
            // still runs and the data stays usable for testDbDelete.
            if (!patient.isEqual(dm.getPatient(patient))) {
                test = false;
            }

            if (!study.isEqual(dm.getStudy(study))) {
                test = false;
            }

            if (!series.isEqual(dm.getSeries(series))) {
                test = false;
            }

            if (!image.isEqual(dm.getImage(image))) {
                test = false;
            }

            if (!target.isEqual(dm.getTarget(target))) {
                test = false;
            }

            // restore the copied originals
            dm.save(patientOther);
            dm.save(studyOther);
            dm.save(seriesOther);
            dm.save(imageOther);
            dm.save(targetOther);

            // From here a mismatch returns at once, since nothing is left to restore.
            if (!patientOther.isEqual(dm.getPatient(patientOther))) {
                return false;
            }

            if (!studyOther.isEqual(dm.getStudy(studyOther))) {
                return false;
            }

            if (!seriesOther.isEqual(dm.getSeries(seriesOther))) {
                return false;
            }

            if (!imageOther.isEqual(dm.getImage(imageOther))) {
                return false;
            }

            if (!targetOther.isEqual(dm.getTarget(targetOther))) {
                return false;
            }
        } catch (DbException | IndexOutOfBoundsException e) {
            return false;
        } finally {
            test &= closeConnection();
        }

        return test;
    }

    /**
     * Deletes one level at a time from image up to patient, checking that the deleted level and
     * everything below it are gone while the levels above remain, then reinserts to restore the
     * data.
     */
    protected boolean testDbDelete() {
        boolean test = true;
        try {
            dm.openConnection();
            new DefaultApplicationContext();
            Query query = new Query();
            List<Patient> patients = dm.searchForPatients(query);
            List<Target> targets_ = dm.listTargets();

            Patient patient = patients.get(0);
            Study study = patient.getStudies().get(0);
            Series series = study.getSeries().get(0);
            Image image = series.getImages().get(0);
            Target target = targets_.get(0);

            // Deleting the image must leave its series, study and patient in place.
            dm.delete(image);

            if (dm.getImage(image) != null) {
                return false;
            }
            if (dm.getSeries(series) == null) {
                return false;
            }
            if (dm.getStudy(study) == null) {
                return false;
            }
            if (dm.getPatient(patient) == null) {
                return false;
            }

            // The image is reinserted first so the next check proves that deleting the series
            // removes its image too.
            dm.insert(image);
            dm.delete(series);

            if (dm.getImage(image) != null) {
                return false;
            }
            if (dm.getSeries(series) != null) {
                return false;
            }
            if (dm.getStudy(study) == null) {
                return false;
            }
            if (dm.getPatient(patient) == null) {
                return false;
            }

            // Each insert restores the level deleted just before, so every delete starts from a
            // full hierarchy below it.
            dm.insert(series);
            dm.delete(study);

            if (dm.getImage(image) != null) {
                return false;
            }
            if (dm.getSeries(series) != null) {
                return false;
            }
            if (dm.getStudy(study) != null) {
                return false;
            }
            if (dm.getPatient(patient) == null) {
                return false;
            }

            dm.insert(study);
            dm.delete(patient);

            if (dm.getImage(image) != null) {
                return false;
            }
            if (dm.getSeries(series) != null) {
                return false;
            }
            if (dm.getStudy(study) != null) {
                return false;
            }
            if (dm.getPatient(patient) != null) {
                return false;
            }

            // Reinserting only the patient must bring back the study, series and image as well,
            // which the four non-null checks below require.
            dm.insert(patient);

            if (dm.getImage(image) == null) {
                return false;
            }
            if (dm.getSeries(series) == null) {
                return false;
            }
            if (dm.getStudy(study) == null) {
                return false;
            }
            if (dm.getPatient(patient) == null) {
                return false;
            }
        } catch (DbException | IndexOutOfBoundsException e) {
            return false;
        } finally {
            // The connection is closed on every path, including the early returns above, whose
            // false result this line cannot change.
            test &= closeConnection();
        }
        return test;
    }

}
