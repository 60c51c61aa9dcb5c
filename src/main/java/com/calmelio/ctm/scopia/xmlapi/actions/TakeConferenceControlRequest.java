package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class TakeConferenceControlRequest extends Request {

    public TakeConferenceControlRequest() {
        super();
        setMessageName("Take_Conference_Control_Request");
    }

    /**
     * Each setter writes its node when called. Nothing is stored or checked later.
     */
    public void setConfGID(String sConfGID) {
        m_RequestBuilder.writeNode("ConfGID", sConfGID);
    }

    /**
     * Written as decimal text; for example, 120 becomes "120".
     */
    public void setChairTimeout(long lChairTimeout) {
        m_RequestBuilder.writeNode("ChairTimeout", String.valueOf(lChairTimeout));
    }

    /***
     * Writes the chair password, which is passed as a char array.
     *
     * @param confPwd
     *            input password
     */
    public void setChairPassword(char[] confPwd) {
        m_RequestBuilder.writeNodeFromCharArray("ChairPassword", confPwd);
    }
}
