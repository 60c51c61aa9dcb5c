/*
 * Holds what one localization.xml declares, namely a load order, its languages and its
 * resource-to-file lists, and caches string maps parsed from files under a strings folder beside
 * that document.
 */
package com.calmelio.ctm.localization;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XmlLocalizationContext
{
	private URL context = null;
	/**
	 * Used when the document gives no loadorder attribute; lower values sort first in the
	 * provider.
	 */
	private int loadOrder = 32767;
	private List<AttributeMap> languages = new ArrayList<AttributeMap>();
	private Map<String, Iterable<AttributeMap>> resources = new HashMap<String, Iterable<AttributeMap>>();
	private Map<String, Map<String, String>> stringMaps = new HashMap<String, Map<String, String>>();
	
	XmlLocalizationContext(URL context)
	{
		this.context = context;
	}

	void setLoadOrder(int loadOrder)
	{
		this.loadOrder = loadOrder;
	}

	void addLanguage(AttributeMap language)
	{
		languages.add(language);
	}

	void addResource(String uri, Iterable<AttributeMap> files)
	{
		resources.put(uri, files);
	}
	
	public Iterable<AttributeMap> getLanguages()
	{
		return languages;
	}

	public Iterable<String> getResources()
	{
		return resources.keySet();
	}

	public Iterable<AttributeMap> getFiles(String uri)
	{
		return resources.get(uri);
	}
	
	public URL getContextURL()
	{
		return context;
	}
	
	public int getLoadOrder()
	{
		return loadOrder;
	}
	
	public Map<String, String> getStringMap(String lcid, String file)
	{
		String key = lcid + '/' + file;
		return stringMaps.get(key);
	}
	
	public Map<String, String> putStringMap(String lcid, String file) throws FileNotFoundException, IOException
	{
		// Cache key and relative path share one form: lcid "1033" and file "ui.xml" give
		// "1033/ui.xml", read from ./strings/1033/ui.xml relative to the context URL.
		String key = lcid + '/' + file;
		Map<String, String> stringMap = stringMaps.get(key);

		if (null == stringMap)
		{
			URL url = new URL(context, "./strings/" + key);
			// If opening or parsing throws, nothing is cached, so a later call tries again.
			stringMap = XmlLocalizationParser.parseStrings(url);
			stringMaps.put(key, stringMap);
		}
		
		return stringMap;
	}
}
