/*
 * Holds the state of one conference participant as mutable properties: identifier and address
 * strings, a dial-out flag, and enum-typed status fields. Every nested enum turns a numeric code
 * into a constant through its static valueOf(int). That method scans the constants for a matching
 * value(); when none matches, it logs a warning under the package logger and returns null. Most of
 * the enums use a constant's ordinal as its code, while DisconnectReason and ProtocolType carry
 * explicit codes with gaps.
 */
package com.calmelio.ctm.aethra;

import java.util.logging.Logger;

public class Participant {
  /**
   * Every field starts null and changes only through its setter; there is no explicit constructor,
   * and no setter validates its input.
   */
  private String m_sPID;
  private String m_sDialStr;
  private String m_sName;
  private String m_sIP;
  private String m_sCUID;
  private CallType m_CallType;
  private ProtocolType m_Protocol;
  private AudioStatus m_AudioStatus;
  private ConnectionStatus m_ConnectionStatus;
  private EncryptionStatus m_EncryptionStatus;
  private H243Status m_H243Status;
  private VideoStatus m_VideoStatus;
  /**
   * A Boolean wrapper, so it is null until setDialOut runs, although setDialOut itself takes a
   * primitive that cannot be null.
   */
  private Boolean m_bDialOut;

  public enum AudioStatus {
    IDLE,
    CONNECTED,
    MUTE;
    
    /**
     * Overloads the generated valueOf(String) by parameter type and matches on ordinal, so 2 gives
     * MUTE, while 3 logs a warning and gives null.
     */
    public static AudioStatus valueOf(int iValue) {
      for (AudioStatus tmp : AudioStatus.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(AudioStatus.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return this.ordinal();
    }
  }

  public enum CallType {
    UNRESTRICTED,
    SPEECH;
    
    /**
     * Only 0 and 1 map. Codes follow declaration order, so inserting a constant before SPEECH
     * would shift its code.
     */
    public static CallType valueOf(int iValue) {
      for (CallType tmp : CallType.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(CallType.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return this.ordinal();
    }
  }

  public enum ConnectionStatus {
    IDLE,
    CONNECTED;
    
    /**
     * 0 gives IDLE and 1 gives CONNECTED; any other number, including a negative one, returns null
     * after logging.
     */
    public static ConnectionStatus valueOf(int iValue) {
      for (ConnectionStatus tmp : ConnectionStatus.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(ConnectionStatus.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return this.ordinal();
    }
  }
  
  /**
   * The codes are explicit and not contiguous: 6 and 8 to 15, among others, have no constant. So
   * valueOf(6) logs a warning and returns null, while valueOf(16) returns NORMAL_CALL_CLEARING.
   */
  public enum DisconnectReason {
    UNSPECIFIED(0),
    UNASSIGNED_NUMBER(1),
    NO_ROUTE_TO_NETWORK(2),
    NO_ROUTE_TO_DEST(3),
    CH_UNACCEPTABLE_GUI(4),
    CH_UNACCEPTABLE(5),
    CH_AWARDED(7),
    NORMAL_CALL_CLEARING(16),
    USER_BUSY(17),
    NO_USER_RESPONDING(18),
    NO_ANSWER_FROM_USER(19),
    CALL_REJECTED(21),
    NUMBER_CHANGED(22),
    NON_SELECTED_USER_CLEAR(26),
    DEST_OUT_OF_ORDER(27),
    INVALID_NUMBER_FORMAT(28),
    FACILITY_REJECTED(29),
    RESP_TO_STATUS_ENQ(30),
    NORM_UNSPECIFIED(31),
    NO_CHANNEL_AVAILABLE(34),
    NETWORK_OUT_OF_ORDER(38),
    TEMPORARY_FAILURE(41),
    NETWORK_CONGESTION(42),
    RESOURCE_UNAVAILABLE(47),
    BEARERCAP_NOT_AUTHORIZED(57),
    SERVICE_OR_OPTION_NOT_AV(63),
    BEARER_CAPABILITY_NOT_IMPL(65),
    INCOMPATIBILE_DEST(88),
    TIMER_EXPIRED(102),
    INTERWORKING_UNSPEC(127),
    ACCESS_NOT_AVAIL_L1(225),
    ACCESS_NOT_AVAIL_L2(226);
    
    private int m_iValue;
    
    /**
     * Stores the code written in each constant's declaration. value() returns this code instead of
     * the ordinal, so the constants can be reordered without changing their codes.
     */
    DisconnectReason(int iValue) {
      m_iValue = iValue;
    }
    
    /**
     * Linear scan over all 32 constants where the first match wins, so codes must stay unique for
     * each one to reach its own constant.
     */
    public static DisconnectReason valueOf(int iValue) {
      for (DisconnectReason tmp : DisconnectReason.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      // The logger is named after the package, so these enums and MCUStatus all log through the
      // same logger.
      Logger.getLogger(DisconnectReason.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return m_iValue;
    }
  }

  public enum EncryptionStatus {
    HIDE,
    DISABLE,
    CONNECTED,
    ASYM;

    /**
     * Ordinal-based: 0 gives HIDE and 3 gives ASYM, while 4 or more returns null.
     */
    public static EncryptionStatus valueOf(int iValue) {
      for (EncryptionStatus tmp : EncryptionStatus.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(EncryptionStatus.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return this.ordinal();
    }
  }

  public enum H243Status {
    HIDE,
    CHAIR,
    ON_FLOOR;

    /**
     * Ordinal-based: 1 gives CHAIR and 2 gives ON_FLOOR, while 3 returns null after a warning.
     */
    public static H243Status valueOf(int iValue) {
      for (H243Status tmp : H243Status.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(H243Status.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return this.ordinal();
    }
  }
  
  public enum ProtocolType {
    ISDN(0),
    NIC(4),
    IP_H323(5), //H.323
    IP_SIP(11); //SIP
    
    private int m_iValue;

    /**
     * Codes jump from 0 to 4, 5 and 11, so valueOf(5) returns IP_H323, while 1 to 3 each return
     * null with a warning.
     */
    ProtocolType(int iValue) {
      m_iValue = iValue;
    }
    
    public static ProtocolType valueOf(int iValue) {
      for (ProtocolType tmp : ProtocolType.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(ProtocolType.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }

    public int value() {
      return m_iValue;
    }
  }
  
  public enum VideoStatus {
    IDLE,
    CONNECTED,
    ACTIVE,
    PREVIOUS,
    BROADCAST;

    /**
     * Five ordinal codes from 0 to 4: valueOf(4) returns BROADCAST and valueOf(5) returns null.
     */
    public static VideoStatus valueOf(int iValue) {
      for (VideoStatus tmp : VideoStatus.values()) {
        if (tmp.value() == iValue)
          return tmp;
      }
      Logger.getLogger(VideoStatus.class.getPackage().getName()).
        warning("No enum constant for given value: " + iValue);
      
      return null;
    }
    
    public int value() {
      return this.ordinal();
    }
  }
  
  /***
   * Property PID Setter
   * @param sPID
   */
  public void setPID(String sPID) {
    // Setters store whatever they receive, including a null left by a failed valueOf lookup.
    m_sPID = sPID;
  }
  
  /***
   * Property PID Getter
   * @return sPID
   */
  public String getPID() {
    return m_sPID;
  }
  
  /***
   * Property Dial String Setter
   * @param sDialStr
   */
  public void setDialStr(String sDialStr) {
    m_sDialStr = sDialStr;
  }

  /***
   * Property Dial String Getter
   * @return sDialStr
   */
  public String getDialStr() {
    return m_sDialStr;
  }
  
  /***
   * Property Name Setter
   * @param sName
   */
  public void setName(String sName) {
    m_sName = sName;
  }

  /***
   * Property Name Getter
   * @return sName
   */
  public String getName() {
    return m_sName;
  }
  
  /***
   * Property IP Setter
   * @param sIP
   */
  public void setIP(String sIP) {
    m_sIP = sIP;
  }

  /***
   * Property IP Getter
   * @return sIP
   */
  public String getIP() {
    return m_sIP;
  }

  /***
   * Property Call Type Setter
   * @param callType
   */
  public void setCallType(CallType callType) {
    m_CallType = callType;
  }

  /***
   * Property Call Type Getter
   * @return CallType type
   */
  public CallType getCallType() {
    return m_CallType;
  }
  
  /***
   * Property Protocol Type Setter
   * @param protocol
   */
  public void setProtocolType(ProtocolType protocol) {
    m_Protocol = protocol;
  }
  
  /***
   * Property Protocol Type Getter
   * @return Protocol
   */
  public ProtocolType getProtocolType() {
    return m_Protocol;
  }
  
  /***
   * Property Audio Status Setter
   * @param status
   */
  public void setAudioStatus(AudioStatus status) {
    m_AudioStatus = status;
  }

  /***
   * Property Audio Status Getter
   * @return AudioStatus status
   */
  public AudioStatus getAudioStatus() {
    return m_AudioStatus;
  }

  /***
   * Property Connection Status Setter
   * @param status
   */
  public void setConnectionStatus(ConnectionStatus status) {
    m_ConnectionStatus = status;
  }

  /***
   * Property Connection Status Getter
   * @return ConnectionStatus status
   */
  public ConnectionStatus getConnectionStatus() {
    return m_ConnectionStatus;
  }

  /***
   * Property Encryption Status Setter
   * @param status
   */
  public void setEncryptionStatus(EncryptionStatus status) {
    m_EncryptionStatus = status;
  }

  /***
   * Property Encryption Status Getter
   * @return EncryptionStatus status
   */
  public EncryptionStatus getEncryptionStatus() {
    return m_EncryptionStatus;
  }

  /***
   * Property H243 Status Setter
   * @param status
   */
  public void setH243Status(H243Status status) {
    m_H243Status = status;
  }

  /***
   * Property H243 Status Getter
   * @return H243Status status
   */
  public H243Status getH243Status() {
    return m_H243Status;
  }

  /***
   * Property Video Status Setter
   * @param status
   */
  public void setVideoStatus(VideoStatus status) {
    m_VideoStatus = status;
  }

  /***
   * Property Video Status Getter
   * @return VideoStatus status
   */
  public VideoStatus getVideoStatus() {
    return m_VideoStatus;
  }

  /***
   * Property Dial Out Setter
   * @param bValue
   */
  public void setDialOut(boolean bValue) {
    // Autoboxes the primitive, so after this call getDialOut no longer returns null.
    m_bDialOut = bValue;
  }
  
  /***
   * Property Dial Out Getter
   * @return Boolean dial out flag
   */
  public Boolean getDialOut() {
    // Returns null if setDialOut was never called, and unboxing that into a boolean throws
    // NullPointerException.
    return m_bDialOut;
  }

  /***
   * Property CUID Setter
   * @param sCUID
   */
  public void setCUID(String sCUID) {
    m_sCUID = sCUID;
  }

  /***
   * Property CUID Getter
   * @return sCUID
   */
  public String getCUID() {
    return m_sCUID;
  }
} // End of class
