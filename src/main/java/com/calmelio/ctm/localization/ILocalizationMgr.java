package com.calmelio.ctm.localization;

import com.calmelio.ctm.localization.errors.ResourceNotFoundException;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up supported languages and localized strings gathered from registered providers. A
 * language is identified by its lcid, either a two-letter language such as "es" or language plus
 * country such as "en-us". Lookups that take a Locale map it to a supported lcid. When only the
 * language matches, they fall back to a full lcid with the same two-letter prefix. The Enumeration
 * overloads try each locale in order and use en-US when none matches. Registering, unregistering
 * or invalidating a provider marks the collected data as stale. It is rebuilt on the next lookup
 * rather than at once. Methods that take a uri throw ResourceNotFoundException when no provider
 * lists that uri. Returned maps must not be changed by callers.
 */
public interface ILocalizationMgr {
    /**
     * Returns LCID for the specified locale. For example, LCID for Spanish is "es",
     * for English it is "en-US".
     * @param locale the locale whose  LCID is being requested
     * @return the LCID for the specified locale or <b>null</b> if locale is not supported
     */
    String getLcid( Locale locale );

    /**
     * Returns LCID for the given locales enumeration. For example, LCID for Spanish is "es",
     * for English it is "en-US".
     * @param locales enumeration of locales for which to return an LCID
     * @return the LCID for first locale in the given locales enumeration which is supported or
     * the LCID for "en-US" if none of the locales in the given enumeration are supported
     */
    String getLcid( Enumeration<Locale> locales );

    /**
     * @return array of locales with defined localizations.
     */
    List<Locale> getLocales();

    /**
     * Builds set of supported languages that have translations in this data store.
     * @return the encoded bytes containing the XML stream of the languages request.
     */
    EncodedData getLanguages();

    /**
     * Returns the attributes of the supported language matching the specified locale, such as
     * "lcid", "name", "direction" and "charset".
     * It would return an unmodifiable SortedMap (sorted by attribute name).
     * @param locale the locale whose language attributes are requested
     * @return unmodifiable SortedMap of mappings of language attributes for the given locale or
     * <b>null</b> if locale is not supported
     */
    Map<String, String> getLanguageMap( Locale locale );

    /**
     * Returns the attributes of the supported language matching the first supported locale in
     * the given locales enumeration.
     * It would return an unmodifiable SortedMap (sorted by attribute name).
     * @param locales enumeration of locales in order of preference
     * @return unmodifiable SortedMap of mappings of language attributes for the first supported locale in the
     * given locales enumeration or for en-US locale if none of the locales in the given enumeration
     * are supported
     */
    Map<String, String> getLanguageMap( Enumeration<?> locales );

    /**
     * Builds an XML stream with a list of the localized strings defined for the given lcid.
     * If the lcid is not supported, the list of supported languages is returned instead,
     * marked with an error status.
     * @param uri feature for which localized strings need to be returned
     * @param lcid language localization
     * @return the encoded bytes containing the XML stream of the strings request.
     * @throws ResourceNotFoundException If there is no such <b>uri</b>
     */
    EncodedData getStrings( String uri, String lcid ) throws ResourceNotFoundException;

    /**
     * Returns immutable map of strings (string id to text) for the specified resource and locale.
     * @param uri resource uri
     * @param locale The language to use for the strings
     * @return An immutable map of resources strings or <b>null</b> if locale is not supported
     * @throws ResourceNotFoundException If there is no such <b>uri</b>
     */
    Map<String, String> getStringMap( String uri, Locale locale ) throws ResourceNotFoundException;

    /**
     * Returns immutable map of strings (string id to text) for the specified resource and the first supported
     * locale in the given locales enumeration, or for en-US locale if none of them is supported.
     * @param uri resource uri
     * @param locales enumeration of locales in order of preference
     * @return An immutable map of resources strings or <b>null</b> if no locale is supported
     * @throws ResourceNotFoundException If there is no such <b>uri</b>
     */
    Map<String, String> getStringMap( String uri, Enumeration<Locale> locales ) throws ResourceNotFoundException;

    //****************************Reload functions*****************************

    /**
     * Invalidates the specified provider. Providers register with the Localization Manager when initialized
     * and should call this method when the provider data has changed which
     * warrants reinitializing the Localization Manager.
     * @param provider instance of
     * class <b>ILocalizationProvider</b> which has previously registered with
     * the Localization Manager via the accessor <b>registerProvider()</b>.
     */
    void invalidateProvider( ILocalizationProvider provider );

    /**
     * Registers the specified provider with the Localization Manger.
     * @param provider new <b>ILocalizationProvider</b> to register with the Localization Manager.
     */
    void registerProvider( ILocalizationProvider provider );

    /**
     * Unregisters the specified provider with the Localization Manger.
     * @param provider <b>ILocalizationProvider</b> to unregister from Localization Manager
     */
    void unregisterProvider( ILocalizationProvider provider );
}
