/*
 * Builds a Set_Waiting_Room_State_Request in which each setter writes its node into the request
 * builder at once. The order of the setter calls therefore sets the order of the nodes, and
 * nothing checks that either node is present.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class SetWaitingRoomStateRequest extends Request {

    public SetWaitingRoomStateRequest() {
        super();

        setMessageName("Set_Waiting_Room_State_Request");
    }

    public void setConfGID(String sConfGID) {
        m_RequestBuilder.writeNode("ConfGID", sConfGID);
    }

    public void setIsWaiting(boolean bIsWaiting) {
        m_RequestBuilder.writeNode("IsWaiting", bIsWaiting);
    }
}
