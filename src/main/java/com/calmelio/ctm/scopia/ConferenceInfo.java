package com.calmelio.ctm.scopia;

import com.calmelio.ctm.util.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Summarized conference information.
 * 
 */
public class ConferenceInfo
{
    private String m_sGID;
    private String m_sName;
    private String m_sNumName;
    private String m_sDesc;
    private String m_sServicePrefix;

    private int m_iMaxParticipants;
    private int m_iCurrParticipants;
    private int m_iMaxBW;
    
    private boolean m_bAudio;
    private boolean m_bVideo;
    private boolean m_bFrozen;
    private boolean m_bWaitingRoom;
    private boolean m_bPwdProtected;
    private boolean m_bChairPwdProtected;
    private boolean m_bLPPOn;
    
    /**
     * Sets element's field value, according to the element's name.
     * @param name - the name of the element.
     * @param value - the value of the element.
     */
    public void setProperty(String name, String value)
    {
        // Any failure, such as a non-numeric count or a null name, is logged at SEVERE and
        // swallowed, and the field keeps its earlier value. Names that match no branch are
        // ignored.
        try
        {
            // Element names are matched exactly and case-sensitively.
            if (name.equals("ConfGID")) m_sGID = value;
            else if (name.equals("ACaps")) m_bAudio = StringUtils.getBooleanFromString(value);
            else if (name.equals("VCaps")) m_bVideo = StringUtils.getBooleanFromString(value);
            else if (name.equals("MaxParts")) m_iMaxParticipants = Integer.parseInt(value);
            else if (name.equals("CurParts")) m_iCurrParticipants = Integer.parseInt(value);
            else if (name.equals("Name")) m_sName = value;
            else if (name.equals("NumName")) m_sNumName = value;
            else if (name.equals("Desc")) m_sDesc = value;
            else if (name.equals("ServicePrefix")) m_sServicePrefix = value;
            else if (name.equals("Frozen")) m_bFrozen = StringUtils.getBooleanFromString(value);
            else if (name.equals("PassPrtct")) m_bPwdProtected = StringUtils.getBooleanFromString(value);
            else if (name.equals("ChPassPrtct")) m_bChairPwdProtected = StringUtils.getBooleanFromString(value);
            else if (name.equals("WROn")) m_bWaitingRoom = StringUtils.getBooleanFromString(value);
            else if (name.equals("LPPOn")) m_bLPPOn = StringUtils.getBooleanFromString(value);
            else if (name.equals("MaxBW"))
            {
                // Example: "384000" gives 384, and "1500" gives 1.5, which Math.round makes 2. Any
                // value under 500 rounds to 0, which add() then treats as unset.
                float f = Float.parseFloat(value) / 1000f; // convert to kbps
                setMaxBandwidth(Math.round(f));
            }
        }
        catch (Throwable e)
        {
            // The logger is named after this class's package, not after the class.
            Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Error while parsing value of " + name + " element", e);
        }
    }
    
    public ConferenceInfo()
    {
    }
    
    /**
     * Adds all extra fields of given <code>ConferenceInfo</code> to this instance.
     * @param conferenceInfoPart - <code>ConferenceInfo</code> instance to be added to this instance.
     */
    public void add(ConferenceInfo conferenceInfoPart)
    {
        // Fills only the fields that are still at their default: null strings, zero numbers and
        // false flags. Values already set here are kept, and a true flag is never cleared. A zero
        // count, even one that was parsed, is replaced by the part's value. A null part throws
        // NullPointerException.
        if (null == m_sGID) m_sGID = conferenceInfoPart.getGID();
        if (!m_bAudio) m_bAudio = conferenceInfoPart.isAudioCapable();
        if (!m_bVideo) m_bVideo = conferenceInfoPart.isVideoCapable();
        if (0 == m_iMaxBW) m_iMaxBW = conferenceInfoPart.getMaxBandwidth();
        if (0 == m_iMaxParticipants) m_iMaxParticipants = conferenceInfoPart.getMaxParticipants();
        if (0 == m_iCurrParticipants) m_iCurrParticipants = conferenceInfoPart.getCurrParticipants();
        
        if (null == m_sName) m_sName = conferenceInfoPart.getName();
        if (null == m_sNumName) m_sNumName = conferenceInfoPart.getNumName();
        if (null == m_sDesc) m_sDesc = conferenceInfoPart.getDescription();
        if (null == m_sServicePrefix) m_sServicePrefix = conferenceInfoPart.getServicePrefix();

        if (!m_bFrozen) m_bFrozen = conferenceInfoPart.isFrozen();
        if (!m_bPwdProtected) m_bPwdProtected = conferenceInfoPart.isPasswordProtected();
        if (!m_bChairPwdProtected) m_bChairPwdProtected = conferenceInfoPart.isChairPasswordProtected();
        if (!m_bWaitingRoom) m_bWaitingRoom = conferenceInfoPart.isWaitingRoom();
        if (!m_bLPPOn) m_bLPPOn = conferenceInfoPart.isLPPOn();
    }
    /**
     * @return conference's GID, a unique identifier of the conference for the current lifetime
     * <p>All operations with conferences are preformed according to the GID
     */
    public String getGID() { return m_sGID; }
    /**
     * @return the name of the Conference
     */
    public String getName() { return m_sName; }
    /**
     * @return the number used to dial this Conference
     */
    public String getNumName() { return m_sNumName; }
    /**
     * @return the service prefix of the Conference
     */
    public String getServicePrefix() { return m_sServicePrefix; }
    /**
     * @return the description of the Conference
     */
    public String getDescription() { return m_sDesc; }
    /**
     * @return the maximum conference bandwidth in kbps
     */
    public int getMaxBandwidth() { return m_iMaxBW; }
    /**
     * @return the maximum number of participants that can connected to the conference
     */
    public int getMaxParticipants() { return m_iMaxParticipants; }
    /**
     * @return the current number of pending participants and / or active participants
     */
    public int getCurrParticipants() { return m_iCurrParticipants; }
    /**
     * @return True if Conference supports audio calls
     */
    public boolean isAudioCapable() { return m_bAudio; }
    /**
     * @return True if Conference supports video calls
     */
    public boolean isVideoCapable() { return m_bVideo; }
    /**
     * @return True if the conference is locked
     */
    public boolean isFrozen() { return m_bFrozen; }
    /**
     * @return True if the conference has a Waiting Room
     */
    public boolean isWaitingRoom() { return m_bWaitingRoom; }
    /**
     * @return True if the conference is password protected
     */
    public boolean isPasswordProtected() { return m_bPwdProtected; }
    /**
     * @return True if the conference is chair password protected
     */
    public boolean isChairPasswordProtected() { return m_bChairPwdProtected; }
    /**
     * @return True if the conference LPP mode is ON
     */
    public boolean isLPPOn() { return m_bLPPOn; }

    /**
     * setProperty also calls this for MaxBW, so an override changes how parsed bandwidth is
     * stored.
     */
    protected void setMaxBandwidth(int iMaxBW) { m_iMaxBW = iMaxBW; }
}
