/*
 * A study stored by this application. Its patient and its series are each loaded from the database
 * on first access. Every loaded series is linked back to this study.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.data.db.dao.sql.DaoPatientImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoSeriesImpl;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.sql.ResultSet;
import java.util.List;

public class LocalStudy extends Study {

	public LocalStudy() {
	}

	@Override
	public Patient getPatient() {
		if (patient == null) {
			try {
				// Finds the patient whose uid matches the patient_uid of the study row with this
				// uid. After a DbException, patient stays null and the next call retries.
				ResultSet rs = DbHelper.query("SELECT uid,path,name,birthdate FROM patient p" + " WHERE EXISTS(SELECT * FROM study st WHERE p.uid = st.patient_uid AND st.uid=?)", uid);
				patient = DaoPatientImpl.load(rs);
			} catch (DbException e) {
			}
		}
		return patient;
	}

	@Override
	public List<Series> getSeries() {
		if (series.isEmpty()) {
			try {
				// Series arrive ordered by series_number. Loading is triggered by an empty list,
				// so a study without series queries again on each call.
				ResultSet rs = DbHelper.query("SELECT uid,path,series_number,series_description,study_uid FROM series" + " WHERE study_uid=?" + "ORDER BY series_number", uid);
				Series seriesItem;
				while ((seriesItem = DaoSeriesImpl.load(rs)) != null) {
					series.add(seriesItem);
					// Linking each series back here means its getStudy returns this object without
					// a query.
					seriesItem.setStudy(this);
				}
			} catch (DbException e) {
			}
		}
		return series;
	}
}
