/*
 * Holds a call's state and disconnect reason behind ICallStatus, plus package-visible flags about
 * the call; a new status starts in Created, and the copying constructor takes state and reason
 * from another status, falling back to Created when given null.
 */
package com.calmelio.ctm.meetings.sds;

import com.calmelio.ctm.conference.ICallStatus;

public class CallStatus implements ICallStatus {

    enum LocalMuteState {
        OFF,
        ON,
        UNKNOWN
    }

    State state;
    String reason;
    String meetingID;
    String callBackOwner;
    boolean cascade;

    boolean slaveConf;

    boolean mediaReady;
    boolean layoutsUpdated;
    boolean isInLocalRoster;

    /**
     * Starts as UNKNOWN until something sets the local mute state to OFF or ON.
     */
    LocalMuteState localMute = LocalMuteState.UNKNOWN;

    CallStatus() {
        state = State.Created;
    }

    CallStatus(ICallStatus status) {
        
        if (null != status) {
            
            state = status.getState();
            reason = status.getDisconnectReason();
        }
        else {
            
            state = State.Created;
        }
    }

    public String getDetails() {
        return null;
    }

    @Override
    public String getDisconnectReason() {
        return reason;
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * A call in a slave conference never counts as connected to the master MCU, whatever its
     * state; otherwise only Connected does.
     */
    public boolean isConnectedToMasterMCU() {
        if (slaveConf) {
            return false;
        }
        return State.Connected == state;
    }
}
