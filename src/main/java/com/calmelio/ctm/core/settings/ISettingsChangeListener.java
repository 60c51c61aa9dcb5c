package com.calmelio.ctm.core.settings;

/**
 * SettingsMgr calls this while holding its listener lock, and during a refresh its own monitor
 * too. Exceptions thrown here are logged and swallowed.
 */
public interface ISettingsChangeListener
{
	/**
	* This callback is invoked when <code>ISettingsMgr</code> has 
	* found that a property has been changed (either value was changed	or deleted).
	* All parameters in respect to the property that has changed passed as parameters.
	* If the property has been deleted then <code>sValue</code> is passed as <code>null</code>.
	* @param sSection is a section name of changed property
	* @param sProperty is a name of changed property
	* @param sValue is a new value of changed property
	*/
	public void onSettingsChange(String sSection, String sProperty, String sValue);
}
