package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.StreamingLicense;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents the response to a GetStreamingLicenseRequest message.
 * It contains the streaming license information.
 * 
 * See the streaming documentation for a description
 * of the XML format used in the protocol.
 * 
 */
public class GetStreamingLicenseResponse extends XMLResponse {
	
	private String license;
	private boolean demo;
	private boolean valid;
	private int maxWatchers;
	
	public GetStreamingLicenseResponse() {}

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		super.processElement(name, value, parents);
		
		if ("License".equals(name)) {
			license = value;
		}
		else if ("Demo".equals(name)) {
			// Any value other than "true", in any letter case, reads as false.
			demo = Boolean.parseBoolean(value);
		}
		else if ("Valid".equals(name)) {
			valid = Boolean.parseBoolean(value);
		}
		else if ("MaxWatchers".equals(name)) {
			// Non-numeric text logs a warning and falls back to 0 instead of failing the whole
			// response.
			try {
				maxWatchers = Integer.parseInt(value);
			}
			catch(NumberFormatException e) {
				Logger logger = Logger.getLogger(this.getClass().getPackage().getName());
				logger.log(Level.WARNING, "MaxWatchers element is not an integer: " + value, e);
				maxWatchers = 0;
			}
		}
	}

	/**
	 * Builds a new license object on each call from whatever fields have been parsed so far.
	 */
	public IStreamingLicense getLicense() {
		return new StreamingLicense(this.license, this.valid, this.demo, this.maxWatchers);
	}
}
