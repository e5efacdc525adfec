/*
 * Holds one DICOM image: its bytes, file name, instance number and owning Series. By default the
 * bytes sit in memory. ExternalImage and LocalImage override getStream and getFile to read from
 * disk instead. compareTo orders images for display by instance number, with uid as the fallback.
 */
package ch.insel.pacsol.domain;

import ch.insel.pacsol.util.Coercer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Image extends DicomEntity implements Comparable<Image> {

	protected String filename;
	protected String instanceNumber;
	protected byte[] file;
	protected Series series;

	public InputStream getStream() {
		// Each call wraps the same array in a new stream that starts at position 0. It returns
		// null when no bytes have been set.
		if (file != null) {
			return new ByteArrayInputStream(file);
		}
		return null;
	}

	public byte[] getFile() {
		return file;
	}

	public void setFile(byte[] file) {
		this.file = file;
	}

	public Series getSeries() {
		return series;
	}

	public void setSeries(Series series) {
		this.series = series;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getInstanceNumber() {
		return instanceNumber;
	}

	public void setInstanceNumber(String instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	@Override
	public boolean isEqual(Object obj) {
		boolean equal = false;
		if (obj instanceof Image) {
			Image other = (Image) obj;
			try {
				// Unlike equals, which checks only the uid, this also requires equal instance
				// numbers. A null uid or instance number on this image yields false instead of
				// throwing.
				equal = this.uid.equals(other.uid) && this.instanceNumber.equals(other.instanceNumber);
			} catch (NullPointerException e) {
			}
		}
		return equal;
	}

	@Override
	public String toString() {
		// The instance number alone, which may be null.
		return instanceNumber;
	}

	@Override
	public int compareTo(Image other) {
		Integer thisNumber = Coercer.integer(this.instanceNumber);
		Integer otherNumber = Coercer.integer(other.instanceNumber);
		// Numeric order is used only when both coerced values are above zero, so 2 precedes 10. If
		// either value is zero or negative, the uids are compared as strings instead.
		if (thisNumber > 0 && otherNumber > 0) {
			return thisNumber.compareTo(otherNumber);
		} else {
			return this.uid.compareTo(other.uid);
		}
	}
}
