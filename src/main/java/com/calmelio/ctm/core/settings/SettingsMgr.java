package com.calmelio.ctm.core.settings;

import com.calmelio.ctm.core.file.WatchEventsObserver;
import com.calmelio.ctm.core.file.WatchServiceProvider;
import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.core.settings.errors.SettingsNotFoundException;
import com.calmelio.ctm.core.settings.errors.SettingsReadException;
import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.FileUtils;
import com.calmelio.ctm.util.Guid;
import com.calmelio.ctm.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads settings from an INI file, re-reads the file on watch events, and notifies listeners about
 * changed properties. The monitor of this object guards m_Settings and the file fields.
 * m_hListeners guards the listener map. A refresh takes this first and then m_hListeners, so code
 * holding m_hListeners must never wait for this.
 */
public class SettingsMgr implements ISettingsMgr, WatchEventsObserver
{
	/**
	 * Maps each listener to lowercased section names, and each section to lowercased property
	 * names. A null list means the whole section is subscribed.
	 */
	private Map<ISettingsChangeListener, Map<String, List<String>>> m_hListeners;
	private SettingsData m_Settings;
	private String m_sIniFileName;
	private File m_IniFile;
	/**
	 * Last-modified time of the file when it was last read. Zero makes the next read load it
	 * unconditionally.
	 */
	private long m_lIniFileLastModified;

	private WatchServiceProvider m_watchService;
	private volatile boolean m_bInitialized;

	public SettingsMgr()
	{
		m_hListeners = new HashMap<ISettingsChangeListener, Map<String, List<String>>>(24);
		m_Settings = new SettingsData();
		m_sIniFileName = "ctmx.ini";
		m_IniFile = null;
		m_lIniFileLastModified = 0;
		m_watchService = null;
		m_bInitialized = false;
	}

	/**
	 * Same rule as SettingsHelper.isComment: a leading '#' or '!'.
	 */
	static boolean isComment(String sLine)
	{
		if (null != sLine && (sLine.startsWith(SettingsHelper.POUND) || sLine.startsWith(SettingsHelper.EXCLAMATION)))
		{
			return (true);
		}

		return (false);
	}

	/**
	 * Clearing the resolved file and the timestamp makes the next getIniFile resolve the new name,
	 * and the next read load it regardless of its timestamp.
	 */
	public void setIniFile(String sFile)
	{
		synchronized (this)
		{
			m_sIniFileName = sFile;
			m_IniFile = null;
			m_lIniFileLastModified = 0;
		}
	}

	/**
	 * Before init, registration is left to init. Once initialized, the manager registers
	 * immediately and reports failure as an unchecked exception.
	 */
	public void setWatchService(WatchServiceProvider watchService)
	{
		m_watchService = watchService;
		if (m_bInitialized)
		{
			try
			{
				m_watchService.register(this, m_IniFile.getParent(), m_IniFile.getName());
			}
			catch (Throwable e)
			{
				throw new RuntimeException("Could not register with WatchService", e);
			}
		}
	}

	/*
	* @Entry
	* 	<code>lsnr</code> listener which waits until settings manager
	* 	detects any changes in settings data. Then notification will
	* 	be passed with new value for modified property	and given
	* 	<code>lsnr</code> should peform any necessary operations.
	* 	<code>sSection</code> section name.
	* @Inter
	* 	Add internally given listener <code>lsnr</code> into collection
	* 	and its subcription <code>sSection</code>.
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name is <code>null</code> or its length
	* 	equals to zero.
	* @Comments
	* 	Listener subcribes for all properties in specified section.
	*/
	@Override
	public void addSettingsChangeListener(ISettingsChangeListener lsnr, String sSection) throws SettingsException
	{
		addSettingsChangeListener(lsnr, sSection, null);
	}

	/*
	* @Entry
	* 	<code>lsnr</code> listener which waits until settings manager
	* 	detects any changes in settings data. Then notification will
	* 	be passed with new value for modified property	and given
	* 	<code>lsnr</code> should peform any necessary operations.
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Inter
	* 	Add internally given listener <code>lsnr</code> into collection
	* 	and its subcription <code>sSection</code> and property name inside
	* 	given section.
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name is <code>null</code> or its length
	* 	equals to zero.
	* @Comments
	* 	If <code>sProperty</code> is null then listener subcribes
	* 	for all properties in specified section. This method must be
	* 	called before settings manager is initialized otherwise properties
	* 	changes will not be detected.
	*/
	@Override
	public void addSettingsChangeListener(ISettingsChangeListener lsnr, String sSection, String sProperty)
	    throws SettingsException
	{
		// A null listener is ignored silently, and then the section is not validated.
		if (null != lsnr)
		{
			if (null == sSection || 0 == sSection.length())
			{
				throw new SettingsException("No section name specified");
			}

			boolean bProperty;
			String sProp, sPropertyID;
			if (null != sProperty)
			{
				bProperty = true;
				sProp = sProperty;
				// Names are lowercased here, and fireSettingsChangeEvent lowercases the incoming
				// names, so matching ignores case.
				sPropertyID = sProp.toLowerCase();
			}
			else
			{
				bProperty = false;
				sProp = null;
				sPropertyID = null;
			}

			String sSectionID = sSection.toLowerCase();

			synchronized (m_hListeners)
			{
				Map<String, List<String>> sections = m_hListeners.get(lsnr);
				if (null == sections)
				{
					sections = new HashMap<String, List<String>>(4);
					m_hListeners.put(lsnr, sections);
				}

				// Once a section has a null list (whole-section subscription), later property
				// subscriptions for it are not recorded.
				List<String> properties = sections.get(sSectionID);
				if (null == properties)
				{
					if (bProperty)
					{
						properties = new ArrayList<String>(16);
						properties.add(sPropertyID);
						sections.put(sSectionID, properties);
					}
					else
					{
						// Key specification inside the sections' set only
						sections.put(sSectionID, null);
					}
				}
				else if (bProperty) // if we have null then it means that we have a 
				// declaration for section only and thus there should be 
				// no lists of properties.
				{
					if (false == properties.contains(sPropertyID))
					{
						properties.add(sPropertyID);
					}
				}
			}
		}
	}

	public void cleanup()
	{
		m_hListeners.clear();
		m_Settings.clear();
	}

	/*
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sName</code> property name that has changed.
	* 	<code>sValue</code> property value that has changed.
	* @Inter
	* 	Settings properties mapping lock shall be acquired in order to
	*   access collection of settings properties change listeners.
	* @Internal
	* 	Notification for ISettingsChangeListener interface for
	* 	property <code>sName</code> fired.
	*/
	private void fireSettingsChangeEvent(String sSection, String sName, String sValue)
	{
		// Listeners run with m_hListeners held, and during a refresh with this held as well. A
		// listener that waits on another thread needing either lock will deadlock. One failing
		// listener is logged and the others are still called.
		synchronized (m_hListeners)
		{
			Iterator<Map.Entry<ISettingsChangeListener, Map<String, List<String>>>> it = new ArrayList<Map.Entry<ISettingsChangeListener, Map<String, List<String>>>>(
			    m_hListeners.entrySet()).iterator();
			while (it.hasNext())
			{
				Map.Entry<ISettingsChangeListener, Map<String, List<String>>> entry = it.next();

				Map<String, List<String>> sections = entry.getValue();
				if (sections.containsKey(sSection.toLowerCase()))
				{
					List<String> properties = sections.get(sSection.toLowerCase());

					if (null == properties || properties.contains(sName.toLowerCase()))
					{
						try
						{
							entry.getKey().onSettingsChange(sSection, sName, sValue);
						}
						catch (Throwable e)
						{
							Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE,
							    "Error while sending setting property update notification", e);
						}
					}
				}
			}
		}
	}

	/*
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name.
	* @Retrun
	* 	String representation of property <code>sProperty</code>
	* 	which is in the section <code>sSection</code>.
	* @Internal
	* 	None
	* @Inter
	* 	Lock of settings data needs to be acquired
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name or property name are <code>null</code>
	* 	or their lengths equal to zero.
	*/
	@Override
	public String getProperty(String sSection, String sProperty) throws SettingsException
	{
		String property;
		synchronized (this)
		{
			property = m_Settings.getProperty(sSection, sProperty);
		}
		return property;
	}

	/*
	* @Entry
	* 	<code>sSection</code> section name.
	* 	<code>sProperty</code> property name inside section.
	* @Retrun
	* 	By default returns given default value <code>sDefault</code>
	* 	(if such property does not exist or it has no value) else
	* 	the string representation of property value.
	*/
	@Override
	public String getProperty(String sSection, String sProperty, String sDefault)
	{
		String sRes = null;
		try
		{
			sRes = getProperty(sSection, sProperty);
		}
		catch (SettingsException ex)
		{
			sRes = null;
		}

		// An empty stored value counts as missing. Invalid names also return the default instead
		// of throwing.
		if (null == sRes || 0 == sRes.length())
		{
			sRes = sDefault;
		}

		return (sRes);
	}

	@Override
	public boolean getPropertyAsBoolean(String sSection, String sProperty, boolean bDefault)
	{
		boolean bRes;
		try
		{
			bRes = StringUtils.getBooleanFromString(getProperty(sSection, sProperty));
		}
		catch (Exception ex)
		{
			bRes = bDefault;
		}

		return (bRes);
	}

	@Override
	public <T extends Enum<T>> T getPropertyAsEnum(Class<T> enumType, String sSection, String sProperty, T eDefault)
	{
		T eRes;
		try
		{
			// Enum.valueOf throws for a null or unknown name, and the catch turns both into
			// eDefault.
			eRes = Enum.valueOf(enumType, getProperty(sSection, sProperty));
		}
		catch (Exception ex)
		{
			eRes = eDefault;
		}

		return (eRes);
	}

	@Override
	public int getPropertyAsInteger(String sSection, String sProperty, int iDefault)
	{
		int iRes;
		try
		{
			// A null, non-numeric or out-of-range value falls back to the default. For example,
			// "3000000000" returns iDefault.
			iRes = Integer.valueOf(getProperty(sSection, sProperty));
		}
		catch (Exception ex)
		{
			iRes = iDefault;
		}

		return (iRes);
	}

	@Override
	public long getPropertyAsLong(String sSection, String sProperty, long lDefault)
	{
		long lRes;
		try
		{
			lRes = Long.valueOf(getProperty(sSection, sProperty));
		}
		catch (Exception ex)
		{
			lRes = lDefault;
		}

		return (lRes);
	}

	/**
	 * Returns a deep copy, so the caller can iterate without holding the lock.
	 */
	public SettingsData getSettingsData()
	{
		// lock synchronization is good enough to assure
		// that settings data will not be modified concurently 
		SettingsData data;
		synchronized (this)
		{
			data = (SettingsData) m_Settings.clone();
		}
		return data;
	}

	@Override
	public ISettingsWriter getSettingsWriter()
	{
		SettingsWriter writer = new SettingsWriter(this);
		return (writer);
	}

	/**
	 * Order matters. The file is loaded first so updateInternalSettings can read it and write
	 * back. The watcher is registered last. If registration fails, listeners and settings are
	 * cleared and m_bInitialized stays false.
	 */
	public void init() throws SettingsException
	{
		initializeSettings();
		updateInternalSettings();

		if (null != m_watchService)
		{
			try
			{
				m_watchService.register(this, m_IniFile.getParent(), m_IniFile.getName());
			}
			catch (Throwable e)
			{
				cleanup();
				throw new SettingsException("Could not initialize settings manager", e);
			}
		}

		m_bInitialized = true;
	}

	public void initializeSettings() throws SettingsException
	{
		// The initial load sends no change notifications.
		readIniFile(getIniFile(), false);
	}

	@Override
	public void onWatchCancelled()
	{
		Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING,
		    "WatchService for ctmx.ini was cancelled");
	}

	@Override
	public void onWatchEvents(WatchEvent<?>... events)
	{
		try
		{
			if (refresh())
			{
				DebugHelper.writeDebugMessage("Settings map was updated on file changed event");
			}
			else
			{
				DebugHelper.writeDebugMessage("Skipped settings map update on file changed event (last modified timestamp did not change)");
			}
		}
		catch (Throwable e)
		{
			DebugHelper.writeDebugMessage("Could not update settings map on file changed event (file might be locked)");
			Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Could not refresh settings map", e);
		}
	}

	/*
	* @Entry
	* 	<code>lines</code> buffer for data with lines from INI file.
	* @Inter
	* 	<code>lines</code> is filled by the caller with all lines that
	* 	are read from INI file. From this buffer line by line data is
	* 	parsed and each line is transformed to section names and
	* 	properties (names and corresponding values). Lines before the
	* 	first section and lines without '=' are skipped.
	* @Internal
	* 	<code>parseLines</code> is used only by <code>readIniFile</code>
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If settings data rejects a property.
	*/
	private void parseLines(String lines) throws SettingsException
	{
		// Lines before the first section header are ignored. An empty header such as "[ ]" also
		// ignores lines up to the next header. The tokenizer drops blank lines. A repeated key
		// overwrites the earlier one, ignoring case. A value may contain '=': "a=b=c" gives name
		// "a" and value "b=c". Comment lines are kept as keys with a null value so toString can
		// write them back.
		String sSection = null;
		StringTokenizer tz = new StringTokenizer(lines, "\r\n");
		while (tz.hasMoreTokens())
		{
			String sLine = tz.nextToken().trim();

			if (sLine.startsWith(SettingsHelper.LEFTBRACKET) && sLine.endsWith(SettingsHelper.RIGHTBRACKET))
			{
				sSection = sLine.substring(1, sLine.length() - 1).trim();
			}
			else if (null != sSection && 0 != sSection.length())
			{
				String sName, sValue;
				if (isComment(sLine))
				{
					sName = sLine;
					sValue = null;
				}
				else
				{
					// Line represents <name>=<value>
					int ind = sLine.indexOf(SettingsHelper.EQUAL);
					if (ind < 0)
					{
						continue;
					}

					sName = sLine.substring(0, ind).trim();
					if (0 == sName.length())
					{
						continue;
					}

					sValue = sLine.substring(ind + 1).trim();
					if (0 == sValue.length())
					{
						// An empty value is stored as null, so getProperty with a default returns
						// the default for it.
						sValue = null;
					}
				}
				m_Settings.putProperty(sSection, sName, sValue);
			}
		}
	}

	/*
	* @Entry
	* 	<code>strSection</code> section name.
	* @Return
	* 	<code>Enumeration</code> of strings that are names of
	* 	properties which exist in given section
	* 	<code>strSection</code> in settings manager.
	* @Internal
	* 	None
	* @Inter
	* 	Lock of settings data is needed.
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name is <code>null</code> or its length
	* 	equals to zero.
	* @Comments
	* 	Returned <code>Enumeration</code> contains a snapshot in time.
	* 	If new property will be added after <code>propertyNames</code>
	* 	call then the new property name will not be in the collection.
	* 	Also this	method shall not be called in loop (due to heavy operation)
	* 	but rather a snapshot to be stored (through <code>propertyNames</code>)
	* 	and then <code>Enumeration</code>s' methods to be used for iterations.
	*/
	@Override
	public Enumeration<String> propertyNames(String sSection) throws SettingsException
	{
		Enumeration<String> enumeration;
		synchronized (this)
		{
			enumeration = m_Settings.propertyNames(sSection);
		}
		return enumeration;
	}

	@Override
	public Enumeration<String> sectionNames()
	{
		Enumeration<String> enumeration;
		synchronized (this)
		{
			enumeration = m_Settings.sectionNames();
		}
		return enumeration;
	}

	/**
	 * Resolves the file again whenever it does not exist. A relative name is resolved under
	 * FileUtils.getDeployDataPath.
	 */
	public File getIniFile() throws SettingsException
	{
		synchronized (this)
		{
			if ((m_IniFile == null) || (!m_IniFile.exists()))
			{
				if (null == m_sIniFileName || 0 == m_sIniFileName.length())
				{
					throw new SettingsNotFoundException("INI file not specified");
				}

				File file = new File(m_sIniFileName);
				if (file.isAbsolute())
				{
					m_IniFile = file;
				}
				else
				{
					String strAbsPath = FileUtils.getDeployDataPath();
					m_IniFile = new File(FileUtils.composeAbsolutePath(strAbsPath, m_sIniFileName));
				}
			}
		}
		return m_IniFile;
	}

	/*
	* @Entry
	* 	<code>file</code> ini file  to read settings from.
	* 	<code>bCheckOldProperties</code> boolean value that shows whether to
	*   find and compare modified settings with existing settings. Thus
	*  	it is needed to detect modified values of properties 
	* 	and after that notification shall be send to 
	*   appropriate property change listeners.
	* @Return
	*	a boolean value that represents whether ini file was re-read or not.
	* @Inter
	* 	Ini file lock needs to be acquired 
	* 	before reading is going to be started.
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If ini file which provided as a parameter
	*   is not found or error while reading from it.
	*/
	private boolean readIniFile(File file, boolean bCheckOldProperties) throws SettingsException
	{
		// Throws SettingsNotFoundException when the path is missing or is not a regular file.
		// Returns false without reading when the file is not newer than the last read, or when
		// file is null.
		synchronized (this)
		{
			InputStreamReader reader = null;
			long lModified = 0;

			if (null != file)
			{
				if (!file.exists() || !file.isFile()) // file does not exist
				{
					throw new SettingsNotFoundException(file.getAbsolutePath() + " not found");
				}

				// check if modificationDate of disk changed
				lModified = file.lastModified();
				if (lModified <= m_lIniFileLastModified)
				{
					return (false);
				}
			}
			else
			{
				return (false);
			}

			StringBuilder lines = new StringBuilder();

			try
			{
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				char[] buff = new char[4096];
				int iCharsRead = 0;

				// read returns -1 at end of stream, which ends the loop.
				while ((iCharsRead = reader.read(buff)) > 0)
				{
					lines.append(buff, 0, iCharsRead);
				}

				reader.close();
			}
			catch (IOException ex)
			{
				try
				{
					if (null != reader)
					{
						reader.close();
					}
				}
				catch (IOException ignored)
				{
				}

				throw new SettingsReadException("Error when reading INI file", ex);
			}

			// look for the difference between old settings.
			SettingsData oldData = null;
			if (bCheckOldProperties)
			{
				// The snapshot must be taken before clear so that changes can be computed against
				// it.
				oldData = (SettingsData) m_Settings.clone();
			}

			m_Settings.clear();
			parseLines(lines.toString());

			if (bCheckOldProperties)
			{
				sendUpdateNotifications(m_Settings, oldData);
			}
			// The timestamp is recorded only after a successful parse. A failed read leaves it
			// unchanged, so the next event retries.
			m_lIniFileLastModified = lModified;

			return (true);
		}
	}

	/**
	 * First pass: every current property is compared with its old value and removed from oldData
	 * as it is matched. Second pass: anything still left in oldData was deleted, and is reported
	 * with a null value. Old entries that held null are deleted without a notification. Comment
	 * keys never trigger notifications.
	 */
	private void sendUpdateNotifications(SettingsData newData, SettingsData oldData)
	{
		try
		{
			Enumeration<String> sections = newData.sectionNames();
			String strSection, strProp, strValue, strOldValue;
			Enumeration<String> properties; // properties in specific sections

			while (sections.hasMoreElements())
			{
				strSection = sections.nextElement();
				properties = newData.propertyNames(strSection);
				while (properties.hasMoreElements())
				{
					strProp = properties.nextElement();
					strValue = newData.getProperty(strSection, strProp);
					strOldValue = oldData.removeProperty(strSection, strProp);
					if (false == StringUtils.compare(strValue, strOldValue))
					{
						//notification for this property's value must be send
						fireSettingsChangeEvent(strSection, strProp, strValue);
					}
				}
			}

			//handle all the deleted properties
			sections = oldData.sectionNames();
			while (sections.hasMoreElements())
			{
				strSection = sections.nextElement();
				properties = oldData.propertyNames(strSection);
				while (properties.hasMoreElements())
				{
					strProp = properties.nextElement();
					strValue = oldData.getProperty(strSection, strProp);
					if (strValue != null)
					{
						//notification for this property's value must be send
						fireSettingsChangeEvent(strSection, strProp, null);
					}
				}
			}
		}
		catch (SettingsException e)
		{
			Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE,
			    "Error while sending setting property update notifications", e);
		}
	}

	/**
	 * Returns true only when the file was actually re-read.
	 */
	public boolean refresh() throws SettingsException
	{
		return readIniFile(getIniFile(), true);
	}

	/*
	* @Entry
	* 	<code>lsnr</code> settings properties change listener.
	* @Inter
	* 	If <code>lsnr</code> is null then invocation of this method
	* 	is ignored. Remove listener <code>lsnr</code> from the internal
	* 	collection of listeners.
	*/
	@Override
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr)
	{
		if (null != lsnr)
		{
			synchronized (m_hListeners)
			{
				m_hListeners.remove(lsnr);
			}
		}
	}

	/*
	* @Entry
	* 	<code>lsnr</code> settings properties change listener.
	* @Inter
	* 	If <code>lsnr</code> is null then invocation of this method
	* 	is ignored. If <code>lsnr</code> not exists in list of 
	* 	listeners then nothing happens. Remove all subcritions for
	* 	listener <code>lsnr</code> that are related to section
	* 	<code>sSection</code> and property which is in this section.
	*/
	@Override
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr, String sSection)
	{
		removeSettingsChangeListener(lsnr, sSection, null);
	}

	/*
	* @Entry
	* 	<code>lsnr</code> settings properties change listener.
	* @Inter
	* 	If <code>lsnr</code> is null then invocation of this method
	* 	is ignored. If <code>lsnr</code> not exists in list of 
	* 	listeners then nothing happens. Remove all subcritions for
	* 	listener <code>lsnr</code> that are related to section
	* 	<code>sSection</code> and property which is in this section.
	*/
	@Override
	public void removeSettingsChangeListener(ISettingsChangeListener lsnr, String sSection, String sProperty)
	{
		// A null section is ignored. A property removal against a whole-section subscription (null
		// list) changes nothing.
		if (null != lsnr && null != sSection)
		{
			synchronized (m_hListeners)
			{
				Map<String, List<String>> sections = m_hListeners.get(lsnr);
				if (null != sections)
				{
					String sSectionID = sSection.toLowerCase();
					if (sections.containsKey(sSectionID))
					{
						// Remove specific subscriptions.
						if (null == sProperty)
						{
							// Remove all properties for the section.
							sections.remove(sSectionID);
						}
						else
						{
							// Remove specific property from this section.
							List<String> properties = sections.get(sSectionID);
							if (null != properties)
							{
								properties.remove(sProperty.toLowerCase());
								// see if we have to remove section from list of sections.
								if (properties.isEmpty())
								{
									sections.remove(sSectionID);
								}
							}
						}
						// If none of sections are subscribed for <lsnr> then remove it.
						if (sections.isEmpty())
						{
							// Emptiness is checked only when the section was subscribed.
							m_hListeners.remove(lsnr);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isBackupProperty(String sSection, String sProperty)
	{
		return (getPropertyAsBoolean(sSection + " backup", sProperty, false));
	}

	/**
	 * Ensures settings/systemid exists and settings/externalname matches tomcathost, tomcatport
	 * and webapp. New values are written and committed to the INI file, and the resulting
	 * externalname is published as a system property.
	 */
	private void updateInternalSettings() throws SettingsException
	{
		ISettingsWriter writer = null;
		String sSystemID = getProperty(SettingsHelper.SECTION_SETTINGS, "systemid", null);
		if (null == sSystemID)
		{
			// Keeps only letters and digits of a new Guid. Walking backwards means a deletion
			// never shifts characters that have not been visited yet.
			StringBuilder sb = new StringBuilder(new Guid().toString());
			int i = sb.length();
			while (i > 0)
			{
				--i;
				// Only letters and digits are kept in the system id.
				if (!Character.isLetterOrDigit(sb.charAt(i)))
				{
					sb.deleteCharAt(i);
				}
			}

			writer = getSettingsWriter();
			writer.setProperty(SettingsHelper.SECTION_SETTINGS, "systemid", sb.toString());
		}

		String sExternalName = getProperty(SettingsHelper.SECTION_SETTINGS, "externalname", null);
		String sWebApp = getProperty(SettingsHelper.SECTION_SETTINGS, "webapp", "scopia");
		String sPort = getProperty(SettingsHelper.SECTION_SETTINGS, "tomcatport", "80");
		String sHost = getProperty(SettingsHelper.SECTION_SETTINGS, "tomcathost", NetUtils.getLocalFQDN()).toLowerCase();
		// A non-numeric tomcatport throws NumberFormatException out of init.
		int nPort = Integer.parseInt(sPort);
		String sExpectedExternalName;

		if (nPort == 80)
		{
			sExpectedExternalName = "http://" + sHost + "/" + sWebApp.toLowerCase() + "/";
		}
		else if (nPort == 443 || nPort == 8443)
		{
			sExpectedExternalName = "https://" + sHost + "/" + sWebApp.toLowerCase() + "/";
		}
		else
		{
			sExpectedExternalName = "http://" + sHost + ":" + sPort + "/" + sWebApp.toLowerCase() + "/";
		}

		if (!sExpectedExternalName.equals(sExternalName))
		{
			if (null == writer)
			{
				writer = getSettingsWriter();
			}

			if (null != sExternalName)
			{
				String sMsg = getProperty("invitation", "desktop", null);
				if (null != sMsg)
				{
					sMsg = StringUtils.unescape(sMsg);
					// Replaces the old base URL without its trailing slash by the new one inside
					// the unescaped invitation text. The text is escaped again before it is
					// stored.
					String sExpectedMsg = sMsg.replace(sExternalName.substring(0, sExternalName.length() - 1),
					    sExpectedExternalName.substring(0, sExpectedExternalName.length() - 1));
					if (!sExpectedMsg.equals(sMsg))
					{
						writer.setProperty("invitation", "desktop", StringUtils.escapeUnicode(sExpectedMsg));
					}
				}
			}

			writer.setProperty(SettingsHelper.SECTION_SETTINGS, "externalname", sExpectedExternalName);
			sExternalName = sExpectedExternalName;
		}

		// Commits only when something was set above.
		if (null != writer)
		{
			writer.commit();
		}

		// sExternalName is never null here. Either it already equaled the expected value, or it
		// was replaced by it.
		System.setProperty("clicktomeet.externalname", sExternalName);
	}
}
