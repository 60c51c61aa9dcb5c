/*
 * Checked exception for a resource that could not be found, so callers must catch or declare it.
 */
package com.calmelio.ctm.localization.errors;

public class ResourceNotFoundException extends Exception
{
	private static final long serialVersionUID = -7612351186278432593L;

	public ResourceNotFoundException()
	{
		super();
	}

	public ResourceNotFoundException(String errMsg)
	{
		super(errMsg);
	}
}
