/*
 * Persists series rows in the series table, each linked to its study by study_uid. save upserts by
 * uid, find fetches one series by uid, and load maps a single ResultSet row to a LocalSeries.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.dao.DaoSeries;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.entity.LocalSeries;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DaoSeriesImpl extends AbstractDbDao implements DaoSeries {

	/**
	 * study_uid comes last in COLUMNS, so the MERGE arguments in save end with the study uid,
	 * while load reads only positions 1 to 4.
	 */
	public static final String 
		COLUMNS = "uid,path,series_number,series_description,study_uid",
		MERGE = "MERGE INTO series ("+COLUMNS+") KEY(uid) VALUES(?,?,?,?,?)",
		DELETE = "DELETE FROM series WHERE uid=?",
		FIND = "SELECT "+COLUMNS+" FROM series WHERE uid=?",
		FIND_BY_STUDY = "SELECT "+COLUMNS+" FROM series WHERE study_uid=?"
				+ "ORDER BY series_number",
		FIND_BY_IMAGE = "SELECT "+COLUMNS+" FROM series se"
				+ " WHERE EXISTS(SELECT * FROM image i"
				+ " WHERE se.uid = i.series_uid"
				+ " AND i.uid=?)";
	
	public DaoSeriesImpl(Connection connection){
		super(connection);
	}
	
	public Class getDomain(){
		return Series.class;
	}

	@Override
	public boolean exists(Series s) throws DbException {
		return query(s);
	}

	@Override
	public void save(Series s) throws DbException {
		// The parent study must be set. Its uid links the row, so deleting the study cascades to
		// this series and to its images.
		execute(MERGE,
				s.getUid(), s.getPath(),
				s.getSeriesNumber(), s.getSeriesDescription(),
				String.valueOf(s.getStudy().getUid()));
	}

	@Override
	public void delete(Series s) throws DbException {
		execute(DELETE, s.getUid());
	}

	@Override
	public Series find(String uid) throws DbException {
		ResultSet rs = query(FIND,uid);
		return load(rs);
	}	
	
	/**
	 * Returns null when the cursor has no next row, so find yields null for an unknown uid. The
	 * study_uid column is not read back into the series.
	 */
	public static Series load(ResultSet rs) throws DbException {
		Series s = null;
		try {
			if(rs.next()){
				s = new LocalSeries();
				s.setUid(rs.getString(1));
				s.setPath(rs.getString(2));
				s.setSeriesNumber(rs.getString(3));
				s.setSeriesDescription(rs.getString(4));
			}
		} catch (SQLException e) {
			throw new DbException("insert failed", e);
		}
		return s;
	}

}
