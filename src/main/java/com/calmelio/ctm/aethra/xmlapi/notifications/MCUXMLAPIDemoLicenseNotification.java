/*
 * Reads the Event_Info value of a demo licence notification as an integer and maps it to a
 * DemoLicenseStateChange, which stays null until that element arrives.
 */
package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

/**
 * Handles the Demo License notification.
 *
 */
public class MCUXMLAPIDemoLicenseNotification extends AbstractConferenceNotification
{

	private XMLAPIConstants.DemoLicenseStateChange demoLicenseStateChange;


	public XMLAPIConstants.DemoLicenseStateChange getDemoLicenseStateChange()
	{
		return demoLicenseStateChange;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> xPath)
	{
		if (name.equals("Event_Info"))
		{
			Integer i = XMLAPIHelper.parseIntegerValue(value);
			// When parseIntegerValue yields null, the earlier state change is kept instead of
			// being overwritten.
			if (null != i)
			{
				demoLicenseStateChange = XMLAPIConstants.DemoLicenseStateChange.valueOf(i.intValue());
			}
		}
	}
	
	

}
