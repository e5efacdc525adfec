package ch.insel.pacsol.service.dcm.dao;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.entity.RemoteStudy;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.net.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

/**
 * Class {@link DaoStudy} represents a study data access object of the DICOM server.
 * 
 */
public class DaoStudy extends Dao<Study> {

    // DICOM TAGS
    public static final int UID = 0x0020000D;
    public static final int ACC_NUM = 0x00080050;
    public static final int DESCRIPTION = 0x00081030;
    public static final int DATE = 0x00080020;
    /**
     * Same tag as the patient count, read here per study as number of study related instances.
     */
    public static final int COUNT = 0x00201208;
    public static final List KEYS;
    static {
        // Study keys followed by all patient keys, so one study query returns enough to build the
        // owning patient as well.
        List t = new ArrayList(Arrays.asList(UID, ACC_NUM, DESCRIPTION, DATE));
        // DaoPatient must be initialised first; its static block runs when KEYS is read here.
        t.addAll(DaoPatient.KEYS);
        KEYS = Collections.unmodifiableList(t);
    }

    public DaoStudy(Target local, Target remote) {
        super(local, remote);
    }

    /**
     * Returns a study entity object from its unique identifier.
     * 
     * @param uid
     *            of the study
     * @return study
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Study find(String uid) throws DcmException {
        Study study = null;

        List<Study> studies = findAll(uid);

        if (!studies.isEmpty()) {
            study = studies.get(0);
        }

        return study;
    }
    
    /**
     * Returns study entity objects from their unique identifier.
     * 
     * @param uid
     *            of the study
     * @return studies
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Study> findAll(String uid) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(UID, uid).setLevel(Level.Study));
        return load(objects);
    }

    /**
     * Finds study entity objects from their patient entity.
     * 
     * @param patient
     *            entity
     * @return studies
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Study> findByPatient(Patient patient) throws DcmException {
        String pid = patient.getUid();
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoPatient.UID, pid).setLevel(Level.Study));
        List<Study> studies = load(objects);
        // Replaces the patient's study list and points each study back to the same patient object.
        patient.setStudies(studies);
        for (Study study : studies) {
            study.setPatient(patient);
        }
        return studies;
    }
    
    /**
     * Returns a study entity object from its series entity.
     * 
     * @param series entity
     * @return study
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Study findBySeries(Series series) throws DcmException {
        Study study = null;
        String uid = series.getUid();
        // Queried at series level by series UID; the study fields come back on the series
        // response, and only the first is used.
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoSeries.UID, uid).setLevel(Level.Series));
        List<Study> studies = load(objects);
        if (!studies.isEmpty()) {
            study = studies.get(0);
            series.setStudy(study);
        }
        return study;
    }

    /**
     * Finds all studies matching the given name.
     * 
     * @param name
     *            of the patient
     * @return studies
     * @throws DcmException
     */
    public List<Study> findByName(String name) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoPatient.NAME, name).setLevel(Level.Study));
        // Uses loadAll, not load, so studies keep server order, duplicates are kept and each gets
        // its patient attached.
        return loadAll(objects);
    }

    /**
     * Finds all studies matching the given birth date.
     * 
     * @param from
     *            date
     * @param to
     *            date
     * @return studies
     * @throws DcmException
     */
    public List<Study> findByBirthDate(Date from, Date to) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoPatient.BIRTHDATE, from, to).setLevel(Level.Study));
        return loadAll(objects);
    }

    /**
     * Finds studies matching the given accession number.
     * 
     * @param number
     *            of the study
     * @return studies
     * @throws DcmException
     */
    public List<Study> findByAccessionNumber(String number) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(ACC_NUM, number).setLevel(Level.Study));
        return loadAll(objects);
    }

    /**
     * Find studies within a given study date frame.
     * 
     * @param from
     *            date
     * @param to
     *            date
     * @return studies
     * @throws DcmException
     */
    public List<Study> findByStudyDate(Date from, Date to) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DATE, from, to).setLevel(Level.Study));
        return loadAll(objects);
    }

    /**
     * Loads all entries into studies with their shared patients and returns the resulting study list.
     * 
     * @param attributes
     * 
     * @return list
     */
    public List<Study> loadAll(List<Attributes> attributes) {
        // Patients are keyed by patient ID so studies of the same patient share one Patient
        // instance, for example three rows for one ID give three studies and one patient.
        Map<String, Patient> patients = new HashMap<>();
        List<Study> studies = new ArrayList<>();

        // Reuses this DAO's targets so patients built here point at the same local and remote
        // ends.
        DaoPatient daoPatient = new DaoPatient(local, remote);
        
        for (Attributes attribute : attributes) {
            Patient patient = daoPatient.load(attribute);
            Study study = load(attribute);
            
            String uid = patient.getUid();
            // A study whose patient ID is absent has a null key; HashMap allows it, so all such
            // studies share one patient.
            if (patients.containsKey(uid)) {
                patient = patients.get(uid);
            } else {
                patients.put(uid, patient);
            }
            study.setPatient(patient);
            studies.add(study);
        }

        return studies;
    }

    @Override
    public Study load(Attributes attributes) {
        // Only study fields are set here; the patient is attached by the caller or by loadAll.
        Study study = new RemoteStudy(local, remote);
        study.setUid(attributes.getString(UID));
        study.setAccessionNumber(attributes.getString(ACC_NUM));
        study.setStudyDescription(attributes.getString(DESCRIPTION));
        study.setDate(attributes.getDate(DATE));
        return study;
    }
    
    @Override
    public Integer count(Study study) {
        Integer count = 0;
        
        // Number of instances of the study.
        String uid = study.getUid();
        try {
            List<Attributes> objects = find(new AttributeSet.Builder().addReturnTag(COUNT)
                    .addMatchingTag(UID, uid).setLevel(Level.Study));
            // Only the first response is read; a missing count gives 0 and a failed query also
            // gives 0.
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
