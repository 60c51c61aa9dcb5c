/*
 * Control operations for an ICM server: querying its edition, plus the conference control
 * inherited from IConferenceControl.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.icm.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.errors.ServerControlException;

public interface IICMServerControl extends IServerControl, IConferenceControl {

	/**
	 * Get ICM edition 
	 * @return the server edition
	 * @throws ServerControlException
	 */
	ServerEdition getServerEdition() throws ServerControlException;
	
	/**
	 * Asks the server to set a conference's recording status, passing recorder credentials and the
	 * key of the current recording separately; failures surface as ConferenceException.
	 */
	void sendSetRecordingStatusRequest(String conferenceID, String recorderAuthUser, String recorderAuthKey, XMLAPIConstants.RecordingStatusCode status, String currentRecordingAuthKey) throws ConferenceException;
}
