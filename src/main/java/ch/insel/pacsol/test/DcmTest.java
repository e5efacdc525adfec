/*
 * Runs an end-to-end check of the DICOM network layer against a peer node, backed by a local
 * database and archive. test() runs nine steps in a fixed order (init, echo, find, move, store,
 * server, entities, search, count), prints ok or failed for each, and ANDs the results, so one
 * failed step fails the run without stopping later steps. Each step takes its endpoints from the
 * targets list by position: index 0 is the calling side, index 1 the peer, and index 2 the
 * destination of a move or the receiving listener. Steps report failure by returning false after
 * catching the exceptions they name. The later steps depend on init having loaded the test data
 * and on the peer holding matching records.
 */
package ch.insel.pacsol.test;

import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.DcmManager;
import ch.insel.pacsol.service.dcm.dao.DaoImage;
import ch.insel.pacsol.service.dcm.dao.DaoPatient;
import ch.insel.pacsol.service.dcm.dao.DaoSeries;
import ch.insel.pacsol.service.dcm.dao.DaoStudy;
import ch.insel.pacsol.service.dcm.net.AttributeSet;
import ch.insel.pacsol.service.dcm.net.EchoSCU;
import ch.insel.pacsol.service.dcm.net.FindSCU;
import ch.insel.pacsol.service.dcm.net.MoveSCU;
import ch.insel.pacsol.service.dcm.net.StoreEvent;
import ch.insel.pacsol.service.dcm.net.StoreListener;
import ch.insel.pacsol.service.dcm.net.StoreSCP;
import ch.insel.pacsol.service.dcm.net.StoreSCU;
import ch.insel.pacsol.util.Constants;
import ch.insel.pacsol.util.Holder;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;

public class DcmTest extends Template {

    /**
     * Endpoints are read by index rather than by name. The add order in the constructor therefore
     * fixes which target plays which role, and only indices 0 to 2 are read below.
     */
    List<Target> targets = new ArrayList<>();

    public DcmTest(Database database, Archive archive) {
        super(database, archive);
        this.targets.add(new Target("LOCAL", "PACSOL", "127.0.0.1", 11110));
        // The peer's host comes from the system property pacsol.test1.ip and falls back to
        // loopback when the property is unset. The peer's port stays fixed.
        this.targets.add(new Target("TEST1", "TEST1", System.getProperty("pacsol.test1.ip", "127.0.0.1"), 11112));
        this.targets.add(new Target("LOCAL", "PACSOL", "203.0.113.12", 11110));
        this.targets.add(new Target("TEST2", "TEST2", "192.168.56.12", 11112));
    }

    @Override
    protected boolean test() {
        // The flag starts true and takes each step's result through a non-short-circuit AND. Once
        // it is false it stays false, but every later step still runs; for example, a failed init
        // still lets echo run and print its line.
        boolean test = true;
        boolean tmp;

        System.out.println("DcmTest");

        // The assignment inside the condition keeps the step's result in tmp so that the following
        // AND can use it after the ok or failed line is printed.
        if (tmp = init()) {
            System.out.println("\tInit\t\t\tok");
        } else {
            System.out.println("\tInit\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmEcho()) {
            System.out.println("\tEcho\t\t\tok");
        } else {
            System.out.println("\tEcho\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmFind()) {
            System.out.println("\tFind\t\t\tok");
        } else {
            System.out.println("\tFind\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmMove()) {
            System.out.println("\tMove\t\t\tok");
        } else {
            System.out.println("\tMove\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmStore()) {
            System.out.println("\tStore\t\t\tok");
        } else {
            System.out.println("\tStore\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmServer()) {
            System.out.println("\tServer\t\t\tok");
        } else {
            System.out.println("\tServer\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmEntities()) {
            System.out.println("\tEntities\t\tok");
        } else {
            System.out.println("\tEntities\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmSearch()) {
            System.out.println("\tSearch\t\t\tok");
        } else {
            System.out.println("\tSearch\t\t\tfailed");
        }
        test &= tmp;

        if (tmp = testDcmCount()) {
            System.out.println("\tCount\t\t\tok");
        } else {
            System.out.println("\tCount\t\t\tfailed");
        }
        test &= tmp;

        if (test) {
            System.out.println("DcmTest ok");
        } else {
            System.out.println("DcmTest failed");
        }

        return test;
    }

    /**
     * Creates the database and then the archive, then loads everything under the test input
     * directory through the inherited context. Any IO, file or database error prints its stack
     * trace and makes the step return false.
     */
    protected boolean init() {

        try {
            dm.createDb();
            fm.createArchive();
            context.loadDirectory(Paths.get(Constants.TEST_INPUT));
            return true;
        } catch (IOException | FileException | DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends an echo from the calling side to the peer and returns the peer's answer as it is. A
     * DcmException counts as a failure and its stack trace is printed.
     */
    protected boolean testDcmEcho() {

        Target local = this.targets.get(0);
        Target remote = this.targets.get(1);

        EchoSCU echoSCU = new EchoSCU(local, remote);

        try {
            return echoSCU.echo();
        } catch (DcmException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Runs a patient-level find on the peer, combining a wildcard name pattern with an exact
     * patient ID. Each match is passed to the patient loader and its tags are read one by one.
     */
    protected boolean testDcmFind() {

        Target local = this.targets.get(0);
        Target remote = this.targets.get(1);

        FindSCU findSCU = new FindSCU(local, remote);
        DaoPatient daoPatient = new DaoPatient(local, remote);

        AttributeSet attributes = new AttributeSet.Builder().addReturnTags(DaoPatient.KEYS)
                .addMatchingTag(Tag.PatientName, "Muster*").addMatchingTag(Tag.PatientID, "0011126850")
                .setLevel(Level.Patient);

        try {
            List<Attributes> results = findSCU.find(attributes);
            for (Attributes attribute : results) {
                daoPatient.load(attribute);
                for (Integer tag : attribute.tags()) {
                    ElementDictionary.keywordOf(tag, null);
                    attribute.getString(tag);
                }
            }
            // Passes only when at least one record matched. Unlike init, a DcmException here
            // returns false without printing anything.
            return results.size() > 0;
        } catch (DcmException e) {
            return false;
        }

    }

    /**
     * Asks the peer to move the patients matching the same name and ID query to the target at
     * index 2. The step passes whenever move returns without a DcmException; the value move
     * returns is not checked here.
     */
    protected boolean testDcmMove() {

        Target local = this.targets.get(0);
        Target remote = this.targets.get(1);
        Target store = this.targets.get(2);

        MoveSCU moveSCU = new MoveSCU(local, remote);
        AttributeSet attributes = new AttributeSet.Builder().addReturnTags(DaoPatient.KEYS)
                .addMatchingTag(Tag.PatientName, "Muster*").addMatchingTag(Tag.PatientID, "0011126850")
                .setLevel(Level.Patient);

        try {
            moveSCU.move(attributes, store);
            return true;
        } catch (DcmException e) {
            return false;
        }

    }

    /**
     * Opens the local database connection and takes the second patient found by an empty query. It
     * walks down to that patient's first study, series and image, then sends the archive path of
     * each of the four levels to the peer in turn.
     */
    protected boolean testDcmStore() {

        boolean test = true;

        try {
            dm.openConnection();

            Target local = this.targets.get(0);
            Target remote = this.targets.get(1);
            StoreSCU storeSCU = new StoreSCU(local, remote);

            Query query = new Query();
            List<Patient> patients = dm.searchForPatients(query);

            // Index 1, so the local database needs at least two patients. Each level below also
            // needs at least one child, or the step fails.
            Patient patient = patients.get(1);
            List<Study> studies = patient.getStudies();
            Study study = studies.get(0);
            List<Series> series = study.getSeries();
            Series series_ = series.get(0);
            List<Image> images = series_.getImages();
            Image image = images.get(0);

            storeSCU.store(FileHelper.getFullPath(patient));
            storeSCU.store(FileHelper.getFullPath(study));
            storeSCU.store(FileHelper.getFullPath(series_));
            storeSCU.store(FileHelper.getFullPath(image));
        } catch (DcmException | DbException | IndexOutOfBoundsException e) {
            return false;
        } finally {
            // closeConnection runs on every outcome, including after the catch returns false. In
            // that case its result no longer changes the returned value, which stays false.
            test &= closeConnection();
        }
        return test;

    }

    /**
     * Finds a patient on the peer by ID, starts a local receiver on the target at index 2, and
     * requests a move of that patient to the calling target. The step's result is the boolean that
     * move returns.
     */
    protected boolean testDcmServer() {
        boolean success = false;

        try {
            Target local = this.targets.get(0);
            Target remote = this.targets.get(1);
            Target server = this.targets.get(2);

            DaoPatient daoPatient = new DaoPatient(local, remote);
            // A local variable captured by the anonymous listener must be effectively final, so
            // the count is written into a holder rather than assigned directly.
            final Holder<Integer> total = new Holder<>(0);

            StoreListener listener = new StoreListener() {

                @Override
                public void store(StoreEvent event) {
                    // Only an event marked complete records its count. A later complete event
                    // overwrites the value stored by an earlier one.
                    if (event.isComplete()) {
                        total.setValue(event.getCount());
                    }
                }
            };

            FindSCU findSCU = new FindSCU(local, remote);
            StoreSCP storeSCP = new StoreSCP(server);
            MoveSCU moveSCU = new MoveSCU(local, remote);

            AttributeSet attributes = new AttributeSet.Builder().addReturnTags(DaoPatient.KEYS)
                    .addMatchingTag(Tag.PatientID, "0011126850").setLevel(Level.Patient);

            // The listener is registered before the receiver starts, so no store event can arrive
            // before it is in place.
            storeSCP.addStoreListener(listener);

            List<Attributes> results = findSCU.find(attributes);
            List<Patient> patients = daoPatient.load(results);

            // When the find returns no patient, the receiver is never started and the step returns
            // false.
            if (patients.size() > 0) {
                String uid = patients.get(0).getUid();
                // The second query matches the PatientID tag against the uid of the first loaded
                // patient. It sets no return tags.
                attributes = new AttributeSet.Builder().addMatchingTag(Tag.PatientID, uid).setLevel(Level.Patient);
                // The receiver is started before the move is requested and stopped after it, since
                // the peer pushes images to the receiver while the move runs, also when the move
                // throws.
                storeSCP.start();
                try {
                    success = moveSCU.move(attributes, local);
                } finally {
                    storeSCP.stop();
                }
            }

            return success;
        } catch (IOException | DcmException e) {
            return false;
        }

    }

    /**
     * Checks the peer's entity lookups for consistency. It finds all patients, looks up each level
     * again by uid, climbs the parent links, uses the findBy parent lookups, and runs name, birth
     * date, accession number and study date searches. Each search must return the entity it
     * started from.
     */
    protected boolean testDcmEntities() {

        try {
            Target local = targets.get(0);
            Target remote = targets.get(1);

            DaoPatient daoPatient = new DaoPatient(local, remote);
            DaoStudy daoStudy = new DaoStudy(local, remote);
            DaoSeries daoSeries = new DaoSeries(local, remote);
            DaoImage daoImage = new DaoImage(local, remote);

            // The range starts inverted, at now and at the epoch, so the first non-null birth date
            // narrows both ends. For example, birth dates of 1970 and 1985 leave from at 1970 and
            // to at 1985.
            Date from = new Date();
            Date to = new Date(0l);

            List<Patient> patients = daoPatient.findByName("*");

            for (Patient p : patients) {
                Date date = p.getBirthdate();
                if (date == null) {
                    continue;
                }
                if (date.getTime() < from.getTime()) {
                    from = date;
                }
                if (date.getTime() > to.getTime()) {
                    to = date;
                }
            }

            int count = patients.size();

            // An empty peer fails here before the range search runs.
            if (count == 0) {
                return false;
            }

            patients = daoPatient.findByBirthDate(from, to);

            // The range search over the widest birth dates must return exactly as many patients as
            // the wildcard name search.
            if (count != patients.size()) {
                return false;
            }

            // An empty child list at any of these levels throws IndexOutOfBoundsException. This
            // method catches only DcmException, so that exception leaves the method.
            Patient patient = patients.get(0);
            Study study = patient.getStudies().get(0);
            Series series = study.getSeries().get(0);
            Image image = series.getImages().get(0);

            // Each level is looked up again by its uid, and the result must compare equal through
            // isEqual to the object found first.
            Image imageOther = daoImage.find(image.getUid());

            if (!image.isEqual(imageOther)) {
                return false;
            }

            Series seriesOther = daoSeries.find(series.getUid());

            if (!series.isEqual(seriesOther)) {
                return false;
            }

            Study studyOther = daoStudy.find(study.getUid());

            if (!study.isEqual(studyOther)) {
                return false;
            }

            Patient patientOther = daoPatient.find(patient.getUid());

            if (!patient.isEqual(patientOther)) {
                return false;
            }

            // The parent links are followed upward from the objects that were looked up again, and
            // each parent must equal the original chain.
            seriesOther = imageOther.getSeries();

            if (!series.isEqual(seriesOther)) {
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

            seriesOther = daoSeries.findByImage(image);

            if (!series.isEqual(seriesOther)) {
                return false;
            }

            studyOther = daoStudy.findBySeries(series);

            if (!study.isEqual(studyOther)) {
                return false;
            }

            patientOther = daoPatient.findByStudy(study);

            if (!patient.isEqual(patientOther)) {
                return false;
            }

            // Setting from and to to the same date turns the range into a single-day match.
            from = patient.getBirthdate();
            to = from;

            patients = daoPatient.findByName(patient.getName());

            if (!patients.contains(patient)) {
                return false;
            }

            patients = daoPatient.findByBirthDate(from, to);

            if (!patients.contains(patient)) {
                return false;
            }

            from = patient.getBirthdate();
            to = from;

            List<Study> studies = daoStudy.findByName(patient.getName());

            if (!studies.contains(study)) {
                return false;
            }

            studies = daoStudy.findByBirthDate(from, to);

            if (!studies.contains(study)) {
                return false;
            }

            from = study.getDate();
            to = from;

            studies = daoStudy.findByAccessionNumber(study.getAccessionNumber());

            if (!studies.contains(study)) {
                return false;
            }

            studies = daoStudy.findByStudyDate(from, to);

            if (!studies.contains(study)) {
                return false;
            }

            return true;

        } catch (DcmException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Takes the first two patients from an unfiltered search on the peer. Each key derived from
     * them (patient uid, name, birth date, study uid, accession number, study date, series uid,
     * image uid) is searched at the patient level, the study level, or both. Each result must
     * contain the matching entity.
     */
    protected boolean testDcmSearch() {
        boolean test = true;

        try {
            Target local = this.targets.get(0);
            Target remote = this.targets.get(1);
            DcmManager dcm = new DcmManager();

            Query query = new Query();
            List<Patient> patients = dcm.searchForPatients(query, local, remote);
            Patient patient = patients.get(0);
            // Needs at least two patients, the first having a study, series and image and the
            // second having a study; otherwise the step fails.
            Patient patientOther = patients.get(1);
            Study study = patient.getStudies().get(0);
            Study studyOther = patientOther.getStudies().get(0);
            Series series = study.getSeries().get(0);
            Image image = series.getImages().get(0);

            String patient_uid = patient.getUid();
            String patient_name = patient.getName();
            Date birthdate = patient.getBirthdate();
            Date birthdate_other = patientOther.getBirthdate();
            String study_uid = study.getUid();
            String accession_number = study.getAccessionNumber();
            Date date = study.getDate();
            Date date_other = studyOther.getDate();
            String series_uid = series.getUid();
            String image_uid = image.getUid();

            query = new Query(Key.PATIENT_UID, patient_uid);
            List<Study> studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            query = new Query(Key.PATIENT_NAME, patient_name);
            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            query = new Query(Key.PATIENT_BIRTHDATE, birthdate);
            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            // From takes the earlier of the two birth dates and to takes the other one. The ==
            // check compares references to tell which object was chosen; for example, 1980 and
            // 1975 give the range 1975 to 1980.
            Date from = (birthdate.getTime() < birthdate_other.getTime()) ? birthdate : birthdate_other;
            Date to = (from == birthdate) ? birthdate_other : birthdate;
            // A range query is run at both levels and must return both patients, and then both of
            // their first studies.
            query = new Query(Key.PATIENT_BIRTHDATE, from, to);

            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient) || !patients.contains(patientOther)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study) || !studies.contains(studyOther)) {
                return false;
            }

            query = new Query(Key.STUDY_UID, study_uid);
            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            query = new Query(Key.ACCESSION_NUMBER, accession_number);
            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            // Study dates are ordered the same way. When both times are equal, from is the other
            // study's date and to is this one's.
            from = (date.getTime() < date_other.getTime()) ? date : date_other;
            to = (from == date) ? date_other : date;
            query = new Query(Key.STUDY_DATE, from, to);

            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient) || !patients.contains(patientOther)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study) || !studies.contains(studyOther)) {
                return false;
            }

            query = new Query(Key.SERIES_UID, series_uid);
            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            if (!studies.contains(study)) {
                return false;
            }

            query = new Query(Key.IMAGE_UID, image_uid);
            patients = dcm.searchForPatients(query, local, remote);

            if (!patients.contains(patient)) {
                return false;
            }

            studies = dcm.searchForStudies(query, local, remote);

            // The flag is still true at this point, so reaching this branch returns true.
            if (studies.contains(study)) {
                return test;
            }

            return false;
        } catch (DcmException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Takes the fourth patient from an unfiltered search, so the peer must hold at least four
     * patients. It counts images by walking the loaded tree and compares that count with
     * countImages at the patient, study, series and image levels.
     */
    protected boolean testDcmCount() {
        boolean test = true;

        try {
            Target local = this.targets.get(0);
            Target remote = this.targets.get(1);
            DcmManager dcm = new DcmManager();

            Query query = new Query();
            List<Patient> patients = dcm.searchForPatients(query, local, remote);
            Patient patient = patients.get(3);
            List<Study> studies = patient.getStudies();
            Study study = studies.get(0);
            List<Series> series = study.getSeries();
            Series series_ = series.get(0);
            List<Image> images = series_.getImages();
            Image image = images.get(0);

            Integer count = 0;
            // Counts every image under every study of the patient. For example, two studies with
            // one series of three images each give 6, which must equal the peer's patient-level
            // count.
            for (Study st : studies) {
                for (Series se : st.getSeries()) {
                    for (Image im : se.getImages()) {
                        count++;
                    }
                }
            }

            if (!count.equals(dcm.countImages(patient, local, remote))) {
                return false;
            }

            count = 0;
            // This count covers only the first study's series, to match the study-level count.
            for (Series se : series) {
                for (Image im : se.getImages()) {
                    count++;
                }
            }

            if (!count.equals(dcm.countImages(study, local, remote))) {
                return false;
            }

            count = 0;
            for (Image im : images) {
                count++;
            }

            if (!count.equals(dcm.countImages(series_, local, remote))) {
                return false;
            }

            // A single image is expected to count as exactly one.
            count = 1;

            if (count.equals(dcm.countImages(image, local, remote))) {
                return test;
            }

            return false;
        } catch (DcmException | IndexOutOfBoundsException e) {
            return false;
        }
    }
}
