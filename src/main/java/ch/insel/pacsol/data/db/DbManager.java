/*
 * Adds to the DAO-backed manager the operations the application needs: idempotent insertion of a
 * whole DICOM hierarchy, uid lookups and query dispatch. Inserts always start from the patient, so
 * storing any image, series or study also brings in every sibling and ancestor already attached to
 * that patient object. Searches read the query's key and pick a DAO finder or a uid lookup,
 * turning the results into patient or study lists through Dicom helpers. All methods use the DAOs,
 * so openConnection must have been called first.
 */
package ch.insel.pacsol.data.db;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.util.Dicom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbManager extends AbstractDbManager {

    /**
     * Each row is saved only when its DAO reports no row with that uid yet, so importing the same
     * file twice adds nothing. Rows already present are left as they are, not updated. Parents are
     * saved before their children.
     */
    public void insert(Patient patient) throws DbException {
        if (!daoPatient.exists(patient)) {
            daoPatient.save(patient);
        }
        for (Study study : patient.getStudies()) {
            if (!daoStudy.exists(study)) {
                daoStudy.save(study);
            }
            for (Series series : study.getSeries()) {
                if (!daoSeries.exists(series)) {
                    daoSeries.save(series);
                }
                for (Image image : series.getImages()) {
                    if (!daoImage.exists(image)) {
                        daoImage.save(image);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the owning patient, so the same existence-checked walk covers the whole tree.
     */
    public void insert(Study study) throws DbException {
        insert(study.getPatient());
    }

    public void insert(Series series) throws DbException {
        insert(series.getStudy().getPatient());
    }

    public void insert(Image image) throws DbException {
        insert(image.getSeries().getStudy().getPatient());
    }

    /**
     * Targets stand outside the patient hierarchy, so they are checked and saved on their own.
     */
    public void insert(Target target) throws DbException {
        if (!daoTarget.exists(target)) {
            daoTarget.save(target);
        }
    }

    public Patient getPatient(String uid) throws DbException {
        return daoPatient.find(uid);
    }

    public Patient getPatient(Patient patient) throws DbException {
        return getPatient(patient.getUid());
    }

    public Study getStudy(String uid) throws DbException {
        return daoStudy.find(uid);
    }

    public Study getStudy(Study study) throws DbException {
        return getStudy(study.getUid());
    }

    public Series getSeries(String uid) throws DbException {
        return daoSeries.find(uid);
    }

    public Series getSeries(Series series) throws DbException {
        return getSeries(series.getUid());
    }

    public Image getImage(String uid) throws DbException {
        return daoImage.find(uid);
    }

    public Image getImage(Image image) throws DbException {
        return getImage(image.getUid());
    }

    public Target getTarget(String uid) throws DbException {
        return daoTarget.find(uid);
    }

    public Target getTarget(Target target) throws DbException {
        return getTarget(target.getUid());
    }

    public List<Target> listTargets() throws DbException {
        return daoTarget.list();
    }

    /**
     * The query key must not be null, since switching on a null enum throws NullPointerException.
     * Keys without a case return the empty list created above. Range keys use the from and to
     * dates; the others use the term.
     */
    public List<Patient> searchForPatients(Query query) throws DbException {
        String term = query.getTerm();
        Date from = query.getDateFrom();
        Date to = query.getDateTo();
        List<Patient> list = new ArrayList<>();
        switch (query.getKey()) {
            case PATIENT_UID:
                list = daoPatient.findById(term);
                break;
            case PATIENT_NAME:
                list = daoPatient.findByName(term);
                break;
            case PATIENT_BIRTHDATE:
                list = daoPatient.findByBirthDate(from, to);
                break;
            case STUDY_UID:
                // Uid lookups return a single object rather than a list, so the entity found is
                // handed to Dicom.flattenPatients to produce the list.
                list = Dicom.flattenPatients(getStudy(term));
                break;
            case ACCESSION_NUMBER:
                list = Dicom.flattenPatients(daoStudy.findByAccessionNumber(term));
                break;
            case STUDY_DATE:
                list = daoPatient.findByStudyDate(from, to);
                break;
            case SERIES_UID:
                list = Dicom.flattenPatients(getSeries(term));
                break;
            case IMAGE_UID:
                list = Dicom.flattenPatients(getImage(term));
                break;
        }
        return list;
    }

    /**
     * Works like searchForPatients but yields studies. Only STUDY_DATE is answered directly by a
     * study finder that returns a list; all other keys go through Dicom.flattenStudies.
     */
    public List<Study> searchForStudies(Query query) throws DbException {
        String term = query.getTerm();
        Date from = query.getDateFrom();
        Date to = query.getDateTo();
        List<Study> list = new ArrayList<>();
        switch (query.getKey()) {
            case PATIENT_UID:
                list = Dicom.flattenStudies(daoPatient.findById(term));
                break;
            case PATIENT_NAME:
                list = Dicom.flattenStudies(daoPatient.findByName(term));
                break;
            case PATIENT_BIRTHDATE:
                list = Dicom.flattenStudies(daoPatient.findByBirthDate(from, to));
                break;
            case STUDY_UID:
                list = Dicom.flattenStudies(getStudy(term));
                break;
            case ACCESSION_NUMBER:
                list = Dicom.flattenStudies(daoStudy.findByAccessionNumber(term));
                break;
            case STUDY_DATE:
                list = daoStudy.findByStudyDate(from, to);
                break;
            case SERIES_UID:
                list = Dicom.flattenStudies(getSeries(term));
                break;
            case IMAGE_UID:
                list = Dicom.flattenStudies(getImage(term));
                break;
        }
        return list;
    }

}
