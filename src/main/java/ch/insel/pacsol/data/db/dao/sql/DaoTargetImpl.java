/*
 * Keeps target records (aet, ip and port) in the target table, which has no foreign keys. save
 * upserts by uid, find reads one target, list reads every row, and load maps one row to a Target
 * on each call.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.dao.DaoTarget;
import ch.insel.pacsol.domain.Target;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoTargetImpl extends AbstractDbDao implements DaoTarget {

	public static final String 
		COLUMNS = "uid,aet,ip,port",
		MERGE = "MERGE INTO target("+COLUMNS+") KEY(uid) VALUES(?,?,?,?)",
		DELETE = "DELETE FROM target WHERE uid=?",
		FIND = "SELECT "+COLUMNS+" FROM target WHERE uid=?",
		LIST = "SELECT "+COLUMNS+" FROM target";
	
	public DaoTargetImpl(Connection connection){
		super(connection);
	}
	
	public Class getDomain(){
		return Target.class;
	}

	@Override
	public boolean exists(Target t) throws DbException {
		return query(t);
	}
	
	@Override
	public void save(Target t) throws DbException {
		// The port must be non-null, since toString() is called on it; it is sent as a string for
		// the INT column.
		execute(MERGE,
				t.getUid(),
				t.getAet(),
				t.getIp(),
				t.getPort().toString());
	}

	@Override
	public void delete(Target t) throws DbException {
		execute(DELETE, t.getUid());
	}

	@Override
	public Target find(String uid) throws DbException {
		ResultSet rs = query(FIND,uid);
		return load(rs);
	}
	
	@Override
	public List<Target> list() throws DbException {
		// With no WHERE or ORDER BY, all targets come back in database order, and an empty table
		// gives an empty list.
		ResultSet rs = query(LIST);
		List<Target> targets = new ArrayList<Target>();
		Target target;
		while( (target = load(rs)) != null) {
			targets.add(target);
		}
		return targets;
	}
	
	/**
	 * Builds a plain Target from columns 1 to 4, reading the port with getInt, and returns null
	 * when no row remains.
	 */
	public static Target load(ResultSet rs) throws DbException {
		Target t = null;
		try {
			if(rs.next()){
				t = new Target();
				t.setUid(rs.getString(1));
				t.setAet(rs.getString(2));
				t.setIp(rs.getString(3));
				t.setPort(rs.getInt(4));
			}
		} catch (SQLException e) {
			throw new DbException("insert failed", e);
		}
		return t;
	}	

}
