/*
 * Backs the CacheManager interface with an Ehcache manager whose configuration init rebuilds in
 * memory from an ehcache.xml file under the data directory. Each cache element in that file is
 * taken out and kept as a template keyed by its name attribute, which createCache and getCache
 * look up by the value class name. For every disk store file whose base name ends in an underscore
 * and a template name, init adds a cache definition under that base name, so caches with files on
 * disk are defined again. Cache names come from CacheHelper, and the create, delete, get and has
 * methods use the Ehcache manager, so init must run before them; cleanup shuts that manager down.
 */
package com.calmelio.ctm.cache.ehcache;

import com.calmelio.ctm.cache.Cache;
import com.calmelio.ctm.cache.CacheManager;
import com.calmelio.ctm.cache.errors.CacheAlreadyExistsException;
import com.calmelio.ctm.cache.errors.CacheException;
import com.calmelio.ctm.cache.errors.CacheNotFoundException;
import com.calmelio.ctm.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.ObjectExistsException;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EhcacheManager implements CacheManager {

	/**
	 * Sub-folder of the data directory that is used as the disk store path.
	 */
	public final static String		CACHE_FOLDER						= "cache";

	/**
	 * Configuration file name, resolved directly under the data directory by init.
	 */
	public final static String		CONFIG_FILE							= "ehcache.xml";

	public final static String		DATA_DIR_PROPERTY					= "ctm.data.dir";

	public final static String		DISK_STORE_PROPERTY					= "ehcache.disk.store.dir";

	/**
	 * Set to "true" at class load, before any Ehcache manager is created here.
	 */
	public final static String		SKIP_UPDATE_CHECK_PROPERTY			= "net.sf.ehcache.skipUpdateCheck";

	/**
	 * Created by init and null until then; cleanup checks for null, while the other methods assume
	 * it is set.
	 */
	private net.sf.ehcache.CacheManager	cacheManager;

	/**
	 * Templates from ehcache.xml keyed by the trimmed name attribute; each is a shallow clone, so
	 * it keeps its attributes but has no child nodes.
	 */
	private Map<String, Node>			cacheTemplates						= new HashMap<String, Node>(4, 1F);
	/**
	 * Turns on FINE and FINEST logging and is passed on to each LocalCache; the per-cache log at
	 * the end of init appears only if this is set before init runs.
	 */
	private boolean debug;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	static {
		// At class load, when the data directory property is already set, the disk store property
		// is pointed at its cache sub-folder and replaces any earlier value; init fills it in only
		// when it is still unset.
		String dataDir = System.getProperty(DATA_DIR_PROPERTY);
		if (null != dataDir) {
			File dir;
			// Both branches give the same path, e.g. "/data/" and "/data" both become
			// "/data/cache".
			if (dataDir.endsWith(File.separator)) {
				dir = new File(dataDir + CACHE_FOLDER);
			}
			else {
				dir = new File(dataDir + File.separator + CACHE_FOLDER);
			}
			if (!dir.exists())
				dir.mkdir();
			System.setProperty(DISK_STORE_PROPERTY, dir.getAbsolutePath());
		}
		System.setProperty(SKIP_UPDATE_CHECK_PROPERTY, "true");
	}

	/**
	 * Any failure after the data directory check, such as a missing or malformed configuration
	 * file, is wrapped in a CacheException.
	 */
	public void init() throws CacheException {
		String dataDir = System.getProperty(DATA_DIR_PROPERTY);
		if (null == dataDir)
			throw new CacheException(DATA_DIR_PROPERTY + " system property must be set before initialization");
		// Reached when the data directory property was set after class load; File(parent, child)
		// handles a trailing separator on its own.
		if (null == System.getProperty(DISK_STORE_PROPERTY)) {
			File cacheDir = new File(dataDir, CACHE_FOLDER);
			if (!cacheDir.exists())
				cacheDir.mkdir();
			System.setProperty(DISK_STORE_PROPERTY, cacheDir.getAbsolutePath());
		}

		try {

			// each cache has to have a name prefix [cache] in order to be counted as a valid candidate for a new named cache
			// instance will be formed as follows: [cache]_[key type]_[value type]
			HashSet<String> names = new HashSet<String>();
			// Collects base names of disk store files, e.g.
			// "p_java.lang.String_java.lang.Long.data" gives "p_java.lang.String_java.lang.Long";
			// the set keeps one entry for several files of one cache with different extensions.
			File dir = new File(System.getProperty(DISK_STORE_PROPERTY));
			for (File file : dir.listFiles()) {
				String name = file.getName();
				// A name without a dot, or whose only dot is its first character, becomes empty
				// and is skipped.
				name = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
				if (name.length() > 0) {
					names.add(name);
				}
			}

			File configFile;
			if (dataDir.endsWith(File.separator)) {
				configFile = new File(dataDir + CONFIG_FILE);
			}
			else {
				configFile = new File(dataDir + File.separator + CONFIG_FILE);
			}

			DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
			// the configuration must not pull in external entities
			xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlFactory.setExpandEntityReferences(false);
			DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
			Document xmlConfig = xmlBuilder.parse(configFile);
			Element rootElement = xmlConfig.getDocumentElement();

			// create cache definition templates, remove all cache nodes from the configuration
			NodeList nodes = rootElement.getChildNodes();
			// Only direct children of the root named "cache" become templates; other children,
			// such as a defaultCache element, stay in the document that Ehcache parses, and a
			// later template with the same trimmed name replaces an earlier one.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("cache")) {
					NamedNodeMap attributes = node.getAttributes();
					String templateName = attributes.getNamedItem("name").getNodeValue().trim();
					cacheTemplates.put(templateName, node.cloneNode(false));
					rootElement.removeChild(node);
					// the node list is live: the next node now stands at this index
					i--;
				}
			}

			// create cache definitions based on template data and predefined cache names
			for (String name : names) {
				// The template name is the text after the last underscore, which for names built
				// by CacheHelper is the value class name, e.g. "p_java.lang.String_java.lang.Long"
				// selects template "java.lang.Long".
				int ind = name.lastIndexOf('_');
				if (ind > 0) {
					String templateName = name.substring(++ind);
					Node template = cacheTemplates.get(templateName);
					if (null != template) {
						// The copy takes the file's base name as its name, so Ehcache defines a
						// cache under the same name that getCache later builds for that prefix and
						// those types.
						Node newNode = template.cloneNode(false);
						NamedNodeMap attributes = newNode.getAttributes();
						attributes.getNamedItem("name").setNodeValue(name);
						// trackLastModified is taken only from the template. It is left out of the
						// definition that ehcache parses; a template may lack it.
						if (null != attributes.getNamedItem("trackLastModified")) {
							attributes.removeNamedItem("trackLastModified");
						}
						rootElement.appendChild(newNode);
					}
					else {
						CacheHelper.LOGGER.warning("No cache configuration for type " + templateName + ". Skipping corresponding file...");
					}
				}
				else {
					CacheHelper.LOGGER.warning("File in a disk store is not a valid cache file: " + name + ". Skipping it...");
				}
			}

			// recreate updated XML document as an input stream
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(xmlConfig);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(source, result);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

			// initialize underlying ehcache manager using XML stream
			cacheManager = net.sf.ehcache.CacheManager.create(inputStream);
			inputStream.close();
			outputStream.close();

			StringBuilder sb = new StringBuilder("EhcacheManager has been initialized");
			sb.append(CacheHelper.LF);
			sb.append("Caches: ");
			String[] cacheNames = cacheManager.getCacheNames();
			if (cacheNames.length > 0) {
				for (String cacheName : cacheNames) {
					sb.append(cacheName);
					sb.append(CacheHelper.LF);
				}
			}
			else {
				sb.append(CacheHelper.LF);
			}
			sb.append("Cache disk store: ");
			sb.append(cacheManager.getDiskStorePath());

			CacheHelper.LOGGER.info(sb.toString());
			
			// Per-cache summaries are logged at FINE only when debug was enabled before this
			// point.
			if (debug) {
				for (String cacheName : cacheNames)
					CacheHelper.LOGGER.fine(CacheHelper.buildLogMessage("Loaded cache", cacheManager.getEhcache(cacheName)));
			}
		}
		catch (Exception e) {
			throw new CacheException("Could not initialize cache manager", e);
		}
	}

	/**
	 * Calling it before init, or after init has failed, does nothing.
	 */
	public void cleanup() {
		if (null != cacheManager)
			cacheManager.shutdown();
	}

	public <K extends Serializable, V extends Serializable> Cache<K, V> createCache(
			Class<K> keyType, Class<V> valueType) throws CacheException {
		return createCache(null, keyType, valueType);
	}

	/**
	 * Builds a new Ehcache cache from the template named after the value class, registers it with
	 * the manager, and returns it through getCache.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> createCache(String name,
			Class<K> keyType, Class<V> valueType) throws CacheException {

		// Templates are matched on the value type alone, so the key type and the prefix only
		// affect the cache name.
		Node template = cacheTemplates.get(valueType.getName());
		if (null != template) {
			NamedNodeMap attributes = template.getAttributes();
			// obligatory attributes
			Node attribute = attributes.getNamedItem("maxElementsInMemory");
			int maxElementsInMemory = Integer.parseInt(attribute.getNodeValue().trim());
			attribute = attributes.getNamedItem("eternal");
			boolean eternal = StringUtils.getBooleanFromString(attribute.getNodeValue().trim());
			attribute = attributes.getNamedItem("overflowToDisk");
			boolean overflowToDisk = StringUtils.getBooleanFromString(attribute.getNodeValue().trim());
			// optional attributes
			attribute = attributes.getNamedItem("diskPersistent");
			boolean diskPersistent = null != attribute ? StringUtils.getBooleanFromString(attribute
					.getNodeValue().trim()) : false;
			attribute = attributes.getNamedItem("timeToLiveSeconds");
			long timeToLiveSeconds = null != attribute ? Long.parseLong(attribute.getNodeValue().trim()) : 120l;
			attribute = attributes.getNamedItem("timeToIdleSeconds");
			long timeToIdleSeconds = null != attribute ? Long.parseLong(attribute.getNodeValue().trim()) : 120l;
			attribute = attributes.getNamedItem("diskExpiryThreadIntervalSeconds");
			long diskExpiryThreadIntervalSeconds = null != attribute ? Long.parseLong(attribute.getNodeValue()
					.trim()) : 120l;
			attribute = attributes.getNamedItem("diskSpoolBufferSizeMB");
			int diskSpoolBufferSizeMB = null != attribute ? Integer.parseInt(attribute.getNodeValue().trim()) : 30;
			attribute = attributes.getNamedItem("maxElementsOnDisk");
			int maxElementsOnDisk = null != attribute ? Integer.parseInt(attribute.getNodeValue().trim())
					: 10000000;
			attribute = attributes.getNamedItem("memoryStoreEvictionPolicy");
			MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = null != attribute ? MemoryStoreEvictionPolicy
					.fromString(attribute.getNodeValue().trim()) : MemoryStoreEvictionPolicy.LRU;

			// create a cache
			String cacheName = CacheHelper.buildCacheName(name, keyType, valueType);
			String diskStorePath = cacheManager.getDiskStorePath();
			net.sf.ehcache.Cache cache = new net.sf.ehcache.Cache(cacheName, maxElementsInMemory,
					memoryStoreEvictionPolicy, overflowToDisk, diskStorePath, eternal, timeToLiveSeconds,
					timeToIdleSeconds, diskPersistent, diskExpiryThreadIntervalSeconds, null, null, maxElementsOnDisk,
					diskSpoolBufferSizeMB);
			// A name already registered, whether by init or by an earlier call, raises
			// CacheAlreadyExistsException; other Ehcache failures are wrapped in CacheException.
			try {
				cacheManager.addCache(cache);
			}
			catch (ObjectExistsException e) {
				throw new CacheAlreadyExistsException("Cache instance for " + cacheName + " already exists", e);
			}
			catch (net.sf.ehcache.CacheException e) {
				throw new CacheException("Error while creating cache instance for " + cacheName, e);
			}
			
			if (debug) {
				CacheHelper.LOGGER.fine(CacheHelper.buildLogMessage("Created cache", cache));
			}
			
			// getCache looks up the cache just added and applies the template's trackLastModified
			// setting and the debug flag.
			return getCache(name, keyType, valueType);
		}
		// Reached when no template carries the value class name; no cache is created in that case.
		throw new CacheException("No cache configuration for " + valueType.getName());
	}

	public <K extends Serializable, V extends Serializable> void deleteCache(Class<K> keyType,
			Class<V> valueType) {
		deleteCache(null, keyType, valueType);
	}

	/**
	 * Unregisters the cache, then deletes every disk store file whose base name equals the cache
	 * name; a file that cannot be deleted now is scheduled for deletion when the JVM exits.
	 */
	public <K extends Serializable, V extends Serializable> void deleteCache(String name,
			Class<K> keyType, Class<V> valueType) {

		// remove a cache instance from the cache manager
		String cacheName = CacheHelper.buildCacheName(name, keyType, valueType);
		cacheManager.removeCache(cacheName);

		// remove cache files from the disk store
		File dir = new File(System.getProperty(DISK_STORE_PROPERTY));
		for (File file : dir.listFiles()) {
			String fileName = file.getName();
			// Base names are cut the same way as in init, so files of the cache match whatever
			// their extension.
			fileName = fileName.substring(0, Math.max(fileName.lastIndexOf('.'), 0));
			if (fileName.equals(cacheName)) {
				if (!file.delete()) {
					file.deleteOnExit();
				}
			}
		}

		if (debug) {
			CacheHelper.LOGGER.fine("Deleted cache: [ name = " + cacheName + " ]");
		}
	}

	public <K extends Serializable, V extends Serializable> Cache<K, V> getCache(Class<K> keyType,
			Class<V> valueType) throws CacheException {
		return getCache(null, keyType, valueType);
	}

	/**
	 * Builds a new LocalCache around the registered cache on each call and throws
	 * CacheNotFoundException when no cache of that name is registered.
	 */
	public <K extends Serializable, V extends Serializable> Cache<K, V> getCache(String name,
			Class<K> keyType, Class<V> valueType) throws CacheException {

		String cacheName = CacheHelper.buildCacheName(name, keyType, valueType);
		Ehcache ehcache = cacheManager.getEhcache(cacheName);

		if (null != ehcache) {
			boolean trackLastModified = false;
			// trackLastModified stays false when the template or the attribute is missing; init
			// removed this attribute only from the definitions handed to Ehcache, so the templates
			// still carry it.
			Node template = cacheTemplates.get(valueType.getName());
			if (null != template) {
				Node attribute = template.getAttributes().getNamedItem("trackLastModified");
				if (null != attribute) {
					trackLastModified = StringUtils.getBooleanFromString(attribute.getNodeValue().trim());
				}
			}
			LocalCache<K, V> cache = new LocalCache<K, V>(ehcache, trackLastModified);
			
			// setDebug(true) also dumps the cache contents at FINEST, so each lookup in debug mode
			// logs every element.
			if (debug)
				cache.setDebug(true);
			
			return cache;
		}

		throw new CacheNotFoundException("No cache instance for " + cacheName);
	}

	/**
	 * Returns the prefixes of registered caches with these types, e.g. cache
	 * "p_java.lang.String_java.lang.Long" gives "p", and an unprefixed cache gives an empty
	 * string.
	 */
	public <K extends Serializable, V extends Serializable> String[] getCacheNames(Class<K> keyType,
			Class<V> valueType) {

		ArrayList<String> ret = new ArrayList<String>();
		String nameSuffix = CacheHelper.buildCacheName("", keyType, valueType);

		for (String cacheName : cacheManager.getCacheNames())
			if (cacheName.endsWith(nameSuffix))
				ret.add(cacheName.substring(0, cacheName.indexOf(nameSuffix)));

		return ret.toArray(new String[0]);
	}

	public <K extends Serializable, V extends Serializable> boolean hasCache(Class<K> keyType,
			Class<V> valueType) {
		return hasCache(null, keyType, valueType);
	}

	/**
	 * Checks registration with the manager only, not whether files exist on disk.
	 */
	public <K extends Serializable, V extends Serializable> boolean hasCache(String name,
			Class<K> keyType, Class<V> valueType) {
		String cacheName = CacheHelper.buildCacheName(name, keyType, valueType);
		return cacheManager.cacheExists(cacheName);
	}

}
