package com.calmelio.ctm.core.settings;

import com.calmelio.ctm.core.settings.errors.SettingsException;

import java.util.Enumeration;

/**
 * Settings are grouped into named sections of named string properties. SettingsMgr compares
 * section and property names case-insensitively.
 */
public interface ISettingsMgr
{
	/**
	* @Entry
	* 	None
	* @Retrun
	* 	<code>Enumeration</code> of strings that are names
	* 	of each section in settings manager.
	* @Comments
	* 	<code>Enumeration</code> contains a snapshot in time. If new
	* 	section was added after <code>sectionNames</code> called then
	* 	new section name will not be in the collection.
	*/
	public Enumeration<String> sectionNames() throws SettingsException;

	/**
	* @Entry
	* 	<code>strSection</code> section name.
	* @Retrun
	* 	<code>Enumeration</code> of strings that are names of properties
	* 	that exist in given section <code>strSection</code> in settings
	* 	manager.
	* @Comments
	* 	<code>Enumeration</code> contains a snapshot in time. If
	* 	property was added after <code>propertyNames</code> called then
	* 	the new property name will not be in the collection.
	*/
	public Enumeration<String> propertyNames(String strSection) throws SettingsException;

	/**
	* @Entry
	* 	<code>strSection</code> section name.
	* 	<code>strProperty</code> property name inside section.
	* @Retrun
	* 	String representation of property value.
	*/
	public String getProperty(String strSection, String strProperty) throws SettingsException;

	/**
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Retrun
	* 	By default returns given default value <code>sDefault</code>
	* 	(if such property does not exist or it has no value) else
	* 	the string representation of property value.
	*/
	public String getProperty(String sSection, String sProperty, String sDefault);
	/**
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Retrun
	* 	By default returns given default value <code>bDefault</code>
	* 	(if such property does not exist or it has no value) else
	* 	the boolean representation of property value.
	*/
	public boolean getPropertyAsBoolean(String sSection, String sProperty, boolean bDefault);
	/**
	 * SettingsMgr passes the raw value to Enum.valueOf, so it must match a constant name exactly,
	 * including case. A missing, empty or unknown value returns eDefault.
	 */
	public <T extends Enum<T>> T getPropertyAsEnum(Class<T> enumType, String sSection, String sProperty, T eDefault);
	/**
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Retrun
	* 	By default returns given default value <code>iDefault</code>
	* 	(if such property does not exist or it has no value) else
	* 	the integer representation of property value.
	*/
	public int getPropertyAsInteger(String sSection, String sProperty, int iDefault);

	/**
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Retrun
	* 	By default returns given default value <code>lDefault</code>
	* 	(if such property does not exist or it has no value) else
	* 	the long representation of property value.
	*/
	public long getPropertyAsLong(String sSection, String sProperty, long lDefault);


	/**
	* @Entry
	* 	<code>lsnr</code> listener which waits until settings manager
	* 	detects any changes in settings data. Then notification will
	* 	be passed with new value for modified property	and given
	* 	<code>lsnr</code> should perform any necessary operations.
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Comments If <code>sProperty</code> is null then listener subcribes
	* 	for all properties in specified section. This method must be
	* 	called before settings manager is initialized otherwise properties
	* 	changes will not be detected.
	*/
	public void addSettingsChangeListener(ISettingsChangeListener lsnr, String sSection) throws SettingsException;
	/**
	 * Adds a single property of the section to the listener's subscription. Adding the same
	 * property twice is ignored. SettingsMgr lowercases both names, so later matching ignores
	 * case.
	 */
	public void addSettingsChangeListener(ISettingsChangeListener lsnr, String sSection, String sProperty) throws SettingsException;

	/**
	* @Entry
	* 	<code>lsnr</code> settings properties change listener. If
	* 	<code>lsnr</code> is null then invocation of this method is
	* 	ignored. All listener registrations for given <code>lsnr</code>
	* 	will be removed from settings manager
	*/
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr);

	/**
	* @Entry
	* 	<code>lsnr</code> settings properties change listener. If
	* 	<code>lsnr</code> is null then invocation of this method is
	* 	ignored. If <code>lsnr</code> exists in list of listeners then
	* 	it will be removed, otherwise nothing happens. <code>sSection</code>
	* 	section to which listener was subcribed earlier.
	*/
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr, String sSection);
	/**
	 * Removes one property subscription. If no properties remain for the section, the section is
	 * dropped. If no sections remain, the listener is dropped. A whole-section subscription is not
	 * narrowed by this call.
	 */
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr, String sSection, String sProperty);

	/**
	 * SettingsMgr returns a new writer on every call. Nothing written through it is visible until
	 * that writer's commit is called.
	 */
	public ISettingsWriter getSettingsWriter() throws SettingsException;
	/**
	 * Reads a boolean from the companion section named "<sSection> backup". For example, section
	 * "media" is looked up as "media backup". The result defaults to false.
	 */
	public boolean isBackupProperty(String sSection, String sProperty);
}
