/*
 * Reads the License_Info value of a licence notification as an integer and maps it to a
 * LicenseStateChange, which stays null until that element arrives.
 */
package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

/**
 * Encapsulates the MCUXMLAPILicense event notification.
 * 
 *
 */
public class MCUXMLAPILicenseNotification extends AbstractConferenceNotification
{
	private XMLAPIConstants.LicenseStateChange licenseStateChange;

	public XMLAPIConstants.LicenseStateChange getLicenseStateChange()
	{
		return licenseStateChange;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> xPath)
	{
		// Matched at any nesting depth, since xPath is not checked here.
		if (name.equals("License_Info"))
		{
			Integer i = XMLAPIHelper.parseIntegerValue(value);
			if (null != i)
			{
				licenseStateChange = XMLAPIConstants.LicenseStateChange.valueOf(i.intValue());
			}
		}
		
		
	}
	
	

}
