/*
 * Persists Image entities in the image table, each linked to its series by series_uid. save
 * upserts a row keyed by uid through MERGE, find reads one row by uid, and load turns the next
 * ResultSet row into a LocalImage.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.dao.DaoImage;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.entity.LocalImage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DaoImageImpl extends AbstractDbDao implements DaoImage {
		
	/**
	 * load reads columns by position, so reordering COLUMNS requires matching changes in both the
	 * MERGE arguments in save and the indexes in load.
	 */
	public static final String 
		COLUMNS = "uid,filename,instance_number,series_uid",
		MERGE = "MERGE INTO image ("+COLUMNS+") KEY(uid) VALUES(?,?,?,?)",
		DELETE = "DELETE FROM image WHERE uid=?",
		FIND = "SELECT "+COLUMNS+" FROM image WHERE uid=?",
		FIND_BY_SERIES = "SELECT "+COLUMNS+" FROM image WHERE series_uid=?ORDER BY instance_number";

	public DaoImageImpl(Connection connection){
		super(connection);
	}
	
	public Class getDomain(){
		return Image.class;
	}
	
	@Override
	public boolean exists(Image i) throws DbException {
		return query(i);
	}

	@Override
	public void save(Image i) throws DbException {
		// The image must have a series. Its uid fills series_uid, the link through which deleting
		// the series cascades to this row.
		execute(MERGE,
				i.getUid(), 
				i.getFilename(), 
				i.getInstanceNumber(),
				String.valueOf(i.getSeries().getUid()));
	}

	@Override
	public void delete(Image i) throws DbException {
		execute(DELETE, i.getUid());
	}

	@Override
	public Image find(String uid) throws DbException {
		ResultSet rs = query(FIND, uid);
		return load(rs);
	}
	
	/**
	 * Advances the cursor one row and maps columns 1 to 3. It returns null once the rows run out,
	 * which also makes find return null for an unknown uid. series_uid in column 4 is not read.
	 */
	public static Image load(ResultSet rs) throws DbException {
		Image i = null;
		try {
			if(rs.next()){
				i = new LocalImage();
				i.setUid(rs.getString(1));
				i.setFilename(rs.getString(2));
				i.setInstanceNumber(rs.getString(3));
			}
		} catch (SQLException e) {
			throw new DbException("insert failed", e);
		}
		return i;
	}
	
}
