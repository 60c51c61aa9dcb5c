/*
 * Builds Set_Dynamic_Layout_Request, which adds a Dynamic flag to the conference base.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

public class SetDynamicLayoutRequest extends AbstractConferenceRequest {
	
	public SetDynamicLayoutRequest() {
		setMessageName("Set_Dynamic_Layout_Request");
	}

	public void setDynamic(final boolean bDynamic) {
		// Dynamic is sent as "1" when true and "0" when false.
		m_RequestBuilder.writeNode("Dynamic", (bDynamic) ? "1" : "0");
	}
}
