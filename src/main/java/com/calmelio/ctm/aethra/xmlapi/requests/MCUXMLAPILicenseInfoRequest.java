/*
 * Builds MCU_XML_API_License_Info_Request for one license type, which is ANY unless setLicenseType
 * changes it. Instead of using the request builder, it overrides getMessageBody to write RequestID
 * and LicenseType elements itself as UTF-8. A positive request ID must be set before the request
 * is serialised.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLRequest;

import java.io.UnsupportedEncodingException;

/**
 * 
 * <code>MCU_XML_API_License_Info_Request</code> message
 */
public class MCUXMLAPILicenseInfoRequest extends XMLRequest {

	private XMLAPIConstants.LicenseType licenseType = XMLAPIConstants.LicenseType.ANY;

	public MCUXMLAPILicenseInfoRequest() {
		setMessageName("MCU_XML_API_License_Info_Request");
	}

	public void setLicenseType(XMLAPIConstants.LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	protected byte[] getMessageBody() {
		// A request ID of zero or below counts as unset and throws IllegalStateException.
		if (m_iRequestID <= 0) {
			throw new IllegalStateException("Request ID must be set before converting request to the byte array");
		} else {
			// A null separator is treated as empty, so with ID 7 the body becomes
			// <RequestID>7</RequestID><LicenseType>…</LicenseType> on one line.
			final String sLineSeparator = (null != m_sLineSeparator) ? m_sLineSeparator : "";
			try {
				final StringBuilder message = new StringBuilder();
				message.append('<').append("RequestID").append('>').append(
						String.valueOf(m_iRequestID)).append("</").append("RequestID").append('>')
						.append(sLineSeparator);

				message.append('<').append("LicenseType").append('>').append(
						String.valueOf(licenseType.value())).append("</").append("LicenseType")
						.append('>').append(sLineSeparator);

				// Every Java platform must support UTF-8, so the UnsupportedEncodingException
				// branch is not expected to run.
				return message.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unexpected error", e);
			}
		}
	}
}
