/*
 * Reads the current participant count and three error strings from a conference update; unknown
 * nodes go to ConferenceNotification for the IDs.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class ConferenceUpdatedNotification extends ConferenceNotification {
	private Integer curParts;
	private String aError;
	private String vError;
	private String dError;

	
	public ConferenceUpdatedNotification() {
		// The count reads 0 if no CurParts node arrives.
		this.curParts = 0;
		this.aError = null;
		this.vError = null;
		this.dError = null;
	}
	
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("CurParts")) {
			// Integer.decode reads both '12' and '0xC' as 12; a value that fails to parse keeps
			// the earlier count.
			try {
				this.curParts = Integer.decode(value);
			} catch (NumberFormatException e ) { }
			
		} else if (name.equals("AError")) {
			this.aError = value;
		} else if (name.equals("VError")) {
			this.vError = value;
		} else if (name.equals("DError")) {
			this.dError = value;
		} else {
			super.processResponseNode(name, value, parents);
		}
	}
	
	public String getAError() {
		return aError;
	}
	
	public Integer getCurParts() {
		return curParts;
	}
	
	public String getDError() {
		return dError;
	}

	public String getVError() {
		return vError;
	}
}
