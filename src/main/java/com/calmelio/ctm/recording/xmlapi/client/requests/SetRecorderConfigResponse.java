/*
 * Declares nothing beyond XMLResponse, so it reads the reply purely through the inherited code.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

public class SetRecorderConfigResponse extends XMLResponse {
}
