/*
 * Binds the file DAO contract to Series entities and adds no members.
 */
package ch.insel.pacsol.data.file.dao;

import ch.insel.pacsol.domain.Series;

public interface DaoSeries extends Dao<Series> {
}
