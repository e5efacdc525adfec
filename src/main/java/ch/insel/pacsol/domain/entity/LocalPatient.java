/*
 * A patient stored by this application. Its studies are loaded from the study table by patient_uid
 * on first access.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.data.db.dao.sql.DaoStudyImpl;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;

import java.sql.ResultSet;
import java.util.List;

public class LocalPatient extends Patient {

	public LocalPatient() {
	}

	@Override
	public List<Study> getStudies() {
		// Loading is triggered by an empty list, so a patient with no studies queries again on
		// every call. A DbException leaves the list as it is.
		if (studies.isEmpty()) {
			try {
				ResultSet rs = DbHelper.query("SELECT uid,path,accession_number,study_description,date,patient_uid FROM study" + " WHERE patient_uid=?", uid);
				Study study;
				// load is called until it returns null, and each study is linked back to this
				// patient.
				while ((study = DaoStudyImpl.load(rs)) != null) {
					studies.add(study);
					study.setPatient(this);
				}
			} catch (DbException e) {
			}
		}
		return studies;
	}
}
