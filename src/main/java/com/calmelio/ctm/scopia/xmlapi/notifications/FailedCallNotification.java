/*
 * Records the dial string and disconnect reason of a failed call; both stay null if their nodes
 * are absent, and other nodes supply the conference and participant IDs through
 * ConferenceNotification.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class FailedCallNotification
	extends ConferenceNotification
{
	private String dialStr;
	private String discRsn;

	public FailedCallNotification() 
	{
		dialStr = null;
		discRsn = null;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("DialStr")){
			dialStr =value;
		} else if(name.equals("DiscRsn")) {
			discRsn = value;
		} else {
			super.processResponseNode(name, value, parents);
		}
	}

	
	public String getDialStr()
	{
		return this.dialStr;
	}
	
	public String getDiscRsn()
	{
		return this.discRsn;
	}
}
