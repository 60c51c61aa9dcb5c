/*
 * Reply to the init request; it adds nothing to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

public class MCUXMLAPIInitResponse extends XMLResponse {
}
