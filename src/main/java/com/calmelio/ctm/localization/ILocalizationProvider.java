package com.calmelio.ctm.localization;

import java.util.Map;

/**
 * Supplies languages, resource uris and strings to the localization manager. Providers are
 * consulted in ascending load order. Where they overlap, values from higher load orders replace
 * those from lower ones.
 */
public interface ILocalizationProvider {
    /**
     * @return load order for which this provider is initialized. The higher this value, the
     * later this provider is considered.
     */
    int getLocalizationLoadOrder();

    /**
     * This provider returns iterable list of maps where each map defines a different language.
     * Each map contains the name-value pairs for each of the attributes in the languages message
     * such as "lcid", "name", etc.
     * @return iterable list of maps representing languages
     */
    Iterable<? extends Map<String, String>> getLanguages();

    /**
     * This provider returns iterable list of resources where each string is the uri
     * of a different resource.
     * @return iterable list of string representing uris of different resources
     */
    Iterable<String> getResources();

    /**
     * Returns maps of strings for the specified resource and specified languages.
     * The returned maps are merged in iteration order, entries of later maps replacing
     * entries of earlier ones with the same id.
     * @param uri resource uri
     * @param lcids the requested lcid followed by the chain of its default lcids (given by
     * the "default-lcid" language attribute)
     * @return an iterable list of maps. Each map contains the name-value pairs for each string definition in the strings message
     * associated with the specified uri and lcids.
     */
    Iterable<? extends Map<String, String>> getStrings( String uri, Iterable<String> lcids );
}
