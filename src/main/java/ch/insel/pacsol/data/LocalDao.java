/*
 * Generic contract to check, save and delete one local object.
 */
package ch.insel.pacsol.data;

public interface LocalDao<T> {

    public boolean exists(T t) throws Exception;

    public void save(T t) throws Exception;

    public void delete(T t) throws Exception;

}
