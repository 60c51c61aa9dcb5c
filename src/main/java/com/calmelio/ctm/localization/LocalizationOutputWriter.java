package com.calmelio.ctm.localization;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Builds the UTF-8 XML responses for strings and languages, each ending in a STATUS/CODE element,
 * and returns them gzip-encoded.
 */
public class LocalizationOutputWriter {
    private static final int SUCCESS = 0;
    /**
     * Status code the languages response carries when the requested lcid is not supported.
     */
    private static final int LOCALE_NOT_FOUND = 10500;

    private static final String CHARACTER_SET = "UTF-8";

    // Message formatting
    private static final String NEWLINE = "\r\n";

    /**
     * Inline DTD declaring the strings response. Each string id is of type ID, so ids must be
     * unique and valid XML names. Only the strings response includes it.
     */
    private static final String STRINGS_DOCTYPE = "<!DOCTYPE xml [" + NEWLINE +
            "<!ELEMENT xml (strings,STATUS)>" + NEWLINE +
            "<!ELEMENT strings (string*)>" + NEWLINE +
            "<!ATTLIST strings lcid CDATA #IMPLIED>" + NEWLINE +
            "<!ATTLIST strings direction (ltr|rtl) #IMPLIED>" + NEWLINE +
            "<!ATTLIST strings charset CDATA #IMPLIED>" + NEWLINE +
            "<!ELEMENT string (#PCDATA)>" + NEWLINE +
            "<!ATTLIST string id ID #REQUIRED>" + NEWLINE +

            "<!ATTLIST string translate (yes|no) #IMPLIED>" + NEWLINE +
            "<!ELEMENT STATUS (CODE)>" + NEWLINE +
            "<!ELEMENT CODE (#PCDATA)>" + NEWLINE +
            "]>";

    /**
     * Builds an XML stream with a list of the localized strings defined for the given id.
     * @param strings strings to format within XML
     * @param attributes additional attributes to add to tag
     * @return the encoded bytes containing the XML stream of the strings request.
     */
    protected static EncodedData buildStringsOutput( SortedMap<String, String> strings, Map<String, String> attributes ) {
        byte[] bytes;

        try {
            StringBuilder text = new StringBuilder();

            writeXMLheader( text );
            text.append( STRINGS_DOCTYPE ).append( NEWLINE );

            text.append( "<xml>" ).append( NEWLINE );
            // The attributes must come from a language map. A missing attribute is written as the
            // text "null".
            text.append( "<strings" )
                    .append( " lcid='" ).append( attributes.get( "lcid" ) )
                    .append( "' direction='" ).append( attributes.get( "direction" ) )
                    .append( "' charset='" ).append( attributes.get( "charset" ) ).append( "'>" ).append( NEWLINE );

            writeStringsForOutput( strings, text );
            text.append( "</strings>" ).append( NEWLINE );

            writeStatus( text, SUCCESS );
            text.append( "</xml>" );

            // Encoded with the same charset that the XML header declares.
            bytes = text.toString().getBytes( CHARACTER_SET );

            return new EncodedData(bytes);

        }
        catch ( UnsupportedEncodingException e ) {
            // Both failures return null, which callers must handle in place of a response.
            return null;
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds an XML stream with a list of the supported languages.
     * @param languages iterable list of languages
     * @param error if <b>true</b>, the response is marked as an error message
     * @return the encoded bytes containing the XML stream of the languages request.
     */
    protected static EncodedData buildLanguagesOutput( Iterable<SortedMap<String, String>> languages, boolean error ) {
        byte[] bytes;

        try {
            StringBuilder text = new StringBuilder();

            writeXMLheader( text );
            text.append( "<xml>" ).append( NEWLINE );
            text.append( "<languages>" ).append( NEWLINE );

            writeLanguagesForOutput( languages, text );
            text.append( "</languages>" ).append( NEWLINE );

            writeStatus( text, error ? LOCALE_NOT_FOUND : SUCCESS );
            text.append( "</xml>" );

            bytes = text.toString().getBytes( CHARACTER_SET );

            return new EncodedData(bytes);

        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * @param languages iterable liast of languages
     * @param text string builder to fill
     */
    private static void writeLanguagesForOutput(Iterable<SortedMap<String, String>> languages, StringBuilder text) {
        for ( Map<String,String> language : languages ) {
            text.append( "<language " );
            // Attributes appear in key order because each language map is a SortedMap.
            for ( Map.Entry<String, String> entry : language.entrySet() )
                text.append( entry.getKey() ).append( "=\"" ).append( escapeAttribute( entry.getValue() ) ).append( "\" " );

            text.append( "/>" ).append( NEWLINE );

        }
    }

    /**
     * @param strings sorted mapping of strings
     * @param text string builder to fill
     */
    private static void writeStringsForOutput(SortedMap<String, String> strings, StringBuilder text) {
        Set<Map.Entry<String, String>> set = strings.entrySet();
        // Entries come out in id order because the map is sorted. Values are wrapped in CDATA so
        // markup characters in the text need no escaping.
        for (Map.Entry<String, String> entry : set)
            text.append( "<string id=\"" ).append( entry.getKey() ).append( "\"" )
            .append( "><![CDATA[" ).append( String.valueOf( entry.getValue() ).replace( "]]>", "]]]]><![CDATA[>" ) ).append( "]]></string>" ).append( NEWLINE );
    }

    /**
     * @param value attribute value to write inside double quotes
     * @return the value with XML markup characters replaced by entity references
     */
    private static String escapeAttribute(String value) {
        return String.valueOf( value ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" );
    }

    /**
     * Appends a Status tag to the end of the stream
     * @param text text stream to modify
     * @param status status to set
     */
    private static void writeStatus(StringBuilder text, int status) {
        text.append( "<STATUS><CODE>" ).append( status ).append( "</CODE></STATUS>" ).append( NEWLINE );
    }

    /**
     * Appends an XMl header tag
     * @param text text stream to modify
     */
    private static void writeXMLheader(StringBuilder text) {
        text.append( "<?xml version='1.0'" ).append( " encoding='" ).append( CHARACTER_SET ).append( "' ?>" ).append( NEWLINE );
    }

}
