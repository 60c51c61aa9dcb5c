/*
 * Collects MCU configuration values from a config-changed notification into an MCUConfig made at
 * construction, so getMCUConfig never returns null.
 */
package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.MCUConfig;

import java.util.LinkedList;

public class ConfigChangedNotification extends AbstractConferenceNotification
{
	
	private MCUConfig m_Config;
	
	public ConfigChangedNotification()
	{
		m_Config = new MCUConfig();
	}
	
	public MCUConfig getMCUConfig()
	{
		return m_Config;
	}
	
	@Override
	public void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// Only direct children of a Config element are applied.
		if (null != xPath && !xPath.isEmpty() && xPath.getLast().equals("Config"))
			Helper.setMCUConfigProperty(m_Config, sName, sValue);
	}
	
}
