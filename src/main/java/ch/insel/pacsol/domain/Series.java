/*
 * Holds one series of a study: its number, description, path, the study it belongs to and its
 * images. isEqual matches uid, number and description. compareTo sorts by the number read as an
 * integer, then by uid.
 */
package ch.insel.pacsol.domain;

import ch.insel.pacsol.util.Coercer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Series extends DicomEntity implements Comparable<Series> {

	protected String seriesNumber;
	protected String seriesDescription;
	protected String path;
	/**
	 * Back-reference to the owning study; nothing in this class keeps it in step with that study's
	 * series list.
	 */
	protected Study study;
	protected List<Image> images = new ArrayList<>();

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public void setSeriesNumber(String seriesNumber) {
		this.seriesNumber = seriesNumber;
	}

	public String getSeriesDescription() {
		return seriesDescription;
	}

	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Study getStudy() {
		return study;
	}

	public void setStudy(Study study) {
		this.study = study;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	/**
	 * Stricter than equals: uid, number and description must match, and a null uid yields false.
	 */
	@Override
	public boolean isEqual(Object obj) {
		boolean equal = false;
		if (obj instanceof Series) {
			Series other = (Series) obj;
			// A null uid on this side yields false at once, whatever the other series holds.
			equal = this.uid != null && this.uid.equals(other.uid) && Objects.equals(this.seriesNumber, other.seriesNumber)
					&& Objects.equals(this.seriesDescription, other.seriesDescription);
		}
		return equal;
	}

	@Override
	public String toString() {
		return seriesNumber;
	}

	/**
	 * Orders by numeric series number, then by uid; missing values sort first.
	 */
	@Override
	public int compareTo(Series other) {
		// Coercer.integer never returns null and maps a null or unparsable number to 0, so "9"
		// against "10" compares 9 with 10 and sorts first, where a string compare would put "10"
		// first; "x" and "0" both count as 0 and fall back to the uid.
		int result = Integer.compare(Coercer.integer(this.seriesNumber), Coercer.integer(other.seriesNumber));
		return result != 0 ? result : Compare.nullsFirst(this.uid, other.uid);
	}
}
