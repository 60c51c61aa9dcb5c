/*
 * Keeps one meeting's settings in memory behind IMeeting: identifiers, PINs, feature switches,
 * recording and call-rate limits, video layouts, MCU details and extra dial strings. Public and
 * package-private setters fill it in, and several getters combine fields rather than return one,
 * such as streaming needing both allowed and enabled, or lecture mode being withheld in TP mode.
 * Layouts pass through addPersonalLayout, which may append a synthetic Personal layout depending
 * on the LPP flag; both it and updateAvailableVideoGeometriesMode recompute the TP-mode flag from
 * Live layouts. MCU info drives version-gated drag-and-drop, lecture-mode and magic-port flags.
 * PIN arrays are copied on the way in and out.
 */
package com.calmelio.ctm.meetings.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic implementation of {@link IMeeting}
 ***/
public class Meeting implements IMeeting {

    private String m_sID;
    /**
     * -1 means no conference ID yet; setConfID treats any negative value as that unset state.
     */
    private int m_iConfID;
    private String m_sConfGID;
    private String m_sName;
    private String m_sRecordingID;
    private String m_sOrganizationID;
    private String m_sOwnerID;
    private String m_sServicePrefix;

    private IParticipant m_Lecturer;
    private IParticipant m_Presenter;

    /**
     * Kept as char arrays and copied in both directions, so callers cannot change the stored PIN
     * through an array they passed in or got back.
     */
    private char[] m_ParticipantPIN;
    private char[] m_LeaderPIN;

    private boolean m_bIsLocked;
    private boolean m_bIsWaitingRoom;
    private boolean m_bIsLPPOn;
    /**
     * Audio, video, recording permission and streaming permission start on; every other switch
     * starts off.
     */
    private boolean m_bIsAudioEnabled = true;
    private boolean m_bIsVideoEnabled = true;
    private boolean m_bIsStreamingEnabled;
    private boolean m_bIsRecordingAllowed = true;
    private boolean m_bIsStreamingAllowed = true;
    private boolean m_bIsContentEnabled;
    private boolean m_bIsChatEnabled;
    private boolean m_bIsRaiseHandEnabled;
    private boolean m_bIsEncrypted;
    private boolean m_bIsPasswordProtected;
    private boolean m_bIsModeratorProtected;
    private boolean m_bIsOneTimePINRequired;
    private boolean m_bIsVirtualRoom;
    /**
     * Set only by setMCUInfo from the master MCU's version.
     */
    private boolean m_bDragAndDropAvaialble;
    private boolean m_bLectureModeAvaialble;
    private boolean m_bMagicPortAvailable; 
    /**
     * True when a Live layout's geometry mode is VC3, VC4 or TP; recomputed by addPersonalLayout
     * and updateAvailableVideoGeometriesMode, and used to hide lecture mode.
     */
    private boolean m_bTPMode;

    private Layout[] m_Layouts;
    private List<String> m_DialStrings;

    private int m_iMaxRecordingDuration;
    private int m_iRecordingRate;
    private int m_iMaxCallRate;

    private CallType m_Type;

    private boolean m_bServicePreservationMode;

    /**
     * Creation time in milliseconds; setConfID zeroes it for a non-negative ID, so a nonzero value
     * means no non-negative conference ID has been assigned yet.
     */
    private long m_lCreatedTS;

    private MCUInfo[] m_MCUInfo;

    /**
     * Also starts at -1; setConfID moves it along with the conference ID when both held the same
     * value and the new conference ID is negative.
     */
    private int m_iStreamConfID;

    private boolean m_bIsFastSlideDownloadEnabled;

    public Meeting() {
        
        // The default MCU type makes getE164 return the ID and lets isUpdateRequired look at
        // layouts.
        m_iConfID = -1;
        m_iStreamConfID = -1;
        m_Type = CallType.MCU;

        m_lCreatedTS = System.currentTimeMillis();
    }

    public void setID(String sID) {
        m_sID = sID;
    }

    public void setConfGID(String sConfGID) {
        m_sConfGID = sConfGID;
    }

    public void setName(String sName) {
        m_sName = sName;
    }

    public void setParticipantPIN(char[] pin) {

        if (null != pin) {

            int len = pin.length;
            m_ParticipantPIN = new char[len];
            System.arraycopy(pin, 0, m_ParticipantPIN, 0, len);
        }
        else {

            m_ParticipantPIN = null;
        }

        // An empty array counts as no PIN, so a zero-length pin leaves password protection off.
        // This overwrites any earlier setPasswordProtected call, so call order decides the final
        // flag.
        m_bIsPasswordProtected = ((null != m_ParticipantPIN) && (m_ParticipantPIN.length > 0));
    }

    public void setPasswordProtected(boolean bIsPasswordProtected) {
        m_bIsPasswordProtected = bIsPasswordProtected;
    }

    public void setLeaderPIN(char[] pin) {

        if (null != pin) {

            int len = pin.length;
            m_LeaderPIN = new char[len];
            System.arraycopy(pin, 0, m_LeaderPIN, 0, len);
        }
        else {

            m_LeaderPIN = null;
        }

        // As with the participant PIN, an empty array turns moderator protection off and overrides
        // an earlier setModeratorProtected call.
        m_bIsModeratorProtected = ((null != m_LeaderPIN) && (m_LeaderPIN.length > 0));
    }

    public void setModeratorProtected(boolean bIsModeratorProtected) {
        m_bIsModeratorProtected = bIsModeratorProtected;
    }

    public void setLocked(boolean bIsLocked) {
        m_bIsLocked = bIsLocked;
    }

    public void setWaitingRoom(boolean bIsWaitingRoom) {
        m_bIsWaitingRoom = bIsWaitingRoom;
    }

    public void setAudioEnabled(boolean bEnabled) {
        m_bIsAudioEnabled = bEnabled;
    }

    public void setVideoEnabled(boolean bEnabled) {
        m_bIsVideoEnabled = bEnabled;
    }

    public void setFastSlideDownloadEnabled(boolean bEnabled) {
        m_bIsFastSlideDownloadEnabled = bEnabled;
    }
    
    public void setStreamingEnabled(boolean bEnabled) {
        m_bIsStreamingEnabled = bEnabled;
    }

    public void setContentEnabled(boolean bEnabled) {
        m_bIsContentEnabled = bEnabled;
    }

    public void setChatEnabled(boolean bEnabled) {
        m_bIsChatEnabled = bEnabled;
    }

    public void setRaiseHandEnabled(boolean bEnabled) {
        m_bIsRaiseHandEnabled = bEnabled;
    }

    public void setEncrypted(boolean bEncrypted) {
        m_bIsEncrypted = bEncrypted;
    }

    public void setVideoLayouts(Layout[] layouts) {
        // The array is stored as given unless a personal layout is appended, in which case a new
        // array one element longer is stored. The current LPP flag decides which kind is made, so
        // calling setLPPOn first changes the result.
        m_Layouts = addPersonalLayout(layouts, m_bIsLPPOn, true);
    }

    public void setRecordingAllowed(boolean bAllowed) {
        m_bIsRecordingAllowed = bAllowed;
    }

    public void setRecordingID(String sRecordingID) {
        m_sRecordingID = sRecordingID;
    }

    public void setStreamingAllowed(boolean bAllowed) {
        m_bIsStreamingAllowed = bAllowed;
    }

    public void setOrganizationID(String sOrganizationID) {
        m_sOrganizationID = sOrganizationID;
    }

    public void setOwnerID(String sOwnerID) {
        m_sOwnerID = sOwnerID;
    }

    /**
     * @see IMeeting#getConfGID()
     */
    public String getConfGID() {
        return m_sConfGID;
    }

    /**
     * @see IMeeting#getConfID()
     */
    public int getConfID() {
        return m_iConfID;
    }

    /**
     * @see IMeeting#getDescription()
     */
    public String getDescription() {
        throw new RuntimeException("IMeeting.getDescription() is not implemented for this product");
    }

    /**
     * @see IMeeting#getE164()
     */
    public String getE164() {

        // P2P and P2P_TURN calls report no E.164 number; any other type, including the default
        // MCU, reports the meeting ID.
        switch(m_Type) {

            case P2P:
            case P2P_TURN:
                return null;
            default:
                return m_sID;
        }
    }

    /**
     * @see IMeeting#getID()
     */
    public String getID() {
        return m_sID;
    }

    /**
     * @see IMeeting#getLeaderPIN()
     */
    public char[] getLeaderPIN() {

        if (null != m_LeaderPIN) {

            int len = m_LeaderPIN.length;
            char[] pin = new char[len];
            System.arraycopy(m_LeaderPIN, 0, pin, 0, len);
            return pin;
        }

        return null;
    }

    /**
     * @see IMeeting#getName()
     */
    public String getName() {
        return m_sName;
    }

    /**
     * @see IMeeting#getParticipantPIN()
     */
    public char[] getParticipantPIN() {

        if (null != m_ParticipantPIN) {

            int len = m_ParticipantPIN.length;
            char[] pin = new char[len];
            System.arraycopy(m_ParticipantPIN, 0, pin, 0, len);
            return pin;
        }

        return null;
    }

    /**
     * @see IMeeting#isEncrypted()
     */
    public boolean isEncrypted() {
        return m_bIsEncrypted;
    }

    /**
     * @see IMeeting#isLeaderPIN(char[])
     */
    public boolean isLeaderPIN(char[] pin) {
        return StringUtils.compare(pin, m_LeaderPIN);
    }

    /**
     * @see IMeeting#isLocked()
     */
    public boolean isLocked() {
        return m_bIsLocked;
    }

    /**
     * @see IMeeting#isChatEnabled()
     */
    public boolean isChatEnabled() {
        return m_bIsChatEnabled;
    }

    /**
     * @see IMeeting#isRaiseHandEnabled()
     */
    public boolean isRaiseHandEnabled() {
        return m_bIsRaiseHandEnabled;
    }

    /**
     * @see IMeeting#isParticipantPIN(char[])
     */
    public boolean isParticipantPIN(char[] pin) {
        return StringUtils.compare(pin, m_ParticipantPIN);
    }

    /**
     * @see IMeeting#isPasswordProtected()
     */
    public boolean isPasswordProtected() {
        // Requiring a one-time PIN alone also makes the meeting report password protection, even
        // with no participant PIN set.
        return m_bIsPasswordProtected || m_bIsOneTimePINRequired;
    }

    /**
     * @see IMeeting#isModeratorProtected()
     */
    public boolean isModeratorProtected() {
        return m_bIsModeratorProtected;
    }
    
    public boolean isFastSlideDownloadEnabled() {
    	return m_bIsFastSlideDownloadEnabled;
    }

    /**
     * @see IMeeting#isStreamingEnabled()
     */
    public boolean isStreamingEnabled() {

        // Streaming is reported only when both allowed and enabled; disallowing hides the enabled
        // flag without clearing it, so allowing again restores it.
        if (m_bIsStreamingAllowed) {
            return m_bIsStreamingEnabled;
        }

        return false;
    }

    /**
     * @see IMeeting#isWaitingRoom()
     */
    public boolean isWaitingRoom() {
        return m_bIsWaitingRoom;
    }

    public boolean isLPPOn() {
        return m_bIsLPPOn;
    }

    public boolean isOneTimePINRequired() {
        return m_bIsOneTimePINRequired;
    }

    public boolean isVirtualRoom() {
        return m_bIsVirtualRoom;
    }

    public Layout[] getVideoLayouts() {

        // Read once into a local so the null check and the clone see the same array; the clone is
        // shallow, so callers share the Layout objects but not the array.
        Layout[] layouts = m_Layouts;

        if (null != layouts) {
            return layouts.clone();
        }

        // Never returns null: with no layouts the caller gets an empty array.
        return new Layout[0];
    }

    public Layout[] getDesktopVideoLayouts() {
        
        Layout[] layouts = m_Layouts;
        
        if ((null != layouts) && (layouts.length > 0)) {
            
            ArrayList<Layout> list = new ArrayList<Layout>(2); 
            
            for (Layout layout : layouts) {
                
                // Only Live and Personal roles are kept, in array order; for example Live, Custom,
                // Personal yields Live, Personal.
                switch (layout.getVideoRole()) {
                    
                    case Live:
                    case Personal:
                        {    
                        list.add(layout);
                        }
                }
            }
            
            return list.toArray(new Layout[0]);
        }
        
        return new Layout[0];
    }

    /**
     * @see IMeeting#isRecordingAllowed()
     */
    public boolean isRecordingAllowed() {
        return m_bIsRecordingAllowed;
    }

    /**
     * @see IMeeting#isStreamingAllowed()
     */
    public boolean isStreamingAllowed() {
        return m_bIsStreamingAllowed;
    }

    /**
     * @see IMeeting#getMaxCallRate()
     */
    public int getMaxCallRate() {
        return m_iMaxCallRate;
    }

    /**
     * @see IMeeting#getRecordingID()
     */
    public String getRecordingID() {
        return m_sRecordingID;
    }

    public int getMaxRecordingDuration() {
        return m_iMaxRecordingDuration;
    }

    /**
     * @see IMeeting#getRecordingRate()
     */
    public int getRecordingRate() {
        return m_iRecordingRate;
    }

    /**
     * @see IMeeting#getOrganizationID()
     */
    public String getOrganizationID() {
        return m_sOrganizationID;
    }

    /**
     * @see IMeeting#getOwnerID()
     */
    public String getOwnerID() {
        return m_sOwnerID;
    }

    /**
     * @see IMeeting#getLecturer()
     */
    public IParticipant getLecturer() {
        return m_Lecturer;
    }

    /**
     * @see IMeeting#getPresenter()
     */
    public IParticipant getPresenter() {
        return m_Presenter;
    }

    /**
     * @see IMeeting#isAudioEnabled()
     */
    public boolean isAudioEnabled() {
        return m_bIsAudioEnabled;
    }

    /**
     * @see IMeeting#isContentEnabled()
     */
    public boolean isContentEnabled() {
        return m_bIsContentEnabled;
    }

    /**
     * @see IMeeting#isVideoEnabled()
     */
    public boolean isVideoEnabled() {
        return m_bIsVideoEnabled;
    }

    /**
     * @see IMeeting#isServicePreservationMode()
     */
    public boolean isServicePreservationMode() {
        return m_bServicePreservationMode;
    }

    /**
     * @see IMeeting#isDragAndDropAvailable()
     */
    public boolean isDragAndDropAvailable() {
        return m_bDragAndDropAvaialble;
    }
    
    /**
     * @see IMeeting#isLectureModeAvailable()
     */
    public boolean isLectureModeAvailable() {
        // Even with a master MCU recent enough, lecture mode is hidden while a Live layout is in a
        // TP-style geometry mode.
        return m_bLectureModeAvaialble && !m_bTPMode;
    }
    
    public Layout getVideoLayout(String sLayoutID) {
        
        Layout[] layouts = m_Layouts;
        
        if (null != layouts) {
            
            for (Layout layout : layouts) {
                
                // First match wins. A personal layout built from a Custom layout reuses that
                // layout's ID and sits after it, so looking up that ID returns the Custom layout,
                // not the personal one.
                if (layout.getID().equals(sLayoutID)) {
                    return layout;
                }
            }
        }
        
        return null;
    }
    
    public MCUInfo[] getMCUInfo() {
        
        MCUInfo[] mcuInfo = m_MCUInfo;
        
        if (null != mcuInfo) {
            return mcuInfo.clone();
        }
        
        // Unlike getVideoLayouts, this returns null when no MCU info has been set.
        return null;
    }
    
    public int getStreamConfID() {
        return m_iStreamConfID;
    }

    // ----- NON IMeeting METHODS ---------------------------------------------------------------------------------

    void setConfID(int iConfID) {

        if (iConfID >= 0) {

            m_iConfID = iConfID;
            // Zeroing the timestamp records that a real conference ID was assigned; a later
            // negative ID does not restore it.
            m_lCreatedTS = 0;
        }
        else {

            int iOldID = m_iConfID;
            m_iConfID = iConfID;

            // Example: with conference ID 5 and stream ID 5, setConfID(-1) sets both to -1; if the
            // stream ID were 7, it would stay 7.
            if (iOldID == m_iStreamConfID) {
                m_iStreamConfID = iConfID;
            }
        }
    }

    /*
     * An MCU meeting needs its information updated while no layouts have been received for it.
     */
    boolean isUpdateRequired() {

        // in SPM we do not have to update the meeting information
        if (m_bServicePreservationMode) {
            return false;
        }

        // Only MCU meetings with no layouts yet need updating; every other type reports false
        // here.
        if (CallType.MCU == m_Type) {

            Layout[] layouts = m_Layouts;

            // check if the layouts have been updated
            if ((null == layouts) || (0 == layouts.length)) {
                return true;
            }
        }

        return false;
    }

    void addDialString(String sDialString) {

        if (null == m_DialStrings) {
            m_DialStrings = new ArrayList<String>(1);
        }

        // Duplicates are kept; hasDialString only tests membership, so they do not change its
        // answer.
        m_DialStrings.add(sDialString);
    }

    boolean hasDialString(String sDialString) {

        // The meeting ID itself always matches, even though it is never added to the dial-string
        // list.
        if ((null != m_sID) && m_sID.equals(sDialString)) {
            return true;
        }

        if (null != m_DialStrings) {
            return m_DialStrings.contains(sDialString);
        }

        return false;
    }

    void clearDialStrings() {
        // Drops every added dial string but not the meeting ID, which hasDialString still matches.
        m_DialStrings = null;
    }

    public String getServicePrefix() {
        return m_sServicePrefix;
    }

    void setServicePrefix(String sServicePrefix) {
        m_sServicePrefix = sServicePrefix;
    }

    void setMaxRecordingDuration(int iMinutes) {
        m_iMaxRecordingDuration = iMinutes;
    }

    void setRecordingRate(int iKbps) {
        m_iRecordingRate = iKbps;
    }

    long getCreatedTS() {
        return m_lCreatedTS;
    }

    CallType getType() {
        return m_Type;
    }

    void setType(CallType type) {
        m_Type = type;
    }

    void setServicePreservationMode(boolean bServicePreservationMode) {
        m_bServicePreservationMode = bServicePreservationMode;
    }

    void setLPPOn(boolean bValue) {

        // Only a change to on, with layouts already present, appends a personal layout here;
        // switching off leaves any personal layout already appended in place, and layouts set
        // later get handled by setVideoLayouts.
        if (m_bIsLPPOn != bValue) {

            m_bIsLPPOn = bValue;

            if (bValue) {

                Layout[] layouts = m_Layouts;

                if ((null != layouts) && (layouts.length > 0)) {
                    m_Layouts = addPersonalLayout(layouts, bValue, false);
                }
            }
        }
    }
    
    void setMaxCallRate(int iValue) {
        m_iMaxCallRate = iValue;
    }

    void setOneTimePINRequired(boolean bValue) {
        m_bIsOneTimePINRequired = bValue;
    }

    void setVirtualRoom(boolean bValue) {
        m_bIsVirtualRoom = bValue;
    }

    void setMCUInfo(MCUInfo[] mcuInfo) {
        
        // Stored as given, not copied, although getMCUInfo hands out a clone.
        m_MCUInfo = mcuInfo;

        String sMasterVersion = null;

        if (null != mcuInfo) {

            // With exactly one entry its version is used whatever its type; with several, the
            // first MASTER entry decides and the method returns early. An empty array, several
            // entries without a MASTER, or null all fall through to the bottom with a null
            // version.
            if (mcuInfo.length != 1) {

                for (int i = 0 ; i < mcuInfo.length ; i++) {

                    if (mcuInfo[i].getType() == MCUInfo.MCUType.MASTER) {

                        sMasterVersion = mcuInfo[i].getVersion();
                        // Drag-and-drop and lecture mode share the 7.1 threshold and magic port
                        // needs 7.5, as ranked by StringUtils.compareVersions, so a master ranked
                        // between the two gets the first two but not magic port.
                        m_bDragAndDropAvaialble =
                                m_bLectureModeAvaialble = (StringUtils.compareVersions(sMasterVersion, "7.1") >= 0);
                        
                        m_bMagicPortAvailable = (StringUtils.compareVersions(sMasterVersion, "7.5") >= 0);

                        return ;
                    }
                }
            }
            else {
                sMasterVersion = mcuInfo[0].getVersion();
            }
        }

        m_bDragAndDropAvaialble =
                m_bLectureModeAvaialble = (StringUtils.compareVersions(sMasterVersion, "7.1") >= 0);
        
        m_bMagicPortAvailable = (StringUtils.compareVersions(sMasterVersion, "7.5") >= 0);
    }

    void setLecturer(IParticipant lecturer) {
        m_Lecturer = lecturer;
    }

    void setPresenter(IParticipant presenter) {
        m_Presenter = presenter;
    }

    void setStreamConfID(int iConfID) {
        m_iStreamConfID = iConfID;
    }

    boolean isMagicPortAvailable() {
        return m_bMagicPortAvailable;
    }
    
    void updateAvailableVideoGeometriesMode(Layout.AvailableVideoGeometriesMode mode) {
        
        Layout[] layouts = m_Layouts;
        if (null != layouts) {

            // Every layout gets the new mode, but only Live layouts change TP mode and are forced
            // back to dynamic mode at geometry index 0; with several Live layouts, the last one
            // decides TP mode.
            for (Layout layout : layouts) {
                
                layout.setAvailableVideoGeometriesMode(mode);
                
                if (layout.getVideoRole() == Layout.VideoRole.Live) {
                    
                    if ((Layout.AvailableVideoGeometriesMode.VC3 == mode)
                            || (Layout.AvailableVideoGeometriesMode.VC4 == mode)
                            || (Layout.AvailableVideoGeometriesMode.TP == mode)) {
                        
                        m_bTPMode = true;
                    }
                    else {
                        
                        m_bTPMode = false;
                    }

                    // switch to conti presence mode
                    layout.setDynamicMode(Layout.DynamicMode.On);
                    layout.setCurrentVideoGeometryIndex(0);
                }
            }
        }
    }
    
    /**
     * Add a 'fictitious' layout to enable viewing the presenter in freestyle.
     * 
     * @param layouts
     *            The layouts to update
     * @param bLPPOn
     *            Indicates whether LPP is on or off.
     * @param bUpdateTPMode
     *            Not used.
     * 
     * @return The updated layout array.
     */
    private Layout[] addPersonalLayout(Layout[] layouts, boolean bLPPOn, boolean bUpdateTPMode) {

        // Null or empty input is returned unchanged, so a null layout array stays null.
        if ((null != layouts) && (layouts.length > 0)) {

            Layout personal = null;

            for (Layout layout : layouts) {

                switch (layout.getVideoRole()) {

                    // With LPP on, a Live layout yields a personal layout with the ID personal
                    // that takes the Live layout's available geometries.
                    case Live: {
                        
                        // automatically add a 'fictitious' layout to enable viewing the presenter in freestyle
                        if (bLPPOn) {
                        
                            // create a new 'personal' layout to handle the image driven by the layout
                            personal = new Layout();
                            personal.setID("personal");
                            personal.setVideoRole(Layout.VideoRole.Personal);
                            personal.setAvailableVideoGeometries(layout.getAvailableVideoGeometries());
                        }

                        // update the TP mode based on the geometry state
                        Layout.AvailableVideoGeometriesMode mode = layout.getAvailableVideoGeometriesMode();
                        if ((Layout.AvailableVideoGeometriesMode.VC3 == mode)
                                || (Layout.AvailableVideoGeometriesMode.VC4 == mode)
                                || (Layout.AvailableVideoGeometriesMode.TP == mode)) {

                            m_bTPMode = true;
                        }
                        else {

                            m_bTPMode = false;
                        }
    
                    } break;
    
                    case Custom: {
    
                        // With LPP off, only a Custom layout whose sole available geometry is 10
                        // yields a personal layout, and that layout reuses the Custom layout's ID.
                        if (!bLPPOn) {
    
                            int[] geometries = layout.getAvailableVideoGeometries(); 
                            if ((geometries.length == 1) && (geometries[0] == 10)) {

                                // create a new 'personal' layout to handle the image driven by the layout
                                personal = new Layout();
                                personal.setID(layout.getID());
                                personal.setVideoRole(Layout.VideoRole.Personal);
                            }
                        }
    
                    } break;
                }
        
                // This check runs after each layout, so the method returns as soon as one personal
                // layout exists. At most one is appended, always at the end, and layouts after its
                // source are never visited, so TP mode reflects only the Live layouts seen up to
                // that point. Example: Live, Custom with LPP on becomes Live, Custom, personal.
                if (null != personal) {
                
                    // add
                    Layout[] updated = new Layout[layouts.length + 1];
                    System.arraycopy(layouts, 0, updated, 0, layouts.length);
                    updated[layouts.length] = personal;
    
                    return updated;
                }
            }
        }
        
        // When no personal layout was created, the original array is returned, not a copy.
        return layouts;
    }
}
