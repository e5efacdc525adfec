package ch.insel.pacsol.service.dcm.dao;

import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.entity.RemotePatient;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.net.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Class {@link DaoPatient} represents a patient data access object of the DICOM server.
 * 
 */
public class DaoPatient extends Dao<Patient> {

    // DICOM TAGS
    public static final int UID = 0x00100020;
    public static final int NAME = 0x00100010;
    public static final int BIRTHDATE = 0x00100030;
    /**
     * Number of study related instances, used by count to sum over a patient's studies.
     */
    public static final int COUNT = 0x00201208;
    public static final List KEYS;
    static {
        // These keys are also appended to the study query keys, so study results carry patient
        // fields too.
        List t = new ArrayList(Arrays.asList(UID, NAME, BIRTHDATE));
        KEYS = Collections.unmodifiableList(t);
    }

    public DaoPatient(Target local, Target remote) {
        super(local, remote);
    }

    /**
     * Returns a patient entity object from its unique identifier.
     * 
     * @param uid
     *            of the patient
     * @return patient
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Patient find(String uid) throws DcmException {
        Patient patient = null;

        // Returns null when nothing matches; with several matches the first after deduplication
        // wins.
        List<Patient> patients = findById(uid);

        if (!patients.isEmpty()) {
            patient = patients.get(0);
        }

        return patient;
    }

    /**
     * Returns patient entity objects from their unique identifier.
     * 
     * @param id
     *            of the patient
     * @return patients
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Patient> findById(String id) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(UID, id).setLevel(Level.Patient));
        return load(objects);
    }

    /**
     * Returns the patient belonging to a study loaded from the server.
     * 
     * @param study
     *            of the patient
     * @return patient
     * @throws DcmException
     *             if the query cannot be performed
     */
    public Patient findByStudy(Study study) throws DcmException {
        Patient patient = null;

        String uid = study.getUid();
        // Queried at study level by study UID, reading the patient fields the study response
        // carries; only the first result is linked to the study.
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(DaoStudy.UID, uid).setLevel(Level.Study));
        List<Patient> patients = load(objects);
        if (!patients.isEmpty()) {
            patient = patients.get(0);
            study.setPatient(patient);
        }

        return patient;
    }

    /**
     * Find patient entries matching the given name.
     * 
     * @param name
     *            of the patient
     * @return patients
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Patient> findByName(String name) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(NAME, name).setLevel(Level.Patient));
        return load(objects);
    }

    /**
     * Find patient entries matching the given birth date.
     * 
     * @param from
     *            date
     * @param to
     *            date
     * @return patients
     * @throws DcmException
     *             if the query cannot be performed
     */
    public List<Patient> findByBirthDate(Date from, Date to) throws DcmException {
        List<Attributes> objects = find(new AttributeSet.Builder().addReturnTags(KEYS)
                .addMatchingTag(BIRTHDATE, from, to).setLevel(Level.Patient));
        return load(objects);
    }
    
    @Override
    public Patient load(Attributes attributes) {
        Patient patient = new RemotePatient(local, remote);
        patient.setUid(attributes.getString(UID));
        patient.setName(attributes.getString(NAME));
        // Birth date is read as a Date; a missing or unparsable value gives whatever the library
        // returns for it, typically null.
        patient.setBirthdate(attributes.getDate(BIRTHDATE));
        return patient;
    }
    
    @Override
    public Integer count(Patient patient) {
        // Sums the count over every study of this patient, for example 3 studies with 10, 5 and 0
        // instances give 15.
        Integer count = 0;
        
        // Sum the number of instances of all studies of a patient.
        String uid = patient.getUid();
        try {
            List<Attributes> objects = find(new AttributeSet.Builder().addReturnTag(COUNT)
                    .addMatchingTag(UID, uid).setLevel(Level.Study));
            for (Attributes object : objects) {
                // A study without the count attribute adds 0 instead of failing.
                count += object.getInt(COUNT, 0);
            }
        } catch (DcmException e) {
            // ignore
        }
        
        return count;
    }

}
