/*
 * Builds a Set_Layout_Params_Request in getMessageBody. It writes ConfGID, one layout target and a
 * Video_Geometry group, then returns the base class's getMessageBody. The conference ID, exactly
 * one of layout or participant ID, and a positive preset type must be set before the body is
 * built.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class SetLayoutParamsRequest extends Request {

    private String confGID;
    private String lid;
    private String pid;
    /**
     * Defaults to 0, which getMessageBody rejects, so the preset setter must be called with a
     * positive value.
     */
    private int videoGeometryType;

    public SetLayoutParamsRequest() {
        super();
        setMessageName("Set_Layout_Params_Request");
    }

    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    public void setLayoutID(String lid) {
        this.lid = lid;
    }

    public void setParticipantID(String pid) {
        this.pid = pid;
    }

    /**
     * Sets the video geometry preset type. It must be positive for the
     * request to be built.
     *
     * @param videoGeometryType
     *            value to set
     */
    public void setVideoGeometryPresetType(int videoGeometryType) {
        this.videoGeometryType = videoGeometryType;
    }

    @Override
    protected byte[] getMessageBody() {

        // A null conference ID goes to the final else and throws before anything is written.
        if (null != confGID) {
            m_RequestBuilder.writeNode("ConfGID", confGID);
            if (null != lid) {
                if (null != pid)
                    throw new IllegalStateException("Ambiguous layout ID (both conference and participant layouts are specified)");
                m_RequestBuilder.writeNode("LID", lid);
            }
            else if (null != pid) {
                m_RequestBuilder.openNode("ParticipantLayout");
                m_RequestBuilder.writeNode("PID", pid);
                m_RequestBuilder.closeNode("ParticipantLayout");
            }
            else
                throw new IllegalStateException("Layout ID must be set before sending request");

            // The preset is written as decimal text inside Video_Geometry, so 3 becomes
            // VideoGeometryPresetType "3". Zero or a negative value throws after ConfGID and the
            // target have been written.
            if (videoGeometryType > 0) {
                m_RequestBuilder.openNode("Video_Geometry");
                m_RequestBuilder.writeNode("VideoGeometryPresetType", String.valueOf(videoGeometryType));
                m_RequestBuilder.closeNode("Video_Geometry");
            }
            else
                throw new IllegalStateException("Video geometry preset type must be set before sending request");

            return super.getMessageBody();
        }
        else
            throw new IllegalStateException("Conference ID must be set before converting request to the byte array");
    }
}
