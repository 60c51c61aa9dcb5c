package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The response to a request to obtain the list of supported languages.
 * 
 * 
*/
public class GetLanguagesResponse extends XMLResponse {

	/**
	 * Stays null until a top-level Current_Language element is parsed.
	 */
	private XMLAPIConstants.Language			m_CurrLanguage;
	/**
	 * Because this is an EnumSet, duplicate LangIDs are dropped and languages come back in enum
	 * declaration order.
	 */
	private EnumSet<XMLAPIConstants.Language>	m_Languages;
	
	/**
	 * Creates a new empty response (without values set for the current language and
	 * the list of languages).
	 */
	public GetLanguagesResponse() {
		m_Languages = EnumSet.noneOf(XMLAPIConstants.Language.class);
	}
	
	/**
	 * Returns the language selected as the current language.
	 * 
	 * @return the current langugage
	*/
	public XMLAPIConstants.Language getCurrentLanguage() {
		return m_CurrLanguage;
	}
	
	/**
	 * Returns the list of available languages filled in the response
	 * from the MCU. 
	 * 
	 * @return the list of languages available
	 */
	public XMLAPIConstants.Language[] getLanguageList() {
		return m_Languages.toArray(new XMLAPIConstants.Language[0]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (sName.equals("Current_Language")) {
				// The value must be numeric, or NumberFormatException is thrown.
				m_CurrLanguage = XMLAPIConstants.Language.valueOf(Integer.parseInt(sValue));
			}
			else {
				super.processElement(sName, sValue, parents);
			}
		}
		else {
			// Available languages arrive as LangID children of Lang elements; other Lang children
			// are logged and ignored.
			if (parents.getLast().equals("Lang")) {
				if (sName.equals("LangID")) {
					m_Languages.add(XMLAPIConstants.Language.valueOf(Integer.parseInt(sValue)));
				}
				else {
					Logger.getLogger(GetLanguagesResponse.class.getPackage().getName()).warning(
						"Unknown Lang element: " + sName);
				}
			}
			else {
				super.processElement(sName, sValue, parents);
			}
		}
	}
}
