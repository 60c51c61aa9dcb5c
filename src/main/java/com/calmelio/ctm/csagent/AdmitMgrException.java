package com.calmelio.ctm.csagent;

/**
 * This class implements the admit manager exception class.
 */
public class AdmitMgrException extends RuntimeException {

	public static final long serialVersionUID = 0L;

	/**
	 * Each throw site shown passes one of these codes as the message, so getMessage tells the kind
	 * of failure.
	 */
	public static final String PARSERCONFIG = "PARSERCONFIG";
	public static final String FILECORRUPTED = "FILECORRUPTED";
	public static final String FILEMISSING = "FILEMISSING";
	public static final String FILEACCESS = "FILEACCESS";
	public static final String JSSECONFIG = "JSSECONFIG";
	public static final String INVALIDKEY = "INVALIDKEY";
	public static final String KEYSTORE = "KEYSTORE";
	public static final String DUPLICATEENTRY = "DUPLICATEENTRY";
	public static final String DNSCONFIGURATION = "DNSCONFIGURATION";
	public static final String FQDNERROR = "FQDNERROR";

	/**
	 * Creates a new instance of admit manager exception class.
	 */
	public AdmitMgrException(String sError) {
		super(sError);
	}

	/**
	 * Creates a new instance of admit manager exception class with a Throwable object as cause to return it when
	 * requested.
	 */
	public AdmitMgrException(String sError, Throwable nCause) {
		// The underlying exception is kept as the cause, while the message stays the code.
		super(sError, nCause);
	}
}
