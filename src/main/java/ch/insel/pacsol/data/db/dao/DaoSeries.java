/*
 * Binds the uid-lookup data access contract to the Series domain type and adds nothing else.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.domain.Series;

public interface DaoSeries extends Dao<Series>  {
	
}
