/*
 * Base type for domain objects that are identified by a string uid. Equality and hashing both
 * depend only on uid. isEqual is the hook that subclasses override to compare further fields.
 */
package ch.insel.pacsol.domain;

import java.util.Objects;

public abstract class Entity {

	protected String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/*
	 * Shallow equality
	 */
	public boolean isEqual(Object obj) {
		return equals(obj);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof Entity) {
			Entity other = (Entity) obj;
			try {
				// If this uid is null, the NullPointerException is swallowed and the result stays
				// false; a null uid on the other side simply makes equals return false.
				equal = this.uid.equals(other.uid);
			} catch (NullPointerException e) {
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Objects.hashCode maps a null uid to 0, so the hash is then 47*3 = 141; equal uids always
		// give equal hashes, which keeps this consistent with equals.
		hash = 47 * hash + Objects.hashCode(this.uid);
		return hash;
	}

}
