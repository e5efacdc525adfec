/*
 * Remote operations returning T: query by aet, retrieve, and store to a target.
 */
package ch.insel.pacsol.service;

import ch.insel.pacsol.domain.Target;

public interface RemoteDao<T> {
	public T query(String aet);
	
	public T retrieve();
	
	public void store(Target target);
}
