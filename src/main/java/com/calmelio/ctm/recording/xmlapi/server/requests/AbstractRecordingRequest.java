/*
 * Collects the fields of an incoming recording request as a parser reports elements. startElement
 * creates the container for a top-level Config, Recording, RecordingID_List or Category_List, and
 * processElement fills that container or stores top-level scalars such as RequestID, ConfPIN,
 * MaxRecordingDuration and MaxBitRate. Subclasses make public only the getters their message
 * needs. Nested values rely on their container's start element having been seen first.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.RecorderConfig;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

public abstract class AbstractRecordingRequest extends AbstractIncomingXMLMessage {

	/**
	 * Stays 0 until a top-level RequestID element is parsed.
	 */
	private int m_iRequestID;
	private RecorderConfig m_Config;
	private RecordedMeeting m_RecordingInfo;
	private LinkedList<String> m_RecordingIDs;
	private LinkedList<String> m_Categories;
	private String m_sConfPIN;
	private int m_iMaxDuration;
	/**
	 * Stays RATE_UNDEFINED unless a top-level MaxBitRate element is parsed.
	 */
	private RecordingRate m_BitRate = RecordingRate.RATE_UNDEFINED;

	protected AbstractRecordingRequest() {
		super();
	}
	
	public int getRequestID() {
		return m_iRequestID;
	}

    @Override
    public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// Top-level values are matched by name; unknown top-level names are ignored without a
		// warning.
		if (parents.isEmpty()) {
    		if (sName.equals("RequestID")) {
    			// Integer.parseInt throws NumberFormatException on a non-numeric value; the same
    			// holds for MaxRecordingDuration.
    			m_iRequestID = Integer.parseInt(sValue);
    		} else if (sName.equals("RecordingID")) {
    			// Delete_Recording_Request or Generate_Ticket_Request or Get_Recording_Info_Request
    			m_RecordingIDs = new LinkedList<String>();
    			// Each top-level RecordingID starts a new list, so two top-level IDs leave only
    			// the second.
    			m_RecordingIDs.addLast(sValue);
    		} else if (sName.equals("ConfPIN")) {
    			m_sConfPIN = sValue;
    		} else if (sName.equals("MaxRecordingDuration")) {
    			m_iMaxDuration = Integer.parseInt(sValue);
    		} else if (sName.equals("MaxBitRate")) {
        		// RecordingRate.valueOf throws IllegalArgumentException when the text is not the
        		// exact name of a constant.
        		m_BitRate = RecordingRate.valueOf(sValue);
    		}
		} else {
			// Only the innermost parent picks the target; e.g. Category inside Category_List
			// arrives with parents ["Category_List"].
			String sParent = parents.getLast();
			if (sParent.equals("Config")) {
				// Relies on the Config start element having created m_Config; Recording values
				// likewise rely on m_RecordingInfo.
				Helper.setRecorderConfigProperty(m_Config, sName, sValue);
			} else if (sParent.equals("Recording")) {
				Helper.setRecordingProperty(m_RecordingInfo, sName, sValue);
			} else if (sParent.equals("RecordingID_List")) {
				// Delete_Recording_Request
				if (sName.equals("RecordingID")) {
					m_RecordingIDs.addLast(sValue);
				} else {
					Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
				}
			} else if (sParent.equals("Category_List")) {
				// Add_Recording_Category_Request or Delete_Recording_Category_Request or Assign_Recording_Category_Request
				if (parents.size() == 1) {
					if (sName.equals("Category")) {
						m_Categories.addLast(sValue);
					} else {
						Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
					}
				} else {
					Helper.setRecordingProperty(m_RecordingInfo, sName, sValue);
				}
			}
		}
    }
    
    @Override
    public void startElement(String sName, LinkedList<String> parents) {
		// Only top-level start elements create containers; a nested element with one of these
		// names creates nothing.
		if (parents.isEmpty()) {
			if (sName.equals("Config")) {
				m_Config = new RecorderConfig();
			} else if (sName.equals("Recording")) {
				m_RecordingInfo = new RecordedMeeting();
			} else if (sName.equals("RecordingID_List")) {
				m_RecordingIDs = new LinkedList<String>();
			} else if (sName.equals("Category_List")) {
				m_Categories = new LinkedList<String>();
			}
		}
	}
	
	protected String getConferencePIN() {
		return m_sConfPIN;
	}
	
	protected int getMaxDuration() {
		return m_iMaxDuration;
	}

	protected RecordingRate getBitRate() {
		return m_BitRate;
	}

	protected IRecorderConfig getRecorderConfig() {
		return m_Config;
	}
	
	protected IRecordedMeeting getRecordingInfo() {
		return m_RecordingInfo;
	}
	
	protected String getRecordingID() {
		// Returns the last ID collected, so at least one RecordingID element must have been parsed
		// first.
		return m_RecordingIDs.getLast();
	}

	protected String[] getRecordingIDList() {
		// toArray returns a new array in document order, so callers may change it without touching
		// the list.
		return m_RecordingIDs.toArray(new String[0]);
	}
	
	protected String[] getCategoryList() {
		return m_Categories.toArray(new String[0]);
	}

}
