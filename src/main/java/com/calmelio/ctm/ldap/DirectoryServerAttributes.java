package com.calmelio.ctm.ldap;

/**
 * Marker interface for all attributes supported by a directory server
 */
public interface DirectoryServerAttributes {}
