/*
 * Gathers language attributes and localized string resources from registered providers and answers
 * lookups by Locale or lcid string. Registering, unregistering or invalidating only clears a flag,
 * and the next query rebuilds the language and resource tables from all providers. Each query
 * takes the read lock and maps the locale to a supported full lcid. For resources it merges
 * strings along the lcid's default-lcid chain and caches the merged map and its gzip XML per lcid.
 * Rebuilds and cache fills trade the read lock for the write lock, recheck, then downgrade back to
 * the read lock.
 */
package com.calmelio.ctm.localization;

import com.calmelio.ctm.localization.errors.ResourceNotFoundException;
import com.calmelio.ctm.util.DebugHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocalizationMgr implements ILocalizationMgr {
    /**
     * Platform line separator, used only between the parts of replaced-string debug messages.
     */
    static final String LINE_SEPARATOR = System.getProperty( "line.separator" );

    /**
     * Cleared by register, unregister and invalidate. It is volatile so the unlocked write in
     * invalidateProvider is seen by later queries, and any query that finds it false runs
     * initializeProviders.
     */
    private volatile boolean m_providersInitialized = false;

    /**
     * Iterates providers in ascending load order, so during rebuild and string merging a provider
     * with a higher load order is applied later and its values replace earlier ones.
     */
    private SortedSet<ILocalizationProvider> m_providers = new TreeSet<ILocalizationProvider>( new LoadOrderComparator() );

    //Maps short (2 letter) lcid to full lcid (eg "es" maps to "es-es")
    private SortedMap<String, String> m_supportedShortLcids = new TreeMap<String, String>();

    //Maps full lcid (eg "es-es") to languages map
    protected SortedMap<String, SortedMap<String, String>> m_languages = new TreeMap<String, SortedMap<String,String>>();

    /**
     * Keyed by resource uri. It is rebuilt from scratch on each initialization, which also
     * discards the per-lcid string caches the old resource objects held.
     */
    protected Map<String, LocalizationResource> m_resources = new HashMap<String, LocalizationResource>();

    /**
     * One lock pair guards all tables and caches: readers share the read lock, and every rebuild
     * or cache fill holds the write lock.
     */
    private final ReentrantReadWriteLock m_locks = new ReentrantReadWriteLock();

    protected final Lock m_readLock = m_locks.readLock();
    protected final Lock m_writeLock = m_locks.writeLock();

    protected boolean m_printReplacedStrings = false;

    /**
     * Turns on or off the logging of which string values (if any) are replaced during the lookup of the
     * fallback chain of a particular <b>lcid</b>.
     * @param printReplacedStrings If <b>true</b>, this function logs through <b>DebugHelper</b> which string is being
     * replaced and its old and new values. If <b>false</b>, no logging is done.
     */
    public void setPrintReplacedStrings( boolean printReplacedStrings ) {
        m_printReplacedStrings = printReplacedStrings;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLocales()
     */
    public List<Locale> getLocales() {
        List<Locale> locales = null;

        m_readLock.lock();

        try {
            // initializeProviders briefly releases the read lock taken here and reacquires it
            // before returning, so the finally block below still balances this lock call.
            if ( !m_providersInitialized )
                initializeProviders();
            // Keys iterate in sorted order. Five-character keys such as "en-us" become
            // Locale("en", "us"), two-character keys become a language-only locale, and keys of
            // any other length are left out.
            Set<String> lcids = m_languages.keySet();
            locales = new ArrayList<Locale>( lcids.size() );
            for ( String lcid : lcids )
                if ( 5 == lcid.length() )
                    locales.add( new Locale( lcid.substring( 0, 2 ), lcid.substring( 3, 5 ) ) );
                else if ( 2 == lcid.length() ) {
                    locales.add( new Locale( lcid ) );
                }

        }
        finally {
            m_readLock.unlock();
        }

        return locales;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLcid(java.util.Locale)
     */
    public String getLcid(Locale locale) {
        String lcid = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            lcid = getLcidWithLock( locale );

        }
        finally {
            m_readLock.unlock();
        }

        return lcid;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLcid(java.util.Enumeration)
     */
    public String getLcid(Enumeration<Locale> locales) {
        String lcid = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            // Takes the first locale in preference order that maps to a supported lcid. If none
            // does, en-US is tried, which can still give null when no English language is defined.
            while ( null == lcid && locales.hasMoreElements() )
                lcid = getLcidWithLock( locales.nextElement() );

            if ( null == lcid )
                lcid = getLcidWithLock( Locale.US );

        }
        finally {
            m_readLock.unlock();
        }

        return lcid;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLanguages()
     */
    public EncodedData getLanguages() {
        EncodedData bytes = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            // Built afresh on every call rather than cached; false marks the status as success.
            bytes = getSupportedLanguages( false );

        }
        finally {
            m_readLock.unlock();
        }

        return bytes;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLanguageMap(java.util.Locale)
     */
    public SortedMap<String, String> getLanguageMap(Locale locale) {
        SortedMap<String, String> languageMap = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            languageMap = getLanguageMapWithLock( locale );

        }
        finally {
            m_readLock.unlock();
        }

        return languageMap;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getLanguageMap(java.util.Enumeration)
     */
    public SortedMap<String, String> getLanguageMap(Enumeration<?> locales) {
        SortedMap<String, String> languageMap = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            // Every element must be a Locale, or the cast throws ClassCastException; the en-US
            // fallback works as in getLcid.
            while ( null == languageMap && locales.hasMoreElements() )
                languageMap = getLanguageMapWithLock( (Locale) locales.nextElement() );

            if ( null == languageMap )
                languageMap = getLanguageMapWithLock( Locale.US );

        }
        finally {
            m_readLock.unlock();
        }

        return languageMap;

    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getStrings(java.lang.String, java.lang.String)
     */
    public EncodedData getStrings( String uri, String lcid ) throws ResourceNotFoundException {
        EncodedData bytes = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            // The uri is resolved before the lcid, so an unknown resource throws even when the
            // lcid is also unsupported.
            LocalizationResource resource = getResource(uri);

            // Accepts an exact key or any value whose first two letters match a supported
            // language, so "es-ar" resolves to the full lcid stored for "es". An unsupported lcid
            // gets the languages list with the error status instead of strings.
            String fullLcid = getLcidWithLock(lcid);
            if ( null != fullLcid )
                bytes = resource.getStrings( fullLcid );
            else
                bytes = getSupportedLanguages( true );

        }
        finally {
            m_readLock.unlock();
        }

        return bytes;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getStringMap(java.lang.String, java.util.Locale)
     */
    public SortedMap<String, String> getStringMap(String uri, Locale locale) throws ResourceNotFoundException {
        SortedMap<String, String> stringMap = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            // Returns null when the locale maps to no supported language; no en-US fallback
            // applies for a single locale.
            stringMap = getStringMapWithLock( getResource( uri ), locale );

        }
        finally {
            m_readLock.unlock();
        }

        return stringMap;
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#getStringMap(java.lang.String, java.util.Enumeration)
     */
    public SortedMap<String, String> getStringMap(String uri, Enumeration<Locale> locales) throws ResourceNotFoundException {
        SortedMap<String, String> stringMap = null;

        m_readLock.lock();

        try {
            if ( !m_providersInitialized )
                initializeProviders();
            LocalizationResource resource = getResource(uri);

            // A null result means the locale is unsupported, so the next locale is tried and en-US
            // is the final attempt.
            while ( null == stringMap && locales.hasMoreElements() )
                stringMap = getStringMapWithLock( resource, locales.nextElement() );

            if ( null == stringMap )
                stringMap = getStringMapWithLock( resource, Locale.US );

        }
        finally {
            m_readLock.unlock();
        }

        return stringMap;
    }

    /*************************************************************************
     * Private / Protected Methods
     ****************************************************************************/

    String getLcidWithLock( Locale locale ) {
        //Convert to a supported lcid, falling back to the short lcid for unknown countries
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if ( language == "iw" ) //Hebrew is reported with the legacy code "iw"
            language = "he";

        // The country is lower-cased to match keys such as "es-mx", so Locale("es", "MX") first
        // looks for "es-mx". If that is absent, the two-letter language is looked up in the
        // short-lcid table, and null is returned when neither names a current language.
        if ( country.length() > 0 ) {
            String lcid = language + "-" + country.toLowerCase();
            if ( m_languages.containsKey( lcid ) )
                return lcid;
        }

        String lcid = m_supportedShortLcids.get( language );
        if ( null != lcid && m_languages.containsKey( lcid ) )
            return lcid;

        return null;
    }

    /**
     * The caller must hold a lock and pass a non-null lcid, since TreeMap.containsKey rejects
     * null. An exact key wins. Otherwise the first two characters select the full lcid from the
     * short table, so "fr-ca" resolves to the stored French lcid; strings under two characters and
     * unknown prefixes give null.
     */
    String getLcidWithLock(String lcid) {
        //Convert to a supported lcid, falling back to the short lcid for unknown countries
        if ( m_languages.containsKey( lcid ) )
            return lcid;

        if ( lcid.length() >= 2 ) {
            String shortLcid = lcid.substring( 0, 2 );
            lcid  = m_supportedShortLcids.get( shortLcid );
            if ( null != lcid && m_languages.containsKey( lcid ) )
                return lcid;
        }

        return null;
    }

    /**
     * Returns an unmodifiable view of the stored attribute map, not a copy. A rebuild puts new
     * maps into m_languages, so a view returned earlier keeps showing the attributes it was built
     * from.
     */
    SortedMap<String, String> getLanguageMapWithLock( Locale locale ) {
        String lcid = getLcidWithLock( locale );
        if ( null != lcid ) {
            SortedMap<String,String> languageMap = m_languages.get(lcid);
            if ( null != languageMap )
                return Collections.unmodifiableSortedMap( languageMap );

        }

        return null;
    }

    /**
     * The caller holds the read lock once; resource.getStringMap may switch to the write lock to
     * load and cache the merged map.
     */
    SortedMap<String, String> getStringMapWithLock( LocalizationResource resource, Locale locale ) {
        String lcid = getLcidWithLock( locale );
        if ( null != lcid ) {
            SortedMap<String, String> stringMap = resource.getStringMap( lcid );

            if ( null != stringMap )
                return Collections.unmodifiableSortedMap( stringMap );

        }

        return null;
    }

    /**
     * Unknown uris throw ResourceNotFoundException, so callers never receive a null resource.
     */
    private LocalizationResource getResource( String uri ) throws ResourceNotFoundException {
        LocalizationResource resource = m_resources.get( uri );
        if ( null == resource )
            throw new ResourceNotFoundException( "The resource \"" + uri + "\" does not exist." );

        return resource;
    }

    /**
     * Languages are written in lcid key order; error=true marks the reply as an unsupported-locale
     * response.
     */
    private EncodedData getSupportedLanguages( boolean error ) {
        return LocalizationOutputWriter.buildLanguagesOutput(m_languages.values(), error);

    }

    /**
     * Every provider language map must have an "lcid" entry, since the TreeMap cannot store a null
     * key. Attributes for the same lcid from several providers are merged, and on a clashing
     * attribute name the provider with the higher load order wins.
     */
    private void addLanguages( ILocalizationProvider provider ) {
        Iterable<? extends Map<String, String>> maps =  provider.getLanguages();

        if ( null != maps )
            for ( Map<String, String> map : maps ) {
                String lcid = map.get( "lcid" );

                SortedMap<String, String> language = m_languages.get( lcid );

                if ( null == language ) {
                    language = new TreeMap<String, String>();
                    m_languages.put( lcid, language );
                }

                //Merge into a sorted map rather than storing the provider's map directly
                language.putAll(map);
            }
    }

    /**
     * Each uri gets one resource object listing every provider that offers it. Providers are added
     * in the ascending load order of m_providers, which fixes the order in which their strings are
     * merged.
     */
    private void addResources( ILocalizationProvider provider ) {
        Iterable<String> uris = provider.getResources();

        if (null != uris)
            for ( String uri : uris ) {
                LocalizationResource resource = m_resources.get( uri );
                if ( null == resource ) {
                    resource = new LocalizationResource( uri );
                    m_resources.put( uri, resource );
                }

                resource.addProvider( provider );

            }
    }

    /**
     * Precondition: the calling thread holds the read lock exactly once. ReentrantReadWriteLock
     * cannot upgrade a held read lock, so it must be fully released before the write lock can be
     * taken.
     */
    private void initializeProviders() {
        m_readLock.unlock();
        m_writeLock.lock();

        try {
            // Rechecked because another thread may have rebuilt the tables between the read unlock
            // and the write lock.
            if ( !m_providersInitialized ) {
                // Set before the rebuild; no reader can observe the half-built tables meanwhile
                // because the write lock excludes all of them.
                m_providersInitialized = true;

                m_languages.clear();
                m_resources.clear();

                for ( ILocalizationProvider provider : m_providers ) {
                    addLanguages( provider );
                    addResources( provider );
                }

                // Keys iterate in sorted order, so among lcids sharing a two-letter prefix the
                // last one alphabetically wins. With "es", "es-es" and "es-mx", the short lcid
                // "es" maps to "es-mx". Every lcid must be at least two characters long.
                for ( String lcid : m_languages.keySet() )
                    m_supportedShortLcids.put(lcid.substring(0, 2), lcid);

            }

        }
        finally {
            // Taking the read lock before releasing the write lock downgrades in one step. The
            // caller resumes holding the read lock, and no writer can change the tables in
            // between.
            m_readLock.lock();
            m_writeLock.unlock();
        }
    }

    /*************************************************************************
     * Reload
     ****************************************************************************/

    /* (non-Javadoc)
      * @see com.calmelio.ctm.localization.ILocalizationMgr#invalidateProvider(com.calmelio.ctm.localization.ILocalizationProvider)
      */
    public void invalidateProvider( ILocalizationProvider provider ) {
        //This method is used externally to mark the providers as needing initialization and
        //not used internally as as such, does not need to be synchronized
        m_providersInitialized = false;

    }

    /* (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#registerProvider(com.calmelio.ctm.localization.ILocalizationProvider)
     */
    public void registerProvider( ILocalizationProvider provider ) {
        m_writeLock.lock();

        try {
            m_providers.add( provider );
            // Only marks the tables stale; the rebuild happens on the next query.
            m_providersInitialized = false;

        }
        finally {
            m_writeLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.calmelio.ctm.localization.ILocalizationMgr#unregisterProvider(com.calmelio.ctm.localization.ILocalizationProvider)
     */
    public void unregisterProvider(ILocalizationProvider provider) {
        m_writeLock.lock();

        try {
            m_providers.remove(provider);
            m_providersInitialized = false;

        }
        finally {
            m_writeLock.unlock();
        }
    }

    /*************************************************************************
     * Support Classes
     ****************************************************************************/

    final class LoadOrderComparator implements Comparator<ILocalizationProvider> {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare( ILocalizationProvider first, ILocalizationProvider second ) {
            // Orders providers by ascending load order, so a lower value comes first in
            // m_providers.
            return first.getLocalizationLoadOrder() - second.getLocalizationLoadOrder();

        }
    }

    /**
     * Per-uri cache of merged strings. Its methods expect the caller to hold the manager's read
     * lock once and may briefly trade it for the write lock.
     */
    final class LocalizationResource {
        String uri;

        List<ILocalizationProvider> providers = new ArrayList<ILocalizationProvider>();
        /**
         * Gzip XML of the merged strings per full lcid; no entry is stored when building the
         * output failed.
         */
        Map<String, EncodedData> stringByteArrays = new HashMap<String, EncodedData>();
        /**
         * Merged string map per full lcid, filled by loadStrings together with stringByteArrays.
         */
        Map<String, SortedMap<String, String>> stringMaps = new HashMap<String, SortedMap<String, String>>();

        LocalizationResource( String uri) {
            this.uri = uri;

        }

        void addProvider( ILocalizationProvider provider ) {
            // Keeps a provider listed once even if it reports the same uri more than once.
            if ( !providers.contains( provider ) )
                providers.add( provider );

        }

        EncodedData getStrings(String lcid) {
            EncodedData bytes = stringByteArrays.get( lcid );
            if ( null == bytes ) {
                // Same upgrade and downgrade pattern as initializeProviders. The cache is read
                // again under the write lock because another thread may have loaded this lcid
                // meanwhile; the result is null when building the XML failed.
                m_readLock.unlock();
                m_writeLock.lock();

                try {
                    bytes = stringByteArrays.get( lcid );
                    if ( null == bytes )
                        bytes = loadStrings( lcid );

                }
                finally {
                    m_readLock.lock();
                    m_writeLock.unlock();
                }
            }

            return bytes;

        }

        SortedMap<String, String> getStringMap( String lcid ) {
            SortedMap<String, String> stringMap = stringMaps.get( lcid );
            if ( null == stringMap ) {
                m_readLock.unlock();
                m_writeLock.lock();

                try {
                    stringMap = stringMaps.get( lcid );
                    if ( null == stringMap ) {
                        // loadStrings always stores the merged map, even when building its XML
                        // failed, so this second lookup finds it.
                        loadStrings( lcid );
                        stringMap = stringMaps.get( lcid );
                    }
                }
                finally {
                    m_readLock.lock();
                    m_writeLock.unlock();
                }
            }

            return stringMap;

        }

        /**
         * Must run under the write lock, since it writes both caches.
         */
        private EncodedData loadStrings( String lcid ) {
            List<String> lcids = new ArrayList<String>();
            String defaultLcid = lcid;
            // Builds the fallback chain: the requested lcid, then its "default-lcid" resolved
            // through getLcidWithLock, and so on. The loop ends on an unresolvable default or a
            // repeat, so es-mx defaulting to es, and es defaulting to es-mx, gives [es-mx, es]. An
            // lcid with no language entry stays unchanged, which ends the loop at the next check.
            while ( null != defaultLcid && !lcids.contains( defaultLcid ) ) {
                lcids.add( defaultLcid );
                Map<String, String> language = m_languages.get( defaultLcid );
                if ( null != language ) {
                    defaultLcid = language.get( "default-lcid" );
                    if ( null != defaultLcid )
                        defaultLcid = getLcidWithLock( defaultLcid );

                }

            }

            SortedMap<String, String> stringMap = new TreeMap<String, String>();

            // Later providers and later maps overwrite earlier entries with the same id, so a
            // higher load order, or a map later in a provider's iteration, takes precedence.
            for ( ILocalizationProvider provider :  providers ) {
                Iterable<? extends Map<String, String>> providerStringMaps = provider.getStrings(uri, lcids);
                for ( Map<String, String> providerStringMap : providerStringMaps )
                    if ( !m_printReplacedStrings )
                        stringMap.putAll( providerStringMap );

                    else
                        for ( Map.Entry<String,String> e : providerStringMap.entrySet() ) {
                            // Map.put returns the previous value, so a non-null result means an
                            // earlier map or provider already supplied this id. The id, old value
                            // and new value are then logged.
                            String replaced = stringMap.put( e.getKey(), e.getValue() );
                            if ( null != replaced ) {
                                StringBuilder sb = new StringBuilder(e.getKey());
                                sb.append( LINE_SEPARATOR ).append("\told=").append( replaced ).append( LINE_SEPARATOR ).append("\tnew=").append( e.getValue() );
                                DebugHelper.writeDebugMessage(sb.toString());
                            }
                        }


            }

            // The output uses the requested lcid's attributes (lcid, direction, charset), not
            // those of the fallback lcids the strings came from.
            EncodedData bytes = LocalizationOutputWriter.buildStringsOutput(stringMap, m_languages.get(lcid));
            if (null != bytes)
                stringByteArrays.put(lcid, bytes);
            // The map is cached even when the XML is null, so getStringMap still works without the
            // encoded form.
            stringMaps.put(lcid, stringMap);

            return bytes;

        }
   }
}
