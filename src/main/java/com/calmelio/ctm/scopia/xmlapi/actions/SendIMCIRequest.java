/*
 * Builds a Send_Imci_Request message. The setters only store fields. toByteArray checks the
 * required conference ID and message text, writes the nodes into the inherited request builder,
 * and then lets the base class produce the bytes. Every setter must be called before toByteArray,
 * because only toByteArray reads the fields.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class SendIMCIRequest extends Request {

    private String confGID;
    private String pid;
    private String message;
    private int minTime;
    private int maxTime;
    private boolean isScrollingText;
    private boolean forceImci;
    private boolean sendToSDS;

    public SendIMCIRequest() {
        super();
        setMessageName("Send_Imci_Request");
    }

    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    public void setMaxTime(int seconds) {
        maxTime = seconds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMinTime(int seconds) {
        this.minTime = seconds;
    }

    public void setPID(String pid) {
        this.pid = pid;
    }
    public void setForceIMCI(boolean forceImci) {
        this.forceImci = forceImci;
    }


    /**
     * If true, text is scrolled in the receiver screen.
     *
     * @param isScrollingText
     *            scroll text flag
     */
    public void setScrollingText(boolean isScrollingText) {
        this.isScrollingText = isScrollingText;
    }

    /**
     * Sets the "Send To SDS" flag. It is only written when no participant ID is set.
     *
     * @param sendToSDS
     *            send to SDS flag
     */
    public void setSendToSDS(boolean sendToSDS) {
        this.sendToSDS = sendToSDS;
    }

    @Override
    public byte[] toByteArray() {
        // Body nodes are written only while m_Message is null; otherwise the base class gets the
        // body as it stands.
        if (null == m_Message) {
            if (null == confGID)
                throw new IllegalStateException("Conference ID must be set before converting request to byte array");
            m_RequestBuilder.writeNode("ConfGID", confGID);
        // Exactly one addressing node follows ConfGID: PID when a participant ID is set, or else
        // the SendToSDS flag. Once setPID has a non-null value, setSendToSDS has no effect.
        if (null != pid)
                m_RequestBuilder.writeNode("PID", pid);
            else
                m_RequestBuilder.writeNode("SendToSDS", sendToSDS);

        if (null == message)
                throw new IllegalStateException("Message must be set before converting request to byte array");
            m_RequestBuilder.writeNode("Message", message);

            // MinTime is written for zero, so its default of 0 is always sent unless a negative
            // value was set. MaxTime below needs a value above zero, so 0 is left out and 30 is
            // written.
            if (minTime >= 0)
                m_RequestBuilder.writeNode("MinTime", minTime);

            if (maxTime > 0)
                m_RequestBuilder.writeNode("MaxTime", maxTime);

        m_RequestBuilder.writeNode("IsScrollingText", isScrollingText);
        m_RequestBuilder.writeNode("ForceImci", forceImci);
        }

        return super.toByteArray();
    }
}
