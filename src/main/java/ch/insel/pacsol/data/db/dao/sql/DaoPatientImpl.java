/*
 * Stores and queries patients in the patient table. Birth dates are kept as epoch milliseconds:
 * save writes Date.getTime() and load rebuilds a Date from the long. Each list finder runs one
 * query and then calls load repeatedly until it returns null, collecting the rows in the order the
 * database gives them.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.dao.DaoPatient;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.entity.LocalPatient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoPatientImpl extends AbstractDbDao implements DaoPatient {

	/**
	 * FIND_STUDY_DATE and FIND_BY_STUDY test the study table with EXISTS rather than a join, so a
	 * patient with several matching studies still appears only once.
	 */
	public static final String 
		COLUMNS = "uid,path,name,birthdate",
		MERGE = "MERGE INTO patient("+COLUMNS+") KEY(uid) VALUES(?,?,?,?)",
		DELETE = "DELETE FROM patient WHERE uid=?",
		FIND = "SELECT "+COLUMNS+" FROM patient WHERE uid=?",
		FIND_ID = "SELECT "+COLUMNS+" FROM patient WHERE uid LIKE ?",
		FIND_NAME = "SELECT "+COLUMNS+" FROM patient WHERE name LIKE ?",
		FIND_BIRTH_DATE = "SELECT "+COLUMNS+" FROM patient WHERE birthdate BETWEEN ? AND ?",
		FIND_STUDY_DATE = "SELECT "+COLUMNS+" FROM patient p"
							+ " WHERE EXISTS(SELECT * FROM study st"
							+ " WHERE p.uid = st.patient_uid"
							+ " AND st.date BETWEEN ? AND ?)",
		FIND_BY_STUDY = "SELECT "+COLUMNS+" FROM patient p"
				+ " WHERE EXISTS(SELECT * FROM study st"
				+ " WHERE p.uid = st.patient_uid"
				+ " AND st.uid=?)";
	
	public DaoPatientImpl(Connection connection){
		super(connection);
	}
	
	public Class getDomain(){
		return Patient.class;
	}

	@Override
	public boolean exists(Patient p) throws DbException {
		return query(p);
	}

	@Override
	public void save(Patient p) throws DbException {
		// The birthdate must be non-null, since getTime() is called on it. Its millisecond value
		// goes in as a string parameter for the BIGINT column.
		execute(MERGE,
				p.getUid(), p.getPath(),
				p.getName(), String.valueOf(p.getBirthdate().getTime()));
	}

	@Override
	public void delete(Patient p) throws DbException {
		execute(DELETE, p.getUid());
	}

	@Override
	public Patient find(String uid) throws DbException {
		ResultSet rs = query(FIND,uid);
		return load(rs);
	}
	
	@Override
	public List<Patient> findById(String id) throws DbException {
		// A * wildcard becomes SQL %, so "12*" matches every uid that starts with 12. Without *,
		// the id matches only exactly, except that LIKE still treats any _ or % in it as a
		// wildcard.
		ResultSet rs = query(FIND_ID, id.replace('*', '%'));
		List<Patient> patients = new ArrayList<Patient>();
		Patient patient;
		// load returns null once the cursor is exhausted, so the loop stops there, and a query
		// with no matches yields an empty list.
		while( (patient = load(rs)) != null) {
			patients.add(patient);
		}
		return patients;
	}
	
	@Override
	public List<Patient> findByName(String name) throws DbException {
		// Applies the same * to % mapping to the name column; for example, "*ller" finds names
		// ending in ller.
		ResultSet rs = query(FIND_NAME, name.replace('*', '%'));
		List<Patient> patients = new ArrayList<Patient>();
		Patient patient;
		while( (patient = load(rs)) != null) {
			patients.add(patient);
		}
		return patients;
	}

	@Override
	public List<Patient> findByBirthDate(Date from, Date to) throws DbException {
		// BETWEEN includes both ends of the range; DbHelper turns the Date bounds into parameters.
		ResultSet rs = query(FIND_BIRTH_DATE, from, to);
		List<Patient> patients = new ArrayList<Patient>();
		Patient patient;
		while( (patient = load(rs)) != null) {
			patients.add(patient);
		}
		return patients;
	}

	@Override
	public List<Patient> findByStudyDate(Date from, Date to) throws DbException {
		// Returns patients that have at least one study whose date falls within the inclusive
		// range.
		ResultSet rs = query(FIND_STUDY_DATE, from, to);
		List<Patient> patients = new ArrayList<Patient>();
		Patient patient;
		while( (patient = load(rs)) != null) {
			patients.add(patient);
		}
		return patients;
	}
	
	/**
	 * Reads the next row and returns null when none is left, which ends the finder loops. A NULL
	 * birthdate column reads as 0 through getLong, giving a Date at the epoch.
	 */
	public static Patient load(ResultSet rs) throws DbException {
		Patient p = null;
		try {
			if(rs.next()){
				p = new LocalPatient();
				p.setUid(rs.getString(1));
				p.setPath(rs.getString(2));
				p.setName(rs.getString(3));
				p.setBirthdate(new Date(rs.getLong(4)));
			}
		} catch (SQLException e) {
			throw new DbException("insert failed", e);
		}
		return p;
	}
	
}
