/*
 * Holds a conference's settings together with its participant map. A participant counts as local
 * when its server ID equals this conference's server ID. Settings come from setters or the copy
 * constructor, while package-private methods keyed by CUID add and remove participants. The
 * derived queries (local connected count, remote count, last access time) each scan the map, and
 * getLastAccessTS parses the TIMESTAMP property that addParticipant stamps on local participants.
 */
package com.calmelio.ctm.conference.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.Participant;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Extends the base conference class by adding SDS-specific properties.
 */
public class ConferenceInfo extends Conference implements IConferenceInfo {

  /**
   * New conferences default to MCU and take the current time as their creation timestamp.
   */
  public ConferenceInfo() {
    m_Type = CallType.MCU;
    m_lCreatedTS = System.currentTimeMillis();
  }

  /**
   * Copies every IConferenceInfo property through the setters, so custom data and extra commands
   * become fresh collections. Server ID, participants, cascade state and the streamed flag are not
   * copied and start at their defaults.
   */
  public ConferenceInfo(final IConferenceInfo config) {
    super(config);
    setConferenceID(config.getConferenceID());
    setCustomData(config.getCustomData());
    setExtraCommands(config.getExtraCommands());
    setFrameRate(config.getFrameRate());
    setMaxReceiveRate(config.getMaxReceiveRate());
    setMaxSendRate(config.getMaxSendRate());
    setMaxSendRateHD(config.getMaxSendRateHD());
    setMinReceiveRate(config.getMinReceiveRate());
    setMinSendRate(config.getMinSendRate());
    setMinSendRateHD(config.getMinSendRateHD());
    setRecordingID(config.getRecordingID());
    setLecturer(config.getLecturer());
    setOrganization(config.getOrganization());
    setType(config.getType());
    setCascadeRate(config.getCascadeRate());
    setStreamingOnly(config.isStreamingOnly());

    // Only a ConferenceInfo source exposes its creation timestamp, so any other implementation
    // gets the current time.
    if (config instanceof ConferenceInfo) {
      m_lCreatedTS = ((ConferenceInfo)config).m_lCreatedTS;
    } else {
      m_lCreatedTS = System.currentTimeMillis();
    }
  }

  /**
   * Creates the map lazily with capacity 4; an existing key is overwritten.
   */
  public void addCustomData(final String sKey, final String sValue) {
    if (null == m_CustomData) {
      m_CustomData = new HashMap<String, String>(4);
    }
    m_CustomData.put(sKey, sValue);
  }

  public void addExtraCommand(final String command) {
    if (null == m_ExtraCommands) {
      m_ExtraCommands = new LinkedList<String>();
    }
    m_ExtraCommands.add(command);
  }

  public int getConferenceID() {
    return m_iConfID;
  }

  /**
   * Returns the internal map itself, or null if none was set.
   */
  public Map<String, String> getCustomData() {
    return m_CustomData;
  }

  public Collection<String> getExtraCommands() {
    return m_ExtraCommands;
  }

  public int getFrameRate() {
    return m_iFrameRate;
  }

  public int getMaxReceiveRate() {
    return m_iMaxReceive;
  }

  public int getMaxSendRate() {
    return m_iMaxSend;
  }

  public int getMaxSendRateHD() {
    return m_iMaxSendHD;
  }

  public int getMinReceiveRate() {
    return m_iMinReceive;
  }

  public int getMinSendRate() {
    return m_iMinSend;
  }

  public int getMinSendRateHD() {
    return m_iMinSendHD;
  }

  public String getRecordingID() {
    return m_sRecordingID;
  }

  public String getLecturer() {
    return m_sLecturer;
  }

  public String getOrganization() {
    return m_sOrganization;
  }

  public CallType getType() {
    return m_Type;
  }

  public int getCascadeRate() {
    return m_iCascadeRate;
  }

  public boolean isStreamingOnly() {
    return m_bStreamingOnly;
  }

  public void setConferenceID(final int iConfID) {
    m_iConfID = iConfID;
  }

  /**
   * Copies into a new HashMap so later changes to the caller's map do not show here; null clears
   * the data.
   */
  public void setCustomData(final Map<String, String> customData) {
    if (null != customData) {
      m_CustomData = new HashMap<String, String>(customData);
    } else {
      m_CustomData = null;
    }
  }

  /**
   * An empty collection is stored as null, so getExtraCommands then returns null rather than an
   * empty list.
   */
  public void setExtraCommands(final Collection<String> commands) {
    if (null != commands && commands.size() > 0) {
      m_ExtraCommands = new LinkedList<String>(commands);
    } else {
      m_ExtraCommands = null;
    }
  }

  public void setFrameRate(final int iValue) {
    m_iFrameRate = iValue;
  }

  public void setMaxReceiveRate(final int iValue) {
    m_iMaxReceive = iValue;
  }

  public void setMaxSendRate(final int iValue) {
    m_iMaxSend = iValue;
  }

  public void setMaxSendRateHD(final int iRate) {
    m_iMaxSendHD = iRate;
  }

  public void setMinReceiveRate(final int iValue) {
    m_iMinReceive = iValue;
  }

  public void setMinSendRate(final int iValue) {
    m_iMinSend = iValue;
  }

  public void setMinSendRateHD(final int iRate) {
    m_iMinSendHD = iRate;
  }

  public void setRecordingID(final String sRecordingID) {
    m_sRecordingID = sRecordingID;
  }

  public void setLecturer(final String sLecturer) {
    m_sLecturer = sLecturer;
  }

  public void setType(final CallType type) {
    m_Type = type;
  }

  public void setCascadeRate(final int iRate) {
    m_iCascadeRate = iRate;
  }

  public void setStreamingOnly(final boolean bStreamingOnly) {
    m_bStreamingOnly = bStreamingOnly;
  }

  public void setOrganization(final String sOrganization) {
    m_sOrganization = sOrganization;
  }

  /**
   * Counts connected participants on this server only; e.g. three entries, two of them local and
   * one of those Connected, gives 1.
   */
  int getParticipantCount() {
    int count = 0;
    if (null != m_Participants) {
      for (final Participant participant : m_Participants.values()) {
        if (participant.getServerID() == m_iServerID && isConnected(participant)) {
          count++;
        }
      }
    }
    return count;
  }

  int getServerID() {
    return m_iServerID;
  }

  /**
   * Starts from m_lCreatedTS and keeps the largest TIMESTAMP among local participants.
   * Long.parseLong throws NumberFormatException when a local participant has no numeric TIMESTAMP,
   * and addParticipant sets one only for participants that are local when added. E.g. created at
   * 1000 with one local participant stamped 5000: addParticipant zeroed the creation time, so the
   * result is 5000.
   */
  long getLastAccessTS() {
    long ret = m_lCreatedTS;
    if (null != m_Participants) {
      for (final Participant participant : m_Participants.values()) {
        if (participant.getServerID() == m_iServerID) {
          final long timestamp = Long.parseLong(participant.getProperty("TIMESTAMP"));
          if (timestamp > ret) {
            ret = timestamp;
          }
        }
      }
    }
    return ret;
  }

  void setCascadeStatus(final CascadeCallStatus status) {
    m_CascadeStatus = status;
  }

  CascadeCallStatus getCascadeStatus() {
    return m_CascadeStatus;
  }

  /**
   * Keyed by CUID, so a duplicate CUID replaces the earlier entry. A local participant is stamped
   * with the current time and zeroes the creation timestamp, so from then on the last access time
   * comes only from participant stamps.
   */
  void addParticipant(final Participant participant) {
    if (null == m_Participants) {
      m_Participants = new HashMap<String, Participant>();
    }
    m_Participants.put(participant.getCUID(), participant);

    if (participant.getServerID() == m_iServerID) {
      participant.setProperty("TIMESTAMP", String.valueOf(System.currentTimeMillis()));

      if (m_lCreatedTS > 0) {
        m_lCreatedTS = 0;
      }
    }
  }

  /**
   * Removes only connected participants, through the iterator so the map can change while it is
   * walked; participants in other states remain.
   */
  void clearParticipants() {
    if (null != m_Participants) {
      final Iterator<Participant> it = m_Participants.values().iterator();
      while (it.hasNext()) {
        if (isConnected(it.next())) {
          it.remove();
        }
      }
    }
  }

  String getCascadeCUID() {
    return m_sCascadeCUID;
  }

  Participant getParticipant(final String sCUID) {
    if (null != m_Participants) {
      return m_Participants.get(sCUID);
    } else {
      return null;
    }
  }

  /**
   * Always removes the entry but returns it only if it was connected; a removed participant in any
   * other state yields null, as does an unknown CUID.
   */
  Participant removeParticipant(final String sCUID) {
    if (null != m_Participants) {
      final Participant participant = m_Participants.remove(sCUID);
      if (null != participant && isConnected(participant)) {
        return participant;
      }
    }
    return null;
  }

  void setCascadeCUID(final String sCUID) {
    m_sCascadeCUID = sCUID;
  }

  void setServerID(final int iServerID) {
    m_iServerID = iServerID;
  }

  void setStreamed(final boolean bIsStreamed) {
    m_bIsStreamed = bIsStreamed;
  }

  boolean isStreamed() {
    return m_bIsStreamed;
  }

  /**
   * Counts participants on other servers regardless of call state, skipping those named "Desktop
   * Streaming" or "Desktop Slider"; calling equals on the literal also covers a null name.
   */
  int getRemoteParticipantCount() {
    int count = 0;
    if (null != m_Participants) {
      for (final Participant participant : m_Participants.values()) {
        if (!"Desktop Streaming".equals(participant.getName()) &&
                !"Desktop Slider".equals(participant.getName()) &&
                participant.getServerID() != m_iServerID) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * True when the participant's call status state is Connected; used by counting, clearing and
   * removal.
   */
  private static final boolean isConnected(final Participant participant) {
    return (participant.getCallStatus().getState() == ICallStatus.State.Connected);
  }

  private boolean m_bIsStreamed;

  private int m_iConfID;

  /**
   * Compared with each participant's server ID to tell local participants from remote ones.
   */
  private int m_iServerID;
  private HashMap<String, String> m_CustomData;
  private LinkedList<String> m_ExtraCommands;
  private int m_iFrameRate;
  private int m_iMaxReceive;
  private int m_iMaxSend;
  private int m_iMaxSendHD;
  private int m_iMinReceive;
  private int m_iMinSend;
  private int m_iMinSendHD;

  private String m_sRecordingID;

  private String m_sLecturer;

  private String m_sOrganization;

  private CallType m_Type;

  private int m_iCascadeRate;

  private boolean m_bStreamingOnly;

  private String m_sCascadeCUID;

  private CascadeCallStatus m_CascadeStatus;

  /**
   * Null until the first addParticipant; every reader checks for null first.
   */
  private Map<String, Participant> m_Participants;

  /**
   * Creation time in milliseconds until the first local participant arrives, then 0.
   */
  private long m_lCreatedTS;
}
