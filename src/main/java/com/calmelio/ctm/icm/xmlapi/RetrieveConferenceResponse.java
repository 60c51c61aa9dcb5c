/*
 * Parses a conference retrieval response into an ICMConferenceInfo. startElement opens a fresh
 * conference at the root and a LayoutInfo or MCUInfo holder for Layout or MCU children of
 * Conference. processResponseNode routes each value by its parent name to the conference or to the
 * open holder, and endElement attaches the finished holder to the conference and clears it.
 * Root-level Organization and FullLayoutDataFilled values are kept aside and applied only when
 * getConferenceInfo is called.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.icm.ICMConferenceInfo;
import com.calmelio.ctm.icm.LayoutInfo;
import com.calmelio.ctm.icm.MCUInfo;
import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RetrieveConferenceResponse extends Response {
	
	private ICMConferenceInfo conferenceInfo = new ICMConferenceInfo();
	private boolean isFullLayoutDataFilled;
	private LayoutInfo layoutInfo;
	private MCUInfo mcuInfo;
	private String organization;
	
	public RetrieveConferenceResponse() {
		super();		
	}
	
	/**
	 * Applies the root-level values on every call, so call it after parsing has finished. The flag
	 * is only ever set to true here and never cleared.
	 */
	public ICMConferenceInfo getConferenceInfo() { 
		if (isFullLayoutDataFilled)
			conferenceInfo.setFullLayoutData(true);
		if (null != organization) {
			conferenceInfo.setProperty(ORGANIZATION, organization);
		}		
		return this.conferenceInfo; 
	}
	
	public String getOrganization() { return organization; }

	public void startElement(String sName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (sName.equals(CONFERENCE))
				this.conferenceInfo = new ICMConferenceInfo();
		} else {
			if (parents.getLast().equals(CONFERENCE)) {							
				if (sName.equals(LAYOUT))					
					layoutInfo = new LayoutInfo();					
				else if (sName.equals(MCU))
					mcuInfo = new MCUInfo();
			}
		}		
	}
	
	/**
	 * Values directly under Conference become conference properties. Deeper values go to an open
	 * layout, which also receives their parent name, before any open MCU. Otherwise a warning is
	 * logged and the value is dropped.
	 */
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		if (!parents.isEmpty()) {
			String sParent = parents.getLast();
			if (sParent.equals(CONFERENCE)) {
				conferenceInfo.setProperty(sName, sValue);				
			} else {
				if (null != layoutInfo)
					layoutInfo.setProperty(sParent, sName, sValue);
				else if (null != mcuInfo)
					mcuInfo.setProperty(sName, sValue);
				else
					Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unexpected XML element: " + sParent);				
			}
		} else {
			// Other root-level names are ignored.
			if (sName.equals(ORGANIZATION))
				organization = sValue;
			else if (sName.equals(FULLLAYOUTDATAFILLED))
				isFullLayoutDataFilled = StringUtils.getBooleanFromString(sValue, false);
		}
	}
	
	public void endElement(String sName, LinkedList<String> parents) {
		// A layout whose ID is null is not added, but the holder is still cleared so that later
		// values cannot land in it.
		if (sName.equals(LAYOUT)) {
			if (null != layoutInfo) {
				if (null != layoutInfo.getID()) {
					if (null != conferenceInfo)
						conferenceInfo.addLayout(layoutInfo);
					else
						Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unexpected XML tag: "+ sName +" element detected outside of " + CONFERENCE + " element");
				}
				layoutInfo = null;
			}
		} else if (sName.equals(MCU)) {
			if (null != mcuInfo) {
				if (null != conferenceInfo)
					conferenceInfo.addMCUInfo(mcuInfo);
				else
					Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unexpected XML tag: "+ sName +" element detected outside of " + CONFERENCE + " element");
				
				mcuInfo = null;
			}
		}
	}
}
