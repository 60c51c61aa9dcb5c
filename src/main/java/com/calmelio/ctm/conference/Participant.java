package com.calmelio.ctm.conference;

import com.calmelio.ctm.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Mutable participant record; string fields start null and the numeric IDs and timeout start at
 * -1, meaning not set.
 */
public class Participant implements IParticipant {
	private String m_sIP;
	private String m_sProtocol;
	private String m_sCUID;
	private String m_sCallingAddress;
	private String m_sDialString;
	private String m_sName;
	private String m_sCallRate;
	private String m_sServerAddress;
	private String m_sCalloutID;
	private String m_sType;
    private String m_sUserID;
    private String m_sParticipantPIN;
    private String m_sPID;
    private String m_sLayoutID;
    private String m_sConfGID;
    private String m_sTPID;
    private String m_sVisibility;
    private String m_sDialStringPrefix;
    private String m_sOrganization;
    /**
     * -1 marks an unset conference ID, server ID or call timeout.
     */
    private int m_iConfID=-1;
	private int m_iServerID=-1;
	private int m_iCallTimeout=-1;
	private boolean m_bDialOut;
	private boolean m_bLecturer;
	private boolean m_bLocal;
	private boolean m_bPresenter;
	private boolean m_bFECCEnabled;
	private Map<String, String> m_Properties;
	private ICallStatus m_CallStatus;
	private Map<IMediaChannel.Type, Map<IMediaChannel.Direction, IMediaChannel>> m_MediaChannels;
	private MCUInfo m_MCUInfo;

	public Participant () {
	}
	
	/**
	 * Copies through the source getters, so derived values are stored as plain values in the copy:
	 * a resolved IP or derived protocol, a calling address that fell back to the IP, and a fresh
	 * empty call status when the source had none.
	 */
	public Participant (IParticipant source) {
		m_sName = source.getName();
		m_sIP = source.getIP();
		m_sCallingAddress = source.getCallingAddress();
		m_sCUID = source.getCUID();
		m_sProtocol = source.getProtocol();
		m_sCallRate = source.getCallRate();
		m_sServerAddress = source.getServerAddress();
		m_sCalloutID = source.getCalloutID();
		m_sType = source.getType();
		m_sConfGID = source.getConfGID();
		m_sPID = source.getPID();
		m_sLayoutID = source.getLayoutID();
		m_sUserID = source.getUserID();
		// The dial-in string of the source fills the dial string field.
		m_sDialString = source.getDialInString();
		m_sTPID = source.getTPID();
		m_sVisibility = source.getVisibility();
		m_sDialStringPrefix = source.getDialStringPrefix();
		m_sOrganization = source.getOrganization();
		m_bDialOut = source.isDialout();
		m_bLecturer = source.isLecturer();
		m_bLocal = source.isLocal();
		m_bPresenter = source.isPresenter();
		m_bFECCEnabled = source.isFECCEnabled();
		m_iConfID = source.getConferenceID();
		m_iServerID = source.getServerID();
		m_iCallTimeout = source.getCallTimeout();
		m_CallStatus = source.getCallStatus();
		// The PIN arrives as a char array and is stored as a String; a null PIN leaves the field
		// null.
		char[] sPIN = source.getParticipantPIN();
		if (null != sPIN) {
			m_sParticipantPIN = String.valueOf(sPIN);
		}
		for (String name : source.listPropertyNames()) {
			setProperty (name, source.getProperty(name));
		}
		// The copy gets its own property and channel maps, but each channel object and the MCU
		// info are the same references as in the source.
		for (IMediaChannel c : source.listMediaChannels()) {
			addOrUpdateMediaChannel (c);
		}
		m_MCUInfo = source.getMCUInfo();
	}
	
	public void setProtocol(String sProtocol) {
		m_sProtocol = sProtocol;
	}
	public void setCallRate(String sRate) {
		m_sCallRate = sRate;
	}
	public void setServerAddress(String sAddress) {
		m_sServerAddress = sAddress;
	}
	public void setConferenceID (int iConfID) {
		m_iConfID = iConfID;
	}
	public void setConfGID(String sConfGID) {
		m_sConfGID = sConfGID;
	}
	public void setPID (String sPID) {
		m_sPID = sPID;
	}
    public void setLayoutID(String sLayoutID) {
        m_sLayoutID = sLayoutID;
    }
    public void setParticipantPIN(String sPIN) {
		m_sParticipantPIN = sPIN;
	}
    public void setCalloutID(String sCalloutID) {
    	m_sCalloutID = sCalloutID;
    }
    public void setDialout(boolean isDialOut) {
		m_bDialOut = isDialOut;
	}
	public void setServerID(int serverID) {
		m_iServerID = serverID;
	}
	
	// =======================================================================
	// ============================ IParticipant =============================
	// =======================================================================

	/**
	 * Gets the participant IP address, if known. If the IP is not available,
	 * but the calling address is available, the IP may be resolved from it.
	 */
	public String getIP () {
		// The IP is resolved at most once and cached; addresses with a colon, such as "sip:x" or
		// "host:1720", and addresses with '@' are never resolved.
		if (null == m_sIP) {
			if (null != m_sCallingAddress) {
				int ind = m_sCallingAddress.indexOf(':');
				if (ind < 0) {
					if (StringUtils.isValidIP(m_sCallingAddress)) {
						m_sIP = m_sCallingAddress;
					}
					else if (m_sCallingAddress.indexOf('@') < 0) {
						// A host name triggers a blocking DNS lookup; on failure the IP stays
						// null, so the next call tries the lookup again.
						try {
							InetAddress inetAddress = InetAddress.getByName(m_sCallingAddress);
							m_sIP = inetAddress.getHostAddress();
						}
						catch (UnknownHostException ex) {}
					}
				}
			}
		}
		return m_sIP;
	}
	
	/**
	 * Returns the protocol. It may either be retrieved from the protocol information
	 * (if it was set) or derived from the calling address (its prefix or format).
	 * CUWeb is assumed if there is no calling address.
	 */
	public String getProtocol () {
		// The derived protocol is cached, so later changes to the calling address have no effect
		// unless setProtocol(null) is called first.
		if (null == m_sProtocol) {
			if (null != m_sCallingAddress) {
				int ind = m_sCallingAddress.indexOf(':');
				// ind > 0 needs a non-empty prefix: "sip:a@b" gives SIP, "cu:x" CUWEB, "isdn:123"
				// H.320, and any other prefix, such as "host:1720", gives H.323.
				if (ind > 0) {
					String sPref = m_sCallingAddress.substring(0, ind);
					if (sPref.equalsIgnoreCase("sip")) {
                    	m_sProtocol = "SIP";
                    }
                    else if (sPref.equalsIgnoreCase("cu")) {
                        m_sProtocol = "CUWEB";
                    }
                    else if (sPref.equalsIgnoreCase("isdn")) {
                    	m_sProtocol = "H.320";
                    }
                    else {
                    	m_sProtocol = "H.323";
                    }
                } else if (m_sCallingAddress.indexOf('@') > 0) {
                	m_sProtocol = "SIP";
                }
                else {
					m_sProtocol = "H.323";
				}
			}
			// Only reached with no calling address, since every branch above sets a protocol.
			if (null == m_sProtocol) {
				// By default assume CUWeb
				m_sProtocol = "CUWEB";
			}
		}
		return m_sProtocol;
	}
	
	/**
	 * Gets the calling address, or the IP if no calling address is set.
	 */
	public String getCallingAddress () {
		if (null != m_sCallingAddress) {
			return m_sCallingAddress;
		}
		else {
			// Falls back to the IP field directly, without the resolution done in getIP, so this
			// can return null.
			return m_sIP;
		}
	}
	
	/**
	 * Gets the call rate of the participant. May return null if unknown.
	 */
	public String getCallRate () {
		return m_sCallRate;
	}
	
	/**
	 * Gets the CU ID of the participant. May return null if unknown.
	 */
	public String getCUID() {
		return m_sCUID;
	}
	
	/**
	 * Returns the participant name, which may be used for display purposes.
	 */
	public String getName () {
		return m_sName;
	}

	/**
	 * Gets the conference ID
	 */
	public int getConferenceID() {
		return m_iConfID;
	}
	
	/**
	 * Gets the ConfGID
	 */
	public String getConfGID () {
		return m_sConfGID;
	}
	
	/**
	 * Gets the PID
	 */
	public String getPID () {
		return m_sPID;
	}

    /**
	 * Gets the CalloutID
	 */
    public String getCalloutID() {
    	return m_sCalloutID;
    }

    public String getLayoutID() {
        return m_sLayoutID;
    }

    /**
	 * Gets the ServerAddress
	 */
	public String getServerAddress () {
		return m_sServerAddress;
	}
	
	/**
	 * Gets the dial-in string
	 */
	public String getDialInString()
	{
		return m_sDialString;
	}
	
	/**
	 * Gets the userID
	 */
	public String getUserID() {
		return m_sUserID;
	}
	
	/**
	 * Gets the serverID
	 */
	public int getServerID() {
		return m_iServerID;
	}
	
	public MCUInfo getMCUInfo() {
		return m_MCUInfo;
	}

	/**
	 * Returns true if the client is a certain type of desktop client.
	 */
	public boolean isDesktopClient() {
		// Matching is exact and case-sensitive; a null type is neither desktop nor mobile.
		return (null != m_sType &&
			(m_sType.equals("DesktopClient") || 
			 m_sType.equals("UC_CLIENT") ||
			 m_sType.equals("UC_DATAONLYCLIENT")));
	}
	
	/**
	 * Returns true if the client is a certain type of mobile client.
	 */
	public boolean isMobileClient() {
		return (null != m_sType &&
			(m_sType.equals("MobileClient") || 
			 m_sType.equals("UC_MOBILECLIENT") ||
			 m_sType.equals("UC_DATA_MOBILECLIENT")));
	}

    public boolean isDialout() {
		return m_bDialOut;
	}
	
	/**
	 * Gets the value for the specified property name.
	 * @param name Property name (case-sensitive).
	 * @return Property value or null if not found.
	 */
	public String getProperty (String name) {
		if (null != m_Properties) {
			return m_Properties.get(name);
		}
		return null;
	}
	
	/**
	 * Lists all property names or returns an empty array.
	 */
	public String[] listPropertyNames() {
		if (null != m_Properties) {
			// Returns a new array each call; HashMap gives no defined name order.
			return m_Properties.keySet().toArray(new String[0]);
		}
		return new String[0];
	}
	
	/**
	 * Gets the current status of this call.
	 * 
	 * @return A status object, or an empty one if unknown.
	 */
	public ICallStatus getCallStatus () {
		if (null != m_CallStatus) {
			return m_CallStatus;
		}
		// If the call status is still null, return an empty one.
		return new CallStatus();
	}

	/**
	 * Gets the participant PIN.
	 * @return A char array with the PIN or null if not available.
	 */
	public char[] getParticipantPIN() {
		// Returns a new array each call, so callers may clear it without affecting the stored PIN.
		return (null != m_sParticipantPIN) ? m_sParticipantPIN.toCharArray() : null;
	}
	
	/**
	 * Returns participant's customized call timeout in seconds.
	 * @return A number of seconds or -1 if not set.
	 */
	public int getCallTimeout() {
		return m_iCallTimeout;
	}
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.conference.IParticipant#getType()
	 */
	public String getType() {
		return m_sType;
	}

	/**
	 * Obtains the specified media channel information.
	 * @param ctype Media channel type.
	 * @param cdir Media channel direction.
	 * @return The media channel or null if a media channel with the given attributes
	 * was not found.
	 */
	public IMediaChannel getMediaChannel (IMediaChannel.Type ctype, IMediaChannel.Direction cdir) {
		if (null != m_MediaChannels) {
			Map<IMediaChannel.Direction, IMediaChannel> channels = m_MediaChannels.get(ctype);
			if (null != channels) {
				return channels.get(cdir);
			}
		}
		return null;
	}

    /**
     * Gets the TPID of this participant.
     * @return The TPID
     */
    public String getTPID() {
    	return m_sTPID;
    }
    
    /**
     * Gets the participant's visibility.
     * @return Participant visibility, can be null.
     */
    public String getVisibility() {
    	return m_sVisibility;
    }
    
    /**
     * Gets the participant's dial string prefix.
     * @return Participant's dial string prefix, can be null.
     */
    public String getDialStringPrefix() {
    	return m_sDialStringPrefix;
    }

    /**
     * Gets the participant's organization.
     * @return Participant's orga, can be null.
     */
    public String getOrganization() {
    	return m_sOrganization;
    }

    /* (non-Javadoc)
     * @see com.calmelio.ctm.conference.IParticipant#listMediaChannels()
     */
    public IMediaChannel[] listMediaChannels() {
    	// EnumMap iteration puts channels in declaration order of Type, then of Direction; emptied
    	// type entries add nothing.
    	LinkedList<IMediaChannel> ret = new LinkedList<IMediaChannel>();
    	if (null != m_MediaChannels) {
    		for (Map<IMediaChannel.Direction, IMediaChannel> mm : m_MediaChannels.values()) {
    			for (IMediaChannel ch : mm.values()) {
    				ret.add(ch);
    			}
    		}
    	}
    	return ret.toArray(new IMediaChannel[0]);
    }

    /* (non-Javadoc)
	 * @see com.calmelio.ctm.conference.IParticipant#isLecturer()
	 */
    public boolean isLecturer() {
		return m_bLecturer;
	}
	
	/**
	 * Returns true is the participant is the local one, false otherwise.
	 */
	public boolean isLocal () {
		return m_bLocal;
	}
	
	/**
	 * Returns true if the participant is the presenter, false otherwise.
	 */
	public boolean isPresenter() {
		return m_bPresenter;
	}

    /**
   	 * Returns true if FECC is enabled for this participant, false otherwise.
   	 */
    public boolean isFECCEnabled () {
    	return m_bFECCEnabled;
    }

    // =======================================================================
	// =========================== Writeable Part ============================
	// =======================================================================

    public void setName (String sName) {
    	m_sName = sName;
    }
    
    public void setIP (String sIP) {
    	m_sIP = sIP;
    }
    
    public void setUserID (String sUserID) {
    	m_sUserID = sUserID;
    }
    
    public void setCallingAddress(String sCallingAddress) {
    	m_sCallingAddress = sCallingAddress;
    }
    
    public void setDialString(String sDialString)
    {
    	m_sDialString = sDialString;
    }
    
    public void setProperty (String name, String value) {
    	if (null == m_Properties) {
    		// Capacity 4 with load factor 1.0 holds four properties before the first resize.
    		m_Properties = new HashMap<String, String>(4, 1.0f);
    	}
    	// A null value is stored as given, and getProperty then returns null as it does for a
    	// missing name.
    	m_Properties.put(name, value);
    }
    
    public void setCallStatus (ICallStatus callStatus) {
    	m_CallStatus = callStatus;
    }
    
    /**
	 * Sets the CUID
	 * 
	 * @param sCUID - new CUID
	 */
	public void setCUID (String sCUID) {
		m_sCUID = sCUID;
	}
	
	/**
	 * Sets the participant's call timeout in seconds.
	 * @param iSeconds
	 */
	public void setCallTimeout (int iSeconds) {
		m_iCallTimeout = iSeconds;
	}

	public void setType(String sType) {
		m_sType = sType;
	}
	
	/**
	 * Adds (or replaces) a media channel with the specified type and direction.
	 * @param channel An instance of IMediaChannel.
	 */
	public void addOrUpdateMediaChannel (IMediaChannel channel) {
		if (null == m_MediaChannels) {
			m_MediaChannels = new EnumMap<IMediaChannel.Type, Map<IMediaChannel.Direction, IMediaChannel>>(IMediaChannel.Type.class);
		}
		// A null channel throws NullPointerException here.
		IMediaChannel.Type ctype = channel.getType();
		Map<IMediaChannel.Direction, IMediaChannel> mm = m_MediaChannels.get(ctype);
		if (null == mm) {
			mm = new EnumMap<IMediaChannel.Direction, IMediaChannel>(IMediaChannel.Direction.class);
			m_MediaChannels.put(ctype, mm);
		}
		// One channel per type and direction; a second channel with the same pair replaces the
		// first, and the reference is stored, not copied.
		mm.put(channel.getDirection(), channel);
	}
	
	/**
	 * Removes a media channel.
	 * @param ctype Channel type.
	 * @param cdir Channel direction.
	 */
	public void removeMediaChannel (IMediaChannel.Type ctype, IMediaChannel.Direction cdir) {
		if (null != m_MediaChannels) {
			Map<IMediaChannel.Direction, IMediaChannel> channels = m_MediaChannels.get(ctype);
			if (null != channels) {
				// An emptied inner map stays in place; listing and lookup treat it as having no
				// channels.
				channels.remove(cdir);
			}
		}
	}
	
	/**
	 * Resets the media channels collection.
	 */
	public void resetMediaChannels () {
		// Only the inner maps are cleared; the type keys remain, which listMediaChannels handles
		// by yielding nothing for them.
		if (null != m_MediaChannels) {
			for (Map<IMediaChannel.Direction, IMediaChannel> channels : m_MediaChannels.values()) {
				channels.clear();
			}
		}
	}

	/**
	 * @param bLecturer The lecturer flag to set.
	 */
	public void setLecturer(boolean bLecturer) {
		m_bLecturer = bLecturer;
	}
	
	/**
	 * Sets the isLocal flag.
	 * @param bLocal
	 */
	public void setLocal (boolean bLocal) {
		m_bLocal = bLocal;
	}

	/**
	 * Sets the presenter flag.
	 */
	public void setPresenter(boolean bPresenter) {
		m_bPresenter = bPresenter;
	}

	/**
	 * Sets the participant TPID. 
	 * @param sTPID
	 */
	public void setTPID (String sTPID) {
		m_sTPID = sTPID;
	}

	/**
	 * Sets the participant's visibility.
	 */
	public void setVisibility(String sVisibility) {
		m_sVisibility = sVisibility;
	}

	/**
	 * Sets the participant's dial string prefix.
	 */
	public void setDialStringPrefix(String sDialStringPrefix) {
		m_sDialStringPrefix = sDialStringPrefix;
	}
	
	/**
	 * Sets the participant's organization.
	 */
	public void setOrganization(String sOrganization) {
		m_sOrganization = sOrganization;
	}

	public void setMCUInfo (MCUInfo mcuInfo) {
		m_MCUInfo = mcuInfo;
	}
	
	public void setFECCEnabled (boolean b) {
		m_bFECCEnabled = b;
	}
}
