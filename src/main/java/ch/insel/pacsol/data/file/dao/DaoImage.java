/*
 * Binds the file DAO contract to Image entities and adds no members.
 */
package ch.insel.pacsol.data.file.dao;

import ch.insel.pacsol.domain.Image;

public interface DaoImage extends Dao<Image> {
}
