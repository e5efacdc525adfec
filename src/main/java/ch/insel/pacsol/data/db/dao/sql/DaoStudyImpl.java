/*
 * Persists studies in the study table, with their patient link and a date stored as epoch
 * milliseconds. save upserts by uid. find and findByAccessionNumber return at most one study,
 * while findByStudyDate collects every match by calling load until it returns null.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.dao.DaoStudy;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.entity.LocalStudy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoStudyImpl extends AbstractDbDao implements DaoStudy {
	
	/**
	 * FIND_BY_SERIES tests the series table with EXISTS, so the study owning a given series uid
	 * comes back once.
	 */
	public static final String 
		COLUMNS = "uid,path,accession_number,study_description,date,patient_uid",
		MERGE = "MERGE INTO study("+COLUMNS+") KEY(uid) VALUES(?,?,?,?,?,?)",
		DELETE = "DELETE FROM study WHERE uid=?",
		FIND = "SELECT "+COLUMNS+" FROM study WHERE uid=?",
		FIND_ACC_NUM = "SELECT "+COLUMNS+" FROM study WHERE accession_number=?",
		FIND_STUDY_DATE = "SELECT "+COLUMNS+" FROM study WHERE date BETWEEN ? AND ?",
		FIND_BY_PATIENT = "SELECT "+COLUMNS+" FROM study WHERE patient_uid=?",
		FIND_BY_SERIES = "SELECT "+COLUMNS+" FROM study st"
				+ " WHERE EXISTS(SELECT * FROM series se"
				+ " WHERE st.uid = se.study_uid"
				+ " AND se.uid=?)";
	
	public DaoStudyImpl(Connection connection){
		super(connection);
	}
	
	public Class getDomain(){
		return Study.class;
	}

	@Override
	public boolean exists(Study s) throws DbException {
		return query(s);
	}

	@Override
	public void save(Study s) throws DbException {
		// Both the date and the patient must be non-null. The date is stored as Date.getTime()
		// milliseconds, so range queries compare milliseconds.
		execute(MERGE,
				s.getUid(), 
				s.getPath(),
				s.getAccessionNumber(), 
				s.getStudyDescription(), 
				String.valueOf(s.getDate().getTime()),
				String.valueOf(s.getPatient().getUid()));
	}

	@Override
	public void delete(Study s) throws DbException {
		execute(DELETE, s.getUid());
	}

	@Override
	public Study find(String uid) throws DbException {
		ResultSet rs = query(FIND,uid);
		return load(rs);
	}	
	
	@Override
	public Study findByAccessionNumber(String number) throws DbException {
		ResultSet rs = query(FIND_ACC_NUM,number);
		return load(rs);
	}	

	@Override
	public List<Study> findByStudyDate(Date from, Date to) throws DbException {
		// The range includes both bounds, and with no ORDER BY the studies come back in database
		// order; no match gives an empty list.
		ResultSet rs = query(FIND_STUDY_DATE, from, to);
		List<Study> studies = new ArrayList<Study>();
		Study study;
		while( (study = load(rs)) != null) {
			studies.add(study);
		}
		return studies;
	}
	
	/**
	 * Maps columns 1 to 5 and leaves patient_uid in column 6 unread. A NULL date yields a Date at
	 * the epoch because getLong returns 0 for NULL.
	 */
	public static Study load(ResultSet rs) throws DbException {
		Study s = null;
		try {
			if(rs.next()){
				s = new LocalStudy();
				s.setUid(rs.getString(1));
				s.setPath(rs.getString(2));
				s.setAccessionNumber(rs.getString(3));
				s.setStudyDescription(rs.getString(4));
				s.setDate(new Date(rs.getLong(5)));
			}
		} catch (SQLException e) {
			throw new DbException("insert failed", e);
		}
		return s;
	}

}
