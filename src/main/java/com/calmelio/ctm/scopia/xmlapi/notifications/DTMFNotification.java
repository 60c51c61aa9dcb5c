/*
 * Carries DTMF digits and a reset flag for a conference participant, with ConfGID and PID taken
 * from ConferenceNotification.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class DTMFNotification
	extends ConferenceNotification
{
	private String	dTMF;
	private  boolean	reset;

	public DTMFNotification() 
	{
		dTMF= null;
		reset= false;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("DTMF")){
			dTMF =value;
		}
		else if(name.equals("Reset")) {
			// Reset starts false and stays so unless a Reset node converts to true.
			reset = StringUtils.getBooleanFromString(value,false);
		} else {
			super.processResponseNode(name, value, parents);
		}
	}
	
	
	public String getDTMF()
	{
		return this.dTMF;
	}
	
	public Boolean getReset()
	{
		return this.reset;
	}
}
