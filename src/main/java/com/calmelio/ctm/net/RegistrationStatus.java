/*
 * Pairs a gatekeeper registration state with optional detail text; the state is fixed at
 * construction, while the details can be set or replaced later.
 */
package com.calmelio.ctm.net;

/**
 * Registration status of a server at a gatekeeper, with optional details.
 */
public class RegistrationStatus
{
	public static enum Status
	{
		REGISTERED, REGISTERING, NOTREGISTERED, UNKNOWN;
	}

	private Status	status;
	private String	details;

	/**
	 * Leaves details null.
	 */
	public RegistrationStatus(Status status)
	{
		this.status = status;
	}

	public RegistrationStatus(Status status, String details)
	{
		this.status = status;
		this.details = details;
	}

	public Status getStatus()
	{
		return this.status;
	}

	public String getDetails()
	{
		return this.details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}
}
