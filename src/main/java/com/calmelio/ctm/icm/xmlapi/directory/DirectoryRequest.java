package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.xmlapi.XMLRequest;

import java.io.UnsupportedEncodingException;

/**
 * Base class for all directory requests. It provides base semantics for building requests as well as converting requests to the byte arrays. 
 */
public abstract class DirectoryRequest extends XMLRequest {
	
	/**
	 * Sets the organization to which the request will be sent.
	 * @param organization the organization
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	
	/**
	 * The line separator starts as null and is copied into the header builder.
	 */
	protected DirectoryRequest() {
		this.setLineSeparator(null);
	}
	
	/**
	 * Writes RequestID and then Organization if set, and prepends them to m_RequestBuilder.
	 * Subclasses fill that builder first, then call this. A request ID of 0 or less throws.
	 */
	protected byte[] getMessageBody(){
		if ((m_iRequestID > 0)) {
			XmlBuilder builder = new XmlBuilder();
			builder.setLineSeparator(this.m_sLineSeparator);
			builder.writeNode("RequestID", String.valueOf(m_iRequestID));
			if (null != organization) {
				builder.writeNode("Organization", organization);
			}

			try {
				return (builder.toString() + m_RequestBuilder.toString()).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The JVM always supports UTF-8, so this is not expected.
				throw new RuntimeException("Unexpected error", e);
			}
		} else {
			throw new IllegalStateException("Request ID must be set before converting request to the byte array");
		}
	}
	
	protected String organization;
}
