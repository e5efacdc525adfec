/*
 * Adds export of an entity's image files into a given folder to the inherited local DAO contract.
 */
package ch.insel.pacsol.data.file.dao;

import ch.insel.pacsol.data.LocalDao;
import ch.insel.pacsol.data.file.FileException;

import java.nio.file.Path;

public interface Dao<T> extends LocalDao<T> {
    void export(T dicomEntity, Path dir) throws FileException;
}
