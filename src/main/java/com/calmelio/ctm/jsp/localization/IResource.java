package com.calmelio.ctm.jsp.localization;

import java.util.Locale;

/**
 * Strings for one locale, looked up by ID. In ResourceTag, replaced strings override loaded ones.
 * The one-argument forms return the ID itself when nothing matches, and references whose key is
 * missing resolve to the key's name.
 */
public interface IResource
{

	/**
	 * Gets the resource locale
	 */
	Locale getLocale();

	/**
	 * Gets the a string with a specified ID from the current resource
	 * 
	 * @param sID - The string's ID
	 */
	String getString(String sID);

	/**
	 * Gets the a string with a specified ID from the current resource
	 * 
	 * @param sID - The string's ID
	 * @param sDefault - default value in case no matching string was found.
	 */
	String getString(String sID, String sDefault);

	/**
	 * Resolves a referenced string with a specified ID from the current resource. The input string may reference
	 * another string inside of it. The reference of another string is surrounded with the "[$" and "$]" delimiters. For
	 * example, "I am using a [$TOOL_NAME$] tool." this method will replace the reference to TOOL_NAME with the value
	 * represented by that key. This also works recursively, so you may have: "... contained within a [$TOWER$]"
	 * containing other references, for example: "[$TOWER$]="[$GENERIC_TOWER$] located at [$LOCATION$]".
	 * 
	 * @param sID - The string's ID
	 */
	String resolveString(String sID);

	/**
	 * Resolves a referenced string with a specified ID from the current resource. The input string may reference
	 * another string inside of it. The reference of another string is surrounded with the "[$" and "$]" delimiters. For
	 * example, "I am using a [$TOOL_NAME$] tool." this method will replace the reference to TOOL_NAME with the value
	 * represented by that key. This also works recursively, so you may have: "... contained within a [$TOWER$]"
	 * containing other references, for example: "[$TOWER$]="[$GENERIC_TOWER$] located at [$LOCATION$]".
	 * 
	 * @param sID - The string's ID
	 * @param sDefault - default value in case no matching string was found.
	 */
	String resolveString(String sID, String sDefault);

}
