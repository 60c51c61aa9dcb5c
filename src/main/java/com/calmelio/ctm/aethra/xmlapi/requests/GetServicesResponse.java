/*
 * Parses a Get_Services_Response into Service objects, each of which may hold a Config. Start tags
 * of Service and Config create new objects. Values are routed by their immediate parent to Helper
 * setters for the current Service or the current Config. The Config end tag attaches the config to
 * the current Service, and the Service end tag appends that service to the list. Everything else
 * goes to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Service;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Wrapper for the <code>Get_Services_Response</code> message.
 * 
 */
public class GetServicesResponse extends XMLResponse {

	/**
	 * The initial capacity of 1 is only a starting size; the list grows as services arrive.
	 */
	private ArrayList<Service> m_Services = new ArrayList<Service>(1);
	private Service m_CurrService;
	private Config m_CurrConfig;

	public GetServicesResponse() {
	}

	public Service[] getServiceList() {
		return m_Services.toArray(new Service[0]);
	}

	@Override
	public void startElement(final String sName, final LinkedList<String> parents) {
		super.startElement(sName, parents);
		if (sName.equals("Service")) {
			m_CurrService = new Service();
		} else if (sName.equals("Config")) {
			m_CurrConfig = new Config();
		}
	}

	@Override
	public void endElement(final String sName, final LinkedList<String> parents) {
		super.endElement(sName, parents);
		if (sName.equals("Service")) {
			m_Services.add(m_CurrService);
			m_CurrService = null;
		} else if (sName.equals("Config")) {
			// Config must be nested inside a Service here, because the config is attached to
			// m_CurrService.
			m_CurrService.setConfig(m_CurrConfig);
			m_CurrConfig = null;
		}
	}

	@Override
	public void processElement(final String sName, final String sValue, final LinkedList<String> parents) {
		// Routing uses the last parent. In <Service><Config><X>1</X></Config></Service>, X's
		// parent is Config, so its value goes to the Config setter.
		if ((null != parents) && !parents.isEmpty()) {
			String sParent = parents.getLast();
			if (sParent.equals("Service")) {
				Helper.setServiceProperty(m_CurrService, sName, sValue);
			} else if (sParent.equals("Config")) {
				Helper.setConfigProperty(m_CurrConfig, sName, sValue);
			} else {
				super.processElement(sName, sValue, parents);
			}
		} else {
			super.processElement(sName, sValue, parents);
		}
	}

}
