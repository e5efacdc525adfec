/*
 * Holds one study of a patient: accession number, description, date, path, the owning patient and
 * its series. isEqual matches the uid and all three descriptive values. compareTo orders
 * chronologically by date and then by uid, with a missing date or uid sorting first.
 */
package ch.insel.pacsol.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Study extends DicomEntity implements Comparable<Study> {

	protected String accessionNumber;
	protected String studyDescription;
	protected Date date;
	protected String path;
	/**
	 * Back-reference to the owning patient; the tests expect it to be the very Patient object
	 * whose study list holds this study.
	 */
	protected Patient patient;
	protected List<Series> series = new ArrayList<>();

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public List<Series> getSeries() {
		return series;
	}

	public void setSeries(List<Series> series) {
		this.series = series;
	}

	/**
	 * Stricter than equals: uid, accession number, description and date must match, and a null
	 * uid yields false.
	 */
	@Override
	public boolean isEqual(Object obj) {
		boolean equal = false;
		if (obj instanceof Study) {
			Study other = (Study) obj;
			// Dates compare with Date.equals, so the same day at two different times of day does
			// not match.
			equal = this.uid != null && this.uid.equals(other.uid)
					&& Objects.equals(this.accessionNumber, other.accessionNumber)
					&& Objects.equals(this.studyDescription, other.studyDescription)
					&& Objects.equals(this.date, other.date);
		}
		return equal;
	}

	@Override
	public String toString() {
		return studyDescription;
	}

	/**
	 * Orders by date, then by uid; missing values sort first.
	 */
	@Override
	public int compareTo(Study other) {
		// Date.compareTo compares milliseconds, so the time of day counts; two studies at the same
		// instant then order by uid.
		int result = Compare.nullsFirst(this.date, other.date);
		return result != 0 ? result : Compare.nullsFirst(this.uid, other.uid);
	}
}
