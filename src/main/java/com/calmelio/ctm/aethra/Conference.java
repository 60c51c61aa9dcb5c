package com.calmelio.ctm.aethra;

import java.util.logging.Logger;

public class Conference {
	
	/**
	 * Video mode of a conference.
	 */
	public enum VideoMode {
		CONTINUOUS_PRESENCE,	// 1
		VOICE_SWITCHING,		// 2
		BROADCAST_ON,			// 3
		BROADCAST_OFF;			// 4
		
		/**
		 * Overloads the built-in valueOf(String) with a lookup by wire code. An unknown code is
		 * logged as a warning and yields null, so callers must handle null.
		 */
		public static VideoMode valueOf(int iValue){
			for (VideoMode tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(VideoMode.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );	

			return null;
		}
		
		public int value(){
			// Codes are 1-based (CONTINUOUS_PRESENCE = 1, BROADCAST_OFF = 4) and come from
			// declaration order, so reordering or inserting constants changes what goes on the
			// wire.
			return (this.ordinal() + 1);
		}
	}
	
	private String m_sConfGID;
	private int m_iMaxParts;
	private int m_iActiveParts;
	private boolean m_bFreezeOn;
	private Config m_Config;
	
	/**
	 * @param sConfGID the GUID of the conference to set.
	 */
	public void setConfGID(String sConfGID) {
		m_sConfGID = sConfGID;
	}
	/**
	 * @return the GUID of the conference.
	 */
	public String getConfGID() {
		return m_sConfGID;
	}
	/**
	 * @param bValue 0=off, 1=on.
	 */
	public void setFreezeOn(boolean bValue) {
		m_bFreezeOn = bValue;
	}
	/**
	 * @return 0 = off, 1 = on.
	 */
	public boolean isFreezeOn() {
		return m_bFreezeOn;
	}
	/**
	 * @param iMaxParts the maximum number of participants to set.
	 */
	public void setMaxParticipants(int iMaxParts) {
		m_iMaxParts = iMaxParts;
	}
	/**
	 * @return Maximum number of participants set for the conference.
	 */
	public int getMaxParticipants() {
		return m_iMaxParts;
	}
	/**
	 * @param iActiveParts the number of active participants to set.
	 */
	public void setActiveParticipants(int iActiveParts) {
		m_iActiveParts = iActiveParts;
	}
	/**
	 * @return Current number of active participants.
	 */
	public int getActiveParticipants() {
		return m_iActiveParts;
	}
	/**
	 * @param config the configuration to set.
	 */
	public void setConfig(Config config) {
		m_Config = config;
	}
	/**
	 * @return The configuration currently set for the conference.
	 */
	public Config getConfig() {
		return m_Config;
	}
}
