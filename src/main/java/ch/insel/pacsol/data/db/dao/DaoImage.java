/*
 * Binds the uid-lookup data access contract to the Image domain type and adds nothing else.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.domain.Image;

public interface DaoImage extends Dao<Image> {
	
}
