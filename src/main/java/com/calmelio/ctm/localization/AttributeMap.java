package com.calmelio.ctm.localization;

import java.util.TreeMap;

import org.xml.sax.Attributes;

/**
 * Sorted map of one element's SAX attributes, keyed by qualified name, so iteration runs in
 * attribute-name order. An element with no attributes yields an empty map.
 */
public class AttributeMap extends TreeMap<String, String> {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an instance of this class.
     * @param atts attributes to add to the map
     */
    public AttributeMap( Attributes atts ) {
        // If a qualified name repeats, the later value replaces the earlier one.
        for ( int i = 0; i < atts.getLength(); i++ )
            put ( atts.getQName( i ), atts.getValue( i ) );
    }
}
