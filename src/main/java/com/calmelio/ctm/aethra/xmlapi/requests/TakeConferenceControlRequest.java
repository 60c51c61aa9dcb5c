/*
 * Builds a Take_Conference_Control_Request message with no setters of its own; only its message
 * name is set here.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

public class TakeConferenceControlRequest extends AbstractConferenceRequest
{
	//---------------------------------------------------------------------------
	public TakeConferenceControlRequest()
	{
		setMessageName("Take_Conference_Control_Request");
	}
}
