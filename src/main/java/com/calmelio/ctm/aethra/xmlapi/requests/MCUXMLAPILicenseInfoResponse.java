/*
 * Turns each License element directly under License_List into a License object. startElement opens
 * one and endElement appends it to licenseList; these two tags skip the base class. While
 * currentLicense is set, processElement maps child values onto flags and counts. All other tags,
 * and values outside a License, go to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.License;
import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * 
 * <code>MCU_XML_API_License_Info_Response</code> message
 */
public class MCUXMLAPILicenseInfoResponse extends XMLResponse {

	private final LinkedList<License> licenseList = new LinkedList<License>();

	/**
	 * Non-null only between a License start tag and its end tag, and it decides where
	 * processElement sends values.
	 */
	private License currentLicense;

	public MCUXMLAPILicenseInfoResponse() {
	}

	public License[] getLicenseList() {
		return licenseList.toArray(new License[0]);
	}

	@Override
	public void startElement(final String name, final LinkedList<String> parents) {
		// parents must be non-null here, and a License counts only when its direct parent is
		// License_List.
		if (!parents.isEmpty() && parents.getLast().equals("License_List")
				&& name.equals("License")) {
			currentLicense = new License();
		} else {
			super.startElement(name, parents);
		}
	}

	@Override
	public void processElement(final String name, final String value, final LinkedList<String> parents) {
		// While a License is open, every value is handled here, and names not listed below are
		// dropped instead of being passed up.
		if (null != currentLicense) {
			if (name.equals("LicenseType")) {
				Integer i = XMLAPIHelper.parseIntegerValue(value);
				// A null result from parseIntegerValue leaves the flags unchanged.
				if (null != i) {
					final XMLAPIConstants.LicenseType type = XMLAPIConstants.LicenseType.valueOf(i.intValue());
					// Only DEMO and MEDIA_ENCRYPTION set a flag, and this code never sets a flag
					// back to false.
					if (XMLAPIConstants.LicenseType.DEMO == type) {
						currentLicense.setDemo(true);
					}
					if (XMLAPIConstants.LicenseType.MEDIA_ENCRYPTION == type) {
						currentLicense.setMediaEncryption(true);
					}
				}
			} else if (name.equals("LicenseStatus")) {
				Integer i = XMLAPIHelper.parseIntegerValue(value);
				if (null != i) {
					final XMLAPIConstants.LicenseStatus type = XMLAPIConstants.LicenseStatus.valueOf(i.intValue());
					// Only ACTIVE sets the flag; any other status leaves it as it was.
					if (XMLAPIConstants.LicenseStatus.ACTIVE == type) {
						currentLicense.setActive(true);
					}
				}
			} else if (name.equals("ConferencesToExpire")) {
				currentLicense.setDemoConferenceCount(XMLAPIHelper.parseIntValue(value));
			} else if (name.equals("TimeToExpireActiveConferenceMin")) {
				currentLicense.setDemoConferenceDuration(XMLAPIHelper.parseIntValue(value));
			}
		} else {
			super.processElement(name, value, parents);
		}
	}

	@Override
	public void endElement(final String name, final LinkedList<String> parents) {
		if (!parents.isEmpty() && parents.getLast().equals("License_List")
				&& name.equals("License")) {
			licenseList.add(currentLicense);
			currentLicense = null;
		} else {
			super.endElement(name, parents);
		}
	}
}
