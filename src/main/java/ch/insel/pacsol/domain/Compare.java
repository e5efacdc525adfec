package ch.insel.pacsol.domain;

/**
 * Null-safe ordering shared by the entities' compareTo.
 */
class Compare {

	static <T extends Comparable<T>> int nullsFirst(T one, T other) {
		if (one == null || other == null) {
			return one == null ? (other == null ? 0 : -1) : 1;
		}
		return one.compareTo(other);
	}
}
