package com.calmelio.ctm.servers.sds;

/**
 * Represents the different deployment / configuration layout that may exist
 * for an SDS server
 *
 */
public enum DeploymentType {
	BASIC, ADVANCED, P2P_ONLY;
	
	/**
	 * The default deployment type is ADVANCED, not BASIC.
	 */
	public static final DeploymentType DEFAULT = ADVANCED;
}
