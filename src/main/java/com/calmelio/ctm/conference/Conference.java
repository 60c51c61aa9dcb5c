/*
 * Holds one conference's settings in plain mutable fields, filled one setter at a time or all at
 * once by the copy constructor from any IConference. Capabilities live in a Capabilities holder.
 * The add methods and getCapabilities create that holder lazily, and setCapabilities replaces it
 * with a new wrapper. setPassword and setModeratorPIN also recompute the matching protected flag,
 * so call order matters: an explicit setPasswordProtected or setModeratorProtected holds only
 * until the next setPassword or setModeratorPIN.
 */
package com.calmelio.ctm.conference;

public class Conference implements IConference{

	/**
	 * Null until a capability is added, set or read through getCapabilities; setCapabilities(null)
	 * returns it to null.
	 */
	private Capabilities m_Capabilities;

	private String m_sConfGID;

	private String m_sName;

	private String m_sPassword;

	private String m_sPasswordDelimiter;

	private String m_sModeratorPIN;

	private String m_sDialNumber;

	private String m_sServicePrefix;

	private String m_sOrganizationID;

	private boolean m_bLocked;

	private boolean m_bPrivate;

	private int m_iMaxParticipants;

	private int m_iMaxCallRate;

	private int m_iMaxContentRate;

	private boolean m_bMediaEncrypted = false;

	private boolean m_bTlsEncrypted = false;

	private boolean m_bWaitingRoom;

	private boolean m_bPasswordProtected;

	private boolean m_bModeratorProtected;

	private Layout[] m_VideoLayouts;
	
	private boolean m_bLPPOn;
	
	

	public Conference(){
		
	}

	/**
	 * The two protected flags are copied after setPassword and setModeratorPIN, so the copy keeps
	 * the source's flags even when they disagree with its password or PIN. For example, a source
	 * with password "abc" but isPasswordProtected false stays unprotected.
	 */
	public Conference(IConference conference){
		setCapabilities(conference.getCapabilities());
		setConfGID(conference.getConfGID());
		setDialNumber(conference.getDialNumber());
		setMaxCallRate(conference.getMaxCallRate());
		setMaxContentRate(conference.getMaxContentRate());
		setMaxParticipants(conference.getMaxParticipants());
		setModeratorPIN(conference.getModeratorPIN());
		setName(conference.getName());
		setPassword(conference.getPassword());
		setPasswordDelimiter(conference.getPasswordDelimiter());
		setServicePrefix(conference.getServicePrefix());
		// The Layout array is taken by reference, so when the source is a Conference both objects
		// share one array and changes to its elements show in both.
		setVideoLayouts(conference.getVideoLayouts());
		
		setMediaEncrypted(conference.isMediaEncrypted());
		setTlsEncrypted(conference.isTlsEncrypted());
		setLocked(conference.isLocked());
		setModeratorProtected(conference.isModeratorProtected());
		setOrganizationID(conference.getOrganizationID());
		setPasswordProtected(conference.isPasswordProtected());
		setPrivate(conference.isPrivate());
		setWaitingRoom(conference.isWaitingRoom());
		setLPPOn(conference.isLPPOn());
	}

	/**
	 * Creates the holder on first use so capabilities can be added to a conference that never had
	 * any.
	 */
	public void addCapability(ICapability capability){
		if (null == m_Capabilities){
			m_Capabilities = new Capabilities();
		}
		
		m_Capabilities.addCapability(capability);
	}

	public void addCapability(String sCapability){
		if (null == m_Capabilities){
			m_Capabilities = new Capabilities();
		}
		
		m_Capabilities.addCapability(sCapability);
	}

	/**
	 * With no holder there is nothing to remove, so the call does nothing rather than create an
	 * empty holder.
	 */
	public void removeCapability(ICapability capability){
		if (null != m_Capabilities){
			m_Capabilities.removeCapability(capability);
		}
	}

	public void removeCapability(String sCapability){
		if (null != m_Capabilities){
			m_Capabilities.removeCapability(sCapability);
		}
	}

	/**
	 * Non-null input is wrapped in a new Capabilities, so the field never refers to the caller's
	 * object. Null clears the field, and a later getCapabilities then returns a new empty holder
	 * rather than null.
	 */
	public void setCapabilities(ICapabilities capabilities){
		if (null != capabilities){
			m_Capabilities = new Capabilities(capabilities);
		}
		else{
			m_Capabilities = null;
		}
	}

	public void setConfGID(String sConfGID){
		m_sConfGID = sConfGID;
	}

	public void setDialNumber(String sDialNumber){
		m_sDialNumber = sDialNumber;
	}

	public void setMediaEncrypted(boolean bValue){
		m_bMediaEncrypted = bValue;
	}

	public void setTlsEncrypted(boolean bValue){
		m_bTlsEncrypted = bValue;
	}

	public void setLocked(boolean bValue){
		m_bLocked = bValue;
	}

	public void setMaxCallRate(int iValue){
		m_iMaxCallRate = iValue;
	}

	public void setMaxContentRate(int iValue){
		m_iMaxContentRate = iValue;
	}

	public void setMaxParticipants(int iValue){
		m_iMaxParticipants = iValue;
	}

	/**
	 * Also derives the moderator-protected flag: null or "" gives false, "1234" gives true,
	 * overwriting any value from setModeratorProtected.
	 */
	public void setModeratorPIN(String sPIN){
		m_sModeratorPIN = sPIN;
		m_bModeratorProtected = (null != m_sModeratorPIN) && (m_sModeratorPIN.length() > 0);
	}

	public void setModeratorProtected(boolean bValue){
		m_bModeratorProtected = bValue;
	}

	public void setName(String sName){
		m_sName = sName;
	}

	/**
	 * Same derivation as setModeratorPIN, for the password-protected flag.
	 */
	public void setPassword(String sPassword){
		m_sPassword = sPassword;
		m_bPasswordProtected = (null != m_sPassword) && (m_sPassword.length() > 0);
	}

	public void setPasswordDelimiter(String sPasswordDelimiter){
		m_sPasswordDelimiter = sPasswordDelimiter;
	}

	public void setPasswordProtected(boolean bValue){
		m_bPasswordProtected = bValue;
	}

	public void setPrivate(boolean bValue){
		m_bPrivate = bValue;
	}

	public void setVideoLayouts(Layout[] layouts){
		m_VideoLayouts = layouts;
	}

	public void setWaitingRoom(boolean bValue){
		m_bWaitingRoom = bValue;
	}

	public void setServicePrefix(String sPrefix){
		m_sServicePrefix = sPrefix;
	}
	
	public void setLPPOn(boolean bValue){
		m_bLPPOn = bValue;
	}

	public void setOrganizationID(String sOrganizationID){
		m_sOrganizationID= sOrganizationID;
	}
	
	/**
	 * Never returns null: a missing holder is created here, so this getter can change state. The
	 * returned object is the live field that the add and remove methods also modify.
	 */
	public ICapabilities getCapabilities(){
		if (null == m_Capabilities){
			m_Capabilities = new Capabilities();
		}
		
		return m_Capabilities;
	}

	public String getConfGID(){
		return m_sConfGID;
	}

	public String getDialNumber(){
		return m_sDialNumber;
	}

	public int getMaxCallRate(){
		return m_iMaxCallRate;
	}

	public int getMaxContentRate(){
		return m_iMaxContentRate;
	}

	public int getMaxParticipants(){
		return m_iMaxParticipants;
	}

	public String getModeratorPIN(){
		return m_sModeratorPIN;
	}

	public String getName(){
		return m_sName;
	}

	public String getOrganizationID(){
		return m_sOrganizationID;
	}

	public String getPassword(){
		return m_sPassword;
	}

	public String getPasswordDelimiter(){
		return m_sPasswordDelimiter;
	}

	public String getServicePrefix(){
		return m_sServicePrefix;
	}

	public Layout[] getVideoLayouts(){
		return m_VideoLayouts;
	}

	public boolean isMediaEncrypted(){
		return m_bMediaEncrypted;
	}

	public boolean isTlsEncrypted(){
		return m_bTlsEncrypted;
	}

	public boolean isLocked(){
		return m_bLocked;
	}

	public boolean isLPPOn(){
		return m_bLPPOn;
	}
	
	public boolean isModeratorProtected(){
		return m_bModeratorProtected;
	}

	public boolean isPasswordProtected(){
		return m_bPasswordProtected;
	}

	public boolean isPrivate(){
		return m_bPrivate;
	}

	public boolean isWaitingRoom(){
		return m_bWaitingRoom;
	}
}
