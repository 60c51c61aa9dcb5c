package com.calmelio.ctm.core.settings;

import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.util.CaseInsensitiveString;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Two-level map from section to property to value. Keys compare case-insensitively, and insertion
 * order is kept so toString reproduces the file order. This class has no locking of its own, so
 * SettingsMgr guards every instance with its monitor.
 */
class SettingsData
{
	// Mapping <section name> ==> <Mapping <property name> ==> <property value>>
	private Map<CaseInsensitiveString, Map<CaseInsensitiveString, String>> m_Properties;

	SettingsData()
	{
		m_Properties = new LinkedHashMap<CaseInsensitiveString, Map<CaseInsensitiveString, String>>(24);
	}

	/**
	 * Adopts the given map as is. Only clone uses this, and it passes a freshly built map.
	 */
	private SettingsData(Map<CaseInsensitiveString, Map<CaseInsensitiveString, String>> properties)
	{
		m_Properties = properties;
	}

	/*
	* @Entry
	* 	<code>strSection</code> section name.
	* 	<code>strProperty</code> property name.
	* @Return
	* 	String representation of property <code>strProperty</code>
	* 	which is in the section <code>strSection</code>.
	* @Inter
	* 	SettingsData lock needs to be acquired.
	* @Reverse
	* 	None
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name or property name are <code>null</code>
	* 	or their lengths equal to zero.
	*/
	String getProperty(String strSection, String strProperty) throws SettingsException
	{
		if (null == strSection || 0 == strSection.length())
		{
			throw new SettingsException("No section name specified");
		}
		if (null == strProperty || 0 == strProperty.length())
		{
			throw new SettingsException("No property name specified");
		}

		CaseInsensitiveString sSection = new CaseInsensitiveString(strSection);
		CaseInsensitiveString sProperty = new CaseInsensitiveString(strProperty);
		String strValue = null;
		// An unknown section or property yields null rather than an exception. A stored null value
		// is also returned as null.
		Map<CaseInsensitiveString, String> propSection = m_Properties.get(sSection);
		if (propSection != null)
		{
			strValue = propSection.get(sProperty);
		}

		return (strValue);
	}

	/*
	* @Entry
	* 	<code>strSection</code> section name.
	* 	<code>strProperty</code> property name.
	* @Return
	* 	Old property value (if no value <code>null</code>).
	* @Inter
	* 	None
	* @Reverse
	* 	None
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name or property name are <code>null</code>
	* 	or their lengths equal to zero.
	* @Comments
	* 	<code>sValue</code> can be <code>null</code>.
	*/
	String putProperty(String strSection, String strProperty, String sValue) throws SettingsException
	{
		if (null == strSection || 0 == strSection.length())
		{
			throw new SettingsException("No section name specified");
		}
		if (null == strProperty || 0 == strProperty.length())
		{
			throw new SettingsException("No property name specified");
		}

		CaseInsensitiveString sSection = new CaseInsensitiveString(strSection);

		Map<CaseInsensitiveString, String> propSection = m_Properties.get(sSection);
		// The section is created on first put, even when the value is null.
		if (null == propSection)
		{
			propSection = new LinkedHashMap<CaseInsensitiveString, String>(16);
			m_Properties.put(sSection, propSection);
		}
		// Returns the previous value. The result is null both when the key was absent and when it
		// held null.
		return (propSection.put(new CaseInsensitiveString(strProperty), sValue));
	}

	/**
	 * Leaves the section in place even when it becomes empty. Returns the removed value or null.
	 */
	String removeProperty(String strSection, String strProperty) throws SettingsException
	{
		if (null == strSection || 0 == strSection.length())
		{
			throw new SettingsException("No section name specified");
		}
		if (null == strProperty || 0 == strProperty.length())
		{
			throw new SettingsException("No property name specified");
		}

		CaseInsensitiveString sSection = new CaseInsensitiveString(strSection);
		CaseInsensitiveString sProperty = new CaseInsensitiveString(strProperty);
		String strOldValue = null;

		Map<CaseInsensitiveString, String> propSection = m_Properties.get(sSection);
		if (null != propSection)
		{
			strOldValue = propSection.remove(sProperty);
		}

		return (strOldValue);
	}

	/*
	* @Entry
	* 	<code>strSection</code> section name.
	* @Reverse
	* 	None
	* @Internal
	* 	None
	* @Error
	* 	<b><code>SettingsException</code></b>
	* 	If section name is <code>null</code>
	* 	or it's length equal to zero.
	* @Comments
	* 	Returns an enumeration of the all property names in
	* 	the section <code>strSection</code>.
	*/
	Enumeration<String> propertyNames(String strSection) throws SettingsException
	{
		if (null == strSection || 0 == strSection.length())
		{
			throw new SettingsException("No section name specified");
		}

		Map<CaseInsensitiveString, String> propSection = m_Properties.get(new CaseInsensitiveString(strSection));

		List<String> names;
		if (null != propSection)
		{
			Iterator<Map.Entry<CaseInsensitiveString, String>> it = propSection.entrySet().iterator();
			names = new LinkedList<String>();
			while (it.hasNext())
			{
				Map.Entry<CaseInsensitiveString, String> entry = it.next();
				String sName = entry.getKey().toString();
				// Comment lines are stored as keys and must not be reported as property names.
				if (!SettingsHelper.isComment(sName))
				{
					names.add(sName);
				}
			}
		}
		else
		{
			// An unknown section gives an empty enumeration, not an exception.
			names = Collections.emptyList();
		}

		return (Collections.enumeration(names));
	}

	/*
	* @Return
	* 	<code>Enumeration</code> of strings that are names
	* 	of each section in this settings manager.
	* @Inter
	* 	SettingsData lock needs to be acquired.
	* @Reverse
	* 	None
	* @Error
	* 	None
	* @Comments
	* 	<code>Enumeration</code> contains a snapshot in time. If new
	* 	section was added after <code>sectionNames</code> called then
	* 	new section name will not be in the collection. Also this
	* 	method shall not be called in loop (due to heavy operation)
	* 	but rather a snapshot to be stored and then <code>Enumeration</code>s'
	* 	methods to be used for iteration in the local variable.
	*/
	Enumeration<String> sectionNames()
	{
		List<String> keyList = new LinkedList<String>();
		// Includes sections that hold only comments or no entries at all.
		for (CaseInsensitiveString cis : m_Properties.keySet())
		{
			keyList.add(cis.toString());
		}
		return (Collections.enumeration(keyList));
	}

	void clear()
	{
		m_Properties.clear();
	}

	/**
	 * Rebuilds INI text. Comment keys are written verbatim without '='. A null value is written as
	 * "name=" with nothing after it.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String name, value;

		for (Map.Entry<CaseInsensitiveString, Map<CaseInsensitiveString, String>> sectionEntry : m_Properties.entrySet())
		{
			// Separates sections with a blank line, but never adds one before the first section.
			if (sb.length() > 0)
			{
				sb.append(SettingsHelper.SEP_LINE);
			}

			sb.append(SettingsHelper.LEFTBRACKET);
			sb.append(sectionEntry.getKey());
			sb.append(SettingsHelper.RIGHTBRACKET);
			sb.append(SettingsHelper.SEP_LINE);

			for (Map.Entry<CaseInsensitiveString, String> propEntry : sectionEntry.getValue().entrySet())
			{
				name = propEntry.getKey().toString();
				sb.append(name);
				if (!SettingsHelper.isComment(name))
				{
					sb.append(SettingsHelper.EQUAL);
					value = propEntry.getValue();
					if (null != value)
					{
						sb.append(value);
					}
				}
				sb.append(SettingsHelper.SEP_LINE);
			}
		}

		return (sb.toString());
	}

	/**
	 * Copies each section map so the clone is unaffected by later clear or put on this instance.
	 * Keys and value strings are shared.
	 */
	@Override
	protected Object clone()
	{
		Map<CaseInsensitiveString, Map<CaseInsensitiveString, String>> newProperties =
			new LinkedHashMap<CaseInsensitiveString, Map<CaseInsensitiveString, String>>(24);
		Iterator<Map.Entry<CaseInsensitiveString, Map<CaseInsensitiveString, String>>> sectionIt;

		sectionIt = m_Properties.entrySet().iterator();
		while (sectionIt.hasNext())
		{
			Map.Entry<CaseInsensitiveString, Map<CaseInsensitiveString, String>> sectionEntry = sectionIt.next();
			Map<CaseInsensitiveString, String> newSection = new LinkedHashMap<CaseInsensitiveString, String>();
			newSection.putAll(sectionEntry.getValue());

			newProperties.put(sectionEntry.getKey(), newSection);

		}
		return (new SettingsData(newProperties));
	}
}
