/*
 * An HttpAPIException that always carries error code 5050, with the caller's message and meeting
 * ID.
 */
package com.calmelio.ctm.httpapi.errors;

public class VirtualRoomNotSpecifiedException extends HttpAPIException
{
	private static final long serialVersionUID = -2304310337694415189L;

	public VirtualRoomNotSpecifiedException(String sMessage, String sMeetingID)
	{
		super(5050, sMessage, sMeetingID);
	}
}
