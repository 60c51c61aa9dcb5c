/*
 * Supplies localization data from plugin jars in the localization folder under the ctm.data.dir
 * system property. Each jar entry named localization.xml becomes a context, kept sorted by load
 * order. The folder is scanned lazily on the first read after start or after invalidation, and
 * watch events on the folder trigger invalidation. Reads run under the read lock; scanning and
 * loading a string map drop it, take the write lock, and restore the read lock before returning,
 * so callers leave holding the lock they entered with.
 */
package com.calmelio.ctm.localization;

import com.calmelio.ctm.core.file.WatchEventsObserver;
import com.calmelio.ctm.core.file.WatchServiceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlLocalizationProvider implements ILocalizationProvider, WatchEventsObserver
{
	private static final String CONTEXT_FILENAME = "localization.xml";
	
	private Logger m_logger = Logger.getLogger(getClass().getPackage().getName());
	private ILocalizationMgr m_localizationMgr = null;
	/**
	 * False until a scan completes; volatile so readers see the reset made by invalidate.
	 */
	private volatile boolean m_pluginsInitialized = false;
	private SortedSet<XmlLocalizationContext> m_contexts = new TreeSet<XmlLocalizationContext>(new LoadOrderComparator());
	private WatchServiceProvider m_watchService;
	private final ReentrantReadWriteLock m_locks = new ReentrantReadWriteLock();
	private final Lock m_readLock = m_locks.readLock();
	private final Lock m_writeLock = m_locks.writeLock();
	
	public void setLocalizationMgr(ILocalizationMgr localizationMgr)
	{
		m_localizationMgr = localizationMgr;
	}
	
	public void setWatchService(WatchServiceProvider watchService)
	{
		m_watchService = watchService;
	}
	
	/**
	 * Registers with the manager first; a watch failure, including an unset data directory, is
	 * only logged, so the provider still works but is not refreshed on change.
	 */
	public void init()
	{
		m_localizationMgr.registerProvider(this);
		
		try
		{
			m_watchService.register(this, getPluginsDirectory(), null);
		}
		catch (Exception e)
		{
			m_logger.log(Level.SEVERE, "Could not watch the localization plugins directory", e);
		}
	}
	
	/**
	 * Resetting the flag under the write lock means no reader is mid-scan or mid-read; the next
	 * read call rescans the folder.
	 */
	protected void invalidate()
	{
		// obtain the write lock before invalidating the provider
		m_writeLock.lock();
		
		try
		{
			m_pluginsInitialized = false;
			m_localizationMgr.invalidateProvider(this);
		}
		finally
		{
			m_writeLock.unlock();
		}
	}

	public int getLocalizationLoadOrder()
	{
		return 0;
	}

	public Iterable<? extends Map<String, String>> getLanguages()
	{
		CompoundIterable<AttributeMap> languages = new CompoundIterable<AttributeMap>();
		m_readLock.lock();
		
		try
		{
			if (!m_pluginsInitialized)
			{
				initializePlugins();
			}

			for (XmlLocalizationContext context : m_contexts)
			{
				languages.add(context.getLanguages());
			}
		}
		finally
		{
			m_readLock.unlock();
		}
		
		return languages;
	}

	public Iterable<String> getResources()
	{
		CompoundIterable<String> resources = new CompoundIterable<String>();
		m_readLock.lock();
		
		try
		{
			if (!m_pluginsInitialized)
			{
				initializePlugins();
			}
			
			for (XmlLocalizationContext context : m_contexts)
			{
				resources.add(context.getResources());
			}
		}
		finally
		{
			m_readLock.unlock();
		}
		
		return resources;
	}

	public Iterable<Map<String, String>> getStrings(String uri, Iterable<String> lcids)
	{
		List<Map<String, String>> stringMaps = new ArrayList<Map<String, String>>();
		m_readLock.lock();
		
		try
		{
			if (!m_pluginsInitialized)
			{
				initializePlugins();
			}
			
			// Iterates a copy because getStringMap may drop the read lock, during which another
			// thread could rescan and clear m_contexts.
			for (XmlLocalizationContext context : new ArrayList<XmlLocalizationContext>(m_contexts))
			{
				Iterable<AttributeMap> files = context.getFiles(uri);
				
				if (null != files)
				{
					for (AttributeMap file : files)
					{
						try
						{
							// A failure for one file, including an empty lcids, is logged and
							// skipped so the other files are still returned.
							stringMaps.add(getStringMap(context, lcids, file));
						}
						catch (Throwable e)
						{
							m_logger.log(Level.SEVERE, "Could not provide localization file " + file.get("name"), e);
						}
					}
				}
			}
			
		}
		finally
		{
			m_readLock.unlock();
		}
		
		return stringMaps;
	}
	
	public void onWatchCancelled()
	{
		Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "WatchService for XmlLocalizationProvider was cancelled");
	}

	public void onWatchEvents(WatchEvent<?>...event)
	{
		// whenever there's a change, just invalidate whatever we have
		invalidate();
	}
	
	private Map<String, String> getStringMap(XmlLocalizationContext context, Iterable<String> lcids, AttributeMap file) throws FileNotFoundException, IOException
	{
		String filename = file.get("name");
		// The cache is probed with the first lcid only; a miss goes to the write-locked load
		// below.
		Map<String, String> stringMap = context.getStringMap(lcids.iterator().next(), filename);

		if (null == stringMap)
		{
			// if we're here, we don't have the string map loaded and we need it

			// first we unlock the read-lock
			m_readLock.unlock();

			// then lock the write lock
			m_writeLock.lock();

			// A read lock cannot be upgraded to a write lock in ReentrantReadWriteLock, hence the
			// release first; meanwhile another thread may load the same map, which putStringMap
			// then returns from its cache.
			try
			{
				// iterate through the requested locales (by their precedence)
				for (String lcid : lcids)
				{
					try
					{
						// Example: lcids ["1031", "1033"] with only 1033 present skips the
						// FileNotFoundException for 1031 and returns the 1033 map.
						return context.putStringMap(lcid, filename);
					}
					catch (FileNotFoundException e)
					{
						// ok
					}
				}
				
				// the requested LCIDs were not found, so serve the file for the default LCID
				return context.putStringMap(file.get("default-lcid"), filename);
			}
			finally
			{
				// return the lock to its original state once we're done here
				m_readLock.lock();
				// Read is re-taken before write is released, a downgrade the lock allows, so no
				// other writer gets in between.
				m_writeLock.unlock();
			}
		}
		else
		{
			return stringMap;
		}
	}
	
	private static String getPluginsDirectory()
	{
		String sDataDir = System.getProperty("ctm.data.dir");

		if (null == sDataDir)
		{
			throw new IllegalStateException("System property 'ctm.data.dir' has not been set.");
		}

		// Example: ctm.data.dir=/srv/ctm on a Unix system gives /srv/ctm/localization/.
		StringBuilder sb = new StringBuilder(sDataDir);
		sb.append(File.separatorChar);
		sb.append("localization");
		sb.append(File.separatorChar);
		return sb.toString();
	}

	@SuppressWarnings("resource")
	private void initializePlugins()
	{
		// the current thread has the read-lock right now
		// so we need to unlock it and obtain the write-lock

		// unlock the read
		m_readLock.unlock();
		// obtain the write lock
		m_writeLock.lock();
		
		try
		{
			// Re-checked because another thread may have finished the scan while this one waited
			// for the write lock.
			if (!m_pluginsInitialized)
			{
				// first thread here - initialize the plugins
				// (all other threads wait for this thread to finish by contending for the lock)
				
				m_contexts.clear();

				File folder = new File(getPluginsDirectory());
				
				if (folder.isDirectory())
				{
					for (File file : folder.listFiles())
					{
						if (file.getName().endsWith(".jar"))
						{
							FileInputStream fis = new FileInputStream(file);
							JarInputStream jis = null;
							
							try
							{
								jis = new JarInputStream(fis);
								JarEntry entry;
								
								while (null != (entry = jis.getNextJarEntry()))
								{
									if (!entry.isDirectory())
									{
										String name = entry.getName();
										
										if (name.endsWith(CONTEXT_FILENAME))
										{
											// Accepts the name only at the jar root or right after
											// a slash: "localization.xml" gives -1 and
											// "a/localization.xml" gives 1, pointing at '/', while
											// "mylocalization.xml" points at 'y' and is skipped.
											int index = name.length() - CONTEXT_FILENAME.length() - 1;
											
											if (index < 0 || name.charAt(index) == '/')
											{
												URL url = new URL("jar:file:" + file.getAbsolutePath() + "!/" + name);
												m_contexts.add(XmlLocalizationParser.parseContext(url));
											}
										}
									}
								}
							}
							finally
							{
								// Closing the jar stream also closes fis; fis is closed directly
								// only when the jar stream was never created.
								try { if (null != jis) jis.close(); else fis.close(); } catch (IOException e) { }
							}
						}
					}
				}
				
				// Any throw before this keeps the flag false, so the next read call rescans.
				m_pluginsInitialized = true;
			}
		}
		catch (Throwable e)
		{
			m_logger.log(Level.SEVERE, "Could not initialize localization plugins", e);
		}
		finally
		{
			// lock the read, but not the write
			m_readLock.lock();
			m_writeLock.unlock();
		}
	}
	
	class LoadOrderComparator implements Comparator<XmlLocalizationContext>
	{
		public int compare(XmlLocalizationContext a, XmlLocalizationContext b)
		{
			// Ascending load order; distinct contexts with equal order are ordered by identity
			// hash so the TreeSet keeps both instead of treating them as duplicates.
			int result = a.getLoadOrder() - b.getLoadOrder();
			if (0 == result && a != b)
			{
				result = System.identityHashCode(a) < System.identityHashCode(b) ? -1 : 1;
			}
			return result;
		}
	}
}
