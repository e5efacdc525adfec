/*
 * Facade for DICOM lookups and retrievals against a pair of local and remote targets. Each call
 * builds a fresh DAO or MoveSCU for the given targets, so no state is kept between calls. The two
 * search methods dispatch on the query key. Keys that name a single UID go through the
 * single-entity getters and are passed to Dicom flatten helpers. Name, birth date, accession
 * number and study date go through study-level DaoStudy queries. Keys the switch does not handle
 * give an empty list.
 */
package ch.insel.pacsol.service.dcm;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Level;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.service.dcm.dao.Dao;
import ch.insel.pacsol.service.dcm.dao.DaoImage;
import ch.insel.pacsol.service.dcm.dao.DaoPatient;
import ch.insel.pacsol.service.dcm.dao.DaoSeries;
import ch.insel.pacsol.service.dcm.dao.DaoStudy;
import ch.insel.pacsol.service.dcm.net.AttributeSet;
import ch.insel.pacsol.service.dcm.net.MoveSCU;
import ch.insel.pacsol.util.Dicom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DcmManager {

    /**
     * Each single-entity getter passes the UID to find on a new DAO of its level, built from the
     * same local and remote targets.
     */
    public Patient getPatient(String uid, Target local, Target remote) throws DcmException {
        DaoPatient dao = new DaoPatient(local, remote);
        return dao.find(uid);
    }

    public Study getStudy(String uid, Target local, Target remote) throws DcmException {
        DaoStudy dao = new DaoStudy(local, remote);
        return dao.find(uid);
    }

    public Series getSeries(String uid, Target local, Target remote) throws DcmException {
        DaoSeries dao = new DaoSeries(local, remote);
        return dao.find(uid);
    }

    public Image getImage(String uid, Target local, Target remote) throws DcmException {
        DaoImage dao = new DaoImage(local, remote);
        return dao.find(uid);
    }

    /**
     * Looks patients up with DaoPatient.findById; searchForPatients and searchForStudies also use
     * this for the PATIENT_UID key.
     */
    public List<Patient> getPatients(String id, Target local, Target remote) throws DcmException {
        DaoPatient dao = new DaoPatient(local, remote);
        return dao.findById(id);
    }

    public List<Study> getStudies(String id, Target local, Target remote) throws DcmException {
        DaoStudy dao = new DaoStudy(local, remote);
        return dao.findAll(id);
    }

    /**
     * The term feeds the UID, name and accession number keys, while from and to feed only the two
     * date keys. Example: key SERIES_UID with a series UID as the term fetches that one series,
     * and Dicom.flattenPatients turns it into the returned list.
     */
    public List<Patient> searchForPatients(Query query, Target local, Target remote) throws DcmException {
        String term = query.getTerm();
        Date from = query.getDateFrom();
        Date to = query.getDateTo();

        // Starting from an empty list means the default branch returns an empty list rather than
        // null.
        List<Patient> list = new ArrayList<>();

        // Created before the switch, so it is built even for the UID branches that never use it.
        DaoStudy daoStudy = new DaoStudy(local, remote);

        switch (query.getKey()) {
            case PATIENT_UID:
                list = getPatients(term, local, remote);
                break;
            case PATIENT_NAME:
                list = Dicom.flattenPatients(daoStudy.findByName(term));
                break;
            case PATIENT_BIRTHDATE:
                list = Dicom.flattenPatients(daoStudy.findByBirthDate(from, to));
                break;
            case STUDY_UID:
                list = Dicom.flattenPatients(getStudy(term, local, remote));
                break;
            case ACCESSION_NUMBER:
                list = Dicom.flattenPatients(daoStudy.findByAccessionNumber(term));
                break;
            case STUDY_DATE:
                list = Dicom.flattenPatients(daoStudy.findByStudyDate(from, to));
                break;
            case SERIES_UID:
                list = Dicom.flattenPatients(getSeries(term, local, remote));
                break;
            case IMAGE_UID:
                list = Dicom.flattenPatients(getImage(term, local, remote));
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Mirrors searchForPatients with the same key set. Here DaoStudy results are returned as they
     * are, and only the UID branches pass through Dicom.flattenStudies.
     */
    public List<Study> searchForStudies(Query query, Target local, Target remote) throws DcmException {
        String term = query.getTerm();
        Date from = query.getDateFrom();
        Date to = query.getDateTo();

        List<Study> list = new ArrayList<>();

        DaoStudy daoStudy = new DaoStudy(local, remote);

        switch (query.getKey()) {
            case PATIENT_UID:
                list = Dicom.flattenStudies(getPatients(term, local, remote));
                break;
            case PATIENT_NAME:
                list = daoStudy.findByName(term);
                break;
            case PATIENT_BIRTHDATE:
                list = daoStudy.findByBirthDate(from, to);
                break;
            case STUDY_UID:
                list = Dicom.flattenStudies(getStudy(term, local, remote));
                break;
            case ACCESSION_NUMBER:
                list = daoStudy.findByAccessionNumber(term);
                break;
            case STUDY_DATE:
                list = daoStudy.findByStudyDate(from, to);
                break;
            case SERIES_UID:
                list = Dicom.flattenStudies(getSeries(term, local, remote));
                break;
            case IMAGE_UID:
                list = Dicom.flattenStudies(getImage(term, local, remote));
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Picks the DAO whose level matches the entity's type and delegates counting to it. An entity
     * of any other type returns 0 without a query.
     */
    public Integer countImages(DicomEntity entity, Target local, Target remote) throws DcmException {
        Dao dao;
        if (entity instanceof Patient) {
            dao = new DaoPatient(local, remote);
        }
        else if (entity instanceof Study) {
            dao = new DaoStudy(local, remote);
        }
        else if (entity instanceof Series) {
            dao = new DaoSeries(local, remote);
        }
        else if (entity instanceof Image) {
            dao = new DaoImage(local, remote);
        }
        else {
            return 0;
        }
        return dao.count(entity);
    }

    /**
     * Matches on the entity's UID tag at its level and passes that with local as the destination
     * argument to MoveSCU.move, returning its result. An entity outside the four types is sent
     * with tag 0 at Patient level.
     */
    public Boolean get(DicomEntity entity, Target local, Target remote) throws DcmException {
        Integer tag = DcmHelper.getUidTag(entity);
        String uid = entity.getUid();
        Level level = DcmHelper.getLevel(entity);

        MoveSCU moveSCU = new MoveSCU(local, remote);
        AttributeSet attributes = new AttributeSet.Builder()
                .addMatchingTag(tag, uid).setLevel(level);

        return moveSCU.move(attributes, local);
    }
}
