/*
 * Reply type for keep-alive messages; it adds nothing to the base XMLResponse parsing.
 */
package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLResponse;

public class KeepAliveResponse extends XMLResponse {
}
