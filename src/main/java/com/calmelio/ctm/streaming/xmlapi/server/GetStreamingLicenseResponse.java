/*
 * Reply describing the streaming license. With no license set the body is empty. Otherwise it
 * writes the license text and validity, and for a valid demo license also the viewer limit.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.util.XmlBuilder;

/**
 * A class that implements the <b>Get_Streaming_License_Response</b> message
 */
public class GetStreamingLicenseResponse extends AbstractStreamingResponse {

    public GetStreamingLicenseResponse() {
        setMessageName("Get_Streaming_License_Response");
    }

    public void setLicense(IStreamingLicense license) {
        this.m_License = license;
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
        // A null license writes nothing beyond RequestID and ReturnValue.
        if (null != m_License) {
            xml.writeNode("License", m_License.getLicense());
            if (m_License.isValid()) {
                xml.writeNode("Valid", true);
                // Demo and MaxWatchers are written only for a valid demo license; a non-demo
                // license sends no Demo element rather than Demo false.
                if (m_License.isDemo()) {
                    xml.writeNode("Demo", true);
                    xml.writeNode("MaxWatchers", m_License.getMaxWatchers());
                }
            } else {
                xml.writeNode("Valid", false);
            }
        }
    }

    private IStreamingLicense m_License;
}
