/*
 * Declares property writes by section and name; SettingsMgr.updateInternalSettings calls
 * setProperty and then commit on the same writer.
 */
package com.calmelio.ctm.core.settings;

import com.calmelio.ctm.core.settings.errors.SettingsException;

public interface ISettingsWriter
{
	public void setProperty(String strSection, String strProperty, String strValue) throws SettingsException;
	public void removeProperty(String strSection, String strProperty) throws SettingsException;
	public void commit() throws SettingsException;
}
