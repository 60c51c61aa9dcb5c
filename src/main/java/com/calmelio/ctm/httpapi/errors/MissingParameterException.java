/*
 * Exception with error code 3; for parameter name id, the message reads: Parameter id is empty or
 * not specified.
 */
package com.calmelio.ctm.httpapi.errors;

public class MissingParameterException extends HttpAPIException {
    public static final int MISSING_PARAMETER_ERROR = 3;
    
	private static final long serialVersionUID = -5382100981086335106L;

	public MissingParameterException(String name)
	{
		super(MISSING_PARAMETER_ERROR, "Parameter " + name + " is empty or not specified");
	}
}
