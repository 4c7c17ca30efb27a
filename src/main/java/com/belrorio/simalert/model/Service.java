package com.belrorio.simalert.model;

/**
 * One row of the services table: a package name and its status.
 */
public class Service {

	private long _id;
	private String packageName;
	private int status;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
