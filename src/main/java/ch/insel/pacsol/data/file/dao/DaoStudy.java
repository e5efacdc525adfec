/*
 * Binds the file DAO contract to Study entities and adds no members.
 */
package ch.insel.pacsol.data.file.dao;

import ch.insel.pacsol.domain.Study;

public interface DaoStudy extends Dao<Study> {
}
