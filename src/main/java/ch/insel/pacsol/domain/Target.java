/*
 * A network endpoint made of uid, aet, IP address and port. Instances are built either all at once
 * or through setters. validate checks the format of every field. isEqual compares all four fields,
 * while equals still compares only the uid.
 */
package ch.insel.pacsol.domain;

public class Target extends Entity {

	protected String aet;
	protected String ip;
	protected Integer port;

	/**
	 * No checking happens here; call validate before using the values.
	 */
	public Target(String uid, String aet, String ip, Integer port) {
		this.uid = uid;
		this.aet = aet;
		this.ip = ip;
		this.port = port;
	}

	public Target() {
	}

	public String getAet() {
		return aet;
	}

	public void setAet(String aet) {
		this.aet = aet;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	@Override
	public boolean isEqual(Object obj) {
		boolean equal = false;
		if (obj instanceof Target) {
			Target other = (Target) obj;
			try {
				// All four fields must match. A null uid, aet, ip or port on this side gives false
				// instead of throwing.
				equal = this.uid.equals(other.uid) && this.aet.equals(other.aet) && this.ip.equals(other.ip) && this.port.equals(other.port);
			} catch (NullPointerException e) {
			}
		}
		return equal;
	}

	public boolean validate() {
		// The uid and aet each allow 1 to 16 letters, digits, underscores or hyphens.
		String regexUid = "^([a-zA-Z0-9_-]){1,16}$";
		String regexAet = "^([a-zA-Z0-9_-]){1,16}$";
		// One octet accepts 0 to 255 with optional leading zeros. For example "007" and "255"
		// pass, but "256" fails every branch.
		String octet = "([01]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])";
		String regexIp = "^" + octet + "\\." + octet + "\\." + octet + "\\." + octet + "$";

		// The port must lie between 1 and 65535. A null field throws NullPointerException here,
		// unlike in isEqual.
		return this.uid.matches(regexUid) && this.aet.matches(regexAet) && this.ip.matches(regexIp) && 0 < this.port && this.port < 65536;
	}

	@Override
	public String toString() {
		return uid + " " + aet + " " + ip + " " + port;
	}
}
