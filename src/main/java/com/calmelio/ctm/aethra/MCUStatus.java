/*
 * Maps numeric MCU status codes to constants by ordinal, so 1 gives P2P_CALL_ACTIVE; an unknown
 * code logs a warning and yields null.
 */
package com.calmelio.ctm.aethra;

import java.util.logging.Logger;

public enum MCUStatus {
  IDLE,
  P2P_CALL_ACTIVE,
  CONFERENCE_CALL_ACTIVE;
  
  public static MCUStatus valueOf(int iValue) {
    for (MCUStatus tmp : MCUStatus.values()) {
      if (tmp.value() == iValue)
        return tmp;
    }
    Logger.getLogger(MCUStatus.class.getPackage().getName()).
      warning("No enum constant for given value: " + iValue);
    
    return null;
  }

  public int value() {
    return this.ordinal();
  }
}
