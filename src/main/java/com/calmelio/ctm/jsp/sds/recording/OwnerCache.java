package com.calmelio.ctm.jsp.sds.recording;

import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.errors.DirectoryAccessException;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.directory.impl.DirectoryUser;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves each distinct owner ID through the directory at most once and reuses the result.
 */
public class OwnerCache {

	/**
	 * Construct a new OwnerCache
	 * 
	 * @param size the expected number of different owners that will be referred by the recordings
	 * @param locale the locale according to which to derive the name order
	 * @throws Exception  
	 */
	public OwnerCache(int size, Locale locale, String sOrganizationID) throws Exception {
		m_agent = Helper.Tools.getDirectoryMgr().getDirectoryAgent(sOrganizationID);
		// A load factor of 1 lets the map hold the expected number of owners without resizing.
		m_owners = new HashMap<String, Owner>(size, 1);
		
		m_sNameOrder = Helper.findNameOrder(locale);
	}
	
	/**
	 * Get the owner of a recording
	 * 
	 * @param recording the recording whose owner is required
	 */
	public Owner getOwner(IRecordedMeeting recording) {
		// Recordings without an owner ID get no owner and are not cached.
		String id = recording.getOwnerID();
		if (null != id) {
			Owner owner = m_owners.get(id);
			// Failed or unknown lookups are cached too, so a missing user is not queried again.
			if (null == owner) {
				// we don't have this owner in the cache
				// create a new owner and cache it
				User user = UNKNOWN_USER;
				if (null != m_agent) {
					try {
						user = m_agent.getUser(id);
						
						if (null == user) {
							user = UNKNOWN_USER;
						}
					} catch (DirectoryAccessException e) {
						// After an access failure the directory is no longer queried, so every
						// later new owner resolves to the unknown user.
						m_agent = null;
						Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not get recording owner by user id", e);
					} catch (DirectoryException e) {
						Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not get recording owner by user id", e);
					}
				}
				
				owner = new Owner(user, m_sNameOrder);
				m_owners.put(id, owner);
			}
			
			return owner;
		}
		
		return null;
	}
	
	/**
	 * Shared placeholder for owners the directory cannot supply.
	 */
	private static final User UNKNOWN_USER = new DirectoryUser();

	private String m_sNameOrder;
	private DirectoryAgent m_agent = null;
	private Map<String, Owner> m_owners;
}
