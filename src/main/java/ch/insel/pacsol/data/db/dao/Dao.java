/*
 * Extends the local data access contract with lookup of a single entity by its uid string.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.data.LocalDao;
import ch.insel.pacsol.data.db.DbException;

public interface Dao<T> extends LocalDao<T> {

	T find(String uid) throws DbException;
	
}
