/*
 * Serves as the base for the SQL data access classes, all sharing one connection. Each subclass
 * names its domain class, and the table name is that class's simple name in lower case, so Patient
 * maps to the table patient. Table and index DDL is built here from that name, while every query
 * and statement goes to DbHelper. The study, series and image tables reference their parent by uid
 * with ON DELETE CASCADE. Parent tables must therefore be created first, and deleting a patient
 * also removes its studies and, through them, their series and images.
 */
package ch.insel.pacsol.data.db.dao.sql;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.domain.Entity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

public abstract class AbstractDbDao {
	
	protected Connection connection;
			
	public AbstractDbDao(Connection connection){
		this.connection = connection;
	}
	
	/**
	 * The returned class sets the table name for every DDL method and picks the column set in
	 * createTable by equality with the five domain classes.
	 */
	public abstract Class getDomain();
	
	public boolean createTable() throws DbException {
		Class clazz = getDomain();
		String name = clazz.getSimpleName().toLowerCase();
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS "+name+"(";
		sql += "uid VARCHAR(255) NOT NULL PRIMARY KEY,";
		// The uid column text ends with a comma, so each branch supplies the rest of the column
		// list without a leading comma.
		if (clazz.equals(Patient.class)) {
			// birthdate is BIGINT because save stores the result of Date.getTime(), which is in
			// milliseconds.
			sql += "path VARCHAR(255) NOT NULL,name VARCHAR(255),birthdate BIGINT";
		}
		if (clazz.equals(Study.class)) {
			// The study date is likewise stored as milliseconds in a BIGINT column.
			sql += "patient_uid VARCHAR(255) NOT NULL REFERENCES patient(uid) ON DELETE CASCADE,path VARCHAR(255) NOT NULL,accession_number VARCHAR(255),study_description VARCHAR(255),date BIGINT";
		}
		if (clazz.equals(Series.class)) {
			sql += "study_uid VARCHAR(255) NOT NULL REFERENCES study(uid) ON DELETE CASCADE,path VARCHAR(255) NOT NULL,series_number VARCHAR(255),series_description VARCHAR(255)";
		}
		if (clazz.equals(Image.class)) {
			sql += "series_uid VARCHAR(255) NOT NULL REFERENCES series(uid) ON DELETE CASCADE,filename VARCHAR(255) NOT NULL,instance_number VARCHAR(255)";
		}
		if (clazz.equals(Target.class)) {
			sql += "aet VARCHAR(255) NOT NULL,ip VARCHAR(255) NOT NULL,port INT NOT NULL";
		}
		sql += ")";
		return execute(sql);
	}
	
	public boolean dropTable() throws DbException {
		Class clazz = getDomain();
		String table = clazz.getSimpleName().toLowerCase();
		String sql = "DROP TABLE IF EXISTS "+table;
		return execute(sql);
	}
	
	/**
	 * The index name is table_column. For example, createIndex("name") on the patient DAO creates
	 * patient_name, and dropIndex("name") finds the index by that same name.
	 */
	public boolean createIndex(String column) throws DbException {
		Class clazz = getDomain();
		String table = clazz.getSimpleName().toLowerCase();
		String sql = "CREATE INDEX IF NOT EXISTS "+table+"_"+column+" ON "+table+"("+column+")";
		return execute(sql);
	}

	public boolean dropIndex(String column) throws DbException {
		Class clazz = getDomain();
		String table = clazz.getSimpleName().toLowerCase();
		String sql = "DROP INDEX IF EXISTS "+table+"_"+column;
		return execute(sql);
	}

	/**
	 * Delegates the existence check for an entity to DbHelper; the exists method of every subclass
	 * goes through here.
	 */
	public <T extends Entity> boolean query(T e) throws DbException {
		return DbHelper.query(connection, e);
	}	
	
	/**
	 * These overloads pass SQL plus positional parameters to DbHelper; each subclass's load method
	 * walks the returned ResultSet one row per call.
	 */
	protected ResultSet query(String sql) throws DbException {
		return DbHelper.query(connection, sql);
	}

	protected ResultSet query(String sql, String param) throws DbException {
		return DbHelper.query(connection, sql, param);
	}

	protected ResultSet query(String sql, Date from, Date to) throws DbException {
		return DbHelper.query(connection, sql, from, to);
	}
	
	protected boolean execute(String sql) throws DbException {
		return DbHelper.execute(connection, sql);
	}
	
	/**
	 * The params bind to the ? placeholders in order, which is why each subclass passes its MERGE
	 * values in the order of its COLUMNS.
	 */
	protected boolean execute(String sql, String...params) throws DbException {
		return DbHelper.execute(connection, sql, params);
	}
	
}
