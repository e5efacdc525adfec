/*
 * Holds one patient's name, birth date, path and study list as the root of a patient, study,
 * series and image tree. isEqual matches the inherited uid plus name and birth date, which a
 * reloaded copy must agree on. compareTo sorts by name and then by uid, with nulls first.
 */
package ch.insel.pacsol.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Patient extends DicomEntity implements Comparable<Patient> {

	protected String name;
	protected Date birthdate;
	protected String path;
	/**
	 * Starts empty rather than null, so a patient built without studies can still be iterated;
	 * setStudies swaps in the caller's list itself.
	 */
	protected List<Study> studies = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<Study> getStudies() {
		return studies;
	}

	public void setStudies(List<Study> studies) {
		this.studies = studies;
	}

	/**
	 * Stricter than equals: uid, name and birth date must match, and a null uid yields false.
	 */
	@Override
	public boolean isEqual(Object obj) {
		boolean equal = false;
		if (obj instanceof Patient) {
			Patient other = (Patient) obj;
			// A null uid on this side gives false even against another null uid, so two unsaved
			// patients never match here.
			equal = this.uid != null && this.uid.equals(other.uid) && Objects.equals(this.name, other.name)
					&& Objects.equals(this.birthdate, other.birthdate);
		}
		return equal;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Orders by name, then by uid; missing values sort first.
	 */
	@Override
	public int compareTo(Patient other) {
		// Example: a null name against "Test^Peter" gives -1, so the nameless patient comes first;
		// equal names fall through to the uid.
		int result = Compare.nullsFirst(this.name, other.name);
		return result != 0 ? result : Compare.nullsFirst(this.uid, other.uid);
	}
}
