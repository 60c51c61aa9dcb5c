/*
 * Describes an external directory by host, directory type and a list of search bases. The list can
 * be built one entry at a time or replaced whole, and it is read back as a copy.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Directory;

public class ExternalDirectory extends GenericEntity implements Directory {

	private static final long	serialVersionUID	= 3079778199224007840L;

	private String				host;
	private String[]			searchBases;
	/**
	 * New instances start as generic LDAP unless a type is set or copied.
	 */
	private Type				type								= Type.LDAP_GENERIC;

	public ExternalDirectory() {
	}

	public ExternalDirectory(Directory directory) {
		super(directory);
		this.host = directory.getHost();
		// Takes whatever array the source directory's getSearchBaseList returns.
		this.searchBases = directory.getSearchBaseList();
		this.type = directory.getType();
	}

	/**
	 * Grows the array by exactly one slot per call by copying it, so adding n bases costs n
	 * copies. A first call on a null list creates a one-element array, and duplicates are kept.
	 */
	public void addSearchBase(String searchBase) {
		if (null == this.searchBases) {
			this.searchBases = new String[] { searchBase };
		} else {
			String[] tmp = new String[this.searchBases.length + 1];
			System.arraycopy(this.searchBases, 0, tmp, 0, this.searchBases.length);
			tmp[this.searchBases.length] = searchBase;
			this.searchBases = tmp;
		}
	}

	public String getHost() {
		return this.host;
	}

	public String[] getSearchBaseList() {
		// return a clone to guarantee that this one will remain unchanged.
		return (null != this.searchBases) ? this.searchBases.clone() : new String[0];
	}

	public Type getType() {
		return this.type;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Stores the caller's array as is, unlike the getter, which hands out a copy.
	 */
	public void setSearchBaseList(String[] searchBases) {
		this.searchBases = searchBases;
	}

	public void setType(Type type) {
		this.type = type;
	}

}
