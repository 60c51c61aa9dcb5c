/*
 * Read-only view extending IConference with the int conference ID, custom key-value data, extra
 * commands, frame rate, send and receive rate bounds including HD send, recording ID, call type,
 * lecturer, organization, cascade rate and a streaming-only flag.
 */
package com.calmelio.ctm.conference.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IConference;

import java.util.Collection;
import java.util.Map;

public interface IConferenceInfo extends IConference {
	int getConferenceID();
	Map<String, String> getCustomData();
	Collection<String> getExtraCommands();
	int getFrameRate();
	int getMaxReceiveRate();
	int getMaxSendRate();
	int getMaxSendRateHD();
	int getMinReceiveRate();
	int getMinSendRate();
	int getMinSendRateHD();
	String getRecordingID();
	CallType getType();
	String getLecturer();
	String getOrganization();
	int getCascadeRate();
	boolean isStreamingOnly();
}
