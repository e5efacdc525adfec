/*
 * Adds listing of every stored target to the uid-lookup data access contract.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.domain.Target;

import java.util.List;

public interface DaoTarget extends Dao<Target> {

	List<Target> list() throws DbException;
	
}
