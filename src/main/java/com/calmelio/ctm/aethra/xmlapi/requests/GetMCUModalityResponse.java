package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Response to a {@link GetMCUModalityRequest} containing a map of all MCU configurations
 * along with the maximum number of participants for each configuration
 * that is returned by {@link #getMCUModalityMap()}.
 * 
 * 
*/
public class GetMCUModalityResponse extends XMLResponse {
	
	/**
	 * Keyed by mode, so if a mode is listed twice only its last MaxParts value is kept.
	 */
	private EnumMap<Config.Mode, Integer>	m_ModalityMap;
	
	/**
	 * Working values for the Mcu_Modality element being parsed, cleared when it ends.
	 */
	private Config.Mode						m_CurrMode;
	private Integer							m_iCurrMaxParts;
	
	/**
	 * Creates a new XMLResponse which will return a list of MCU configurations
	 * along with the maximum number of possible participants when processed by an
	 * appropriate XML parser.
	 */
	public GetMCUModalityResponse () {
		m_ModalityMap = new EnumMap<Config.Mode, Integer>(Config.Mode.class);
	}
	
	/**
	 * Returns the map of MCU configurations as retrieved by the processing of the response.
	 * 
	 * @return the map of modes along with the maximum number of participants for
	 * 		each MCU configuration. Each MCU configuration is represented by an enum of type
	 * 		{@link Config.Mode}. If no modes were returned, this method will
	 * 		return an empty map 
	*/
	public Map<Config.Mode, Integer> getMCUModalityMap() {
		// Returns the map itself, so changes made by the caller affect this response.
		return m_ModalityMap;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#endElement(java.lang.String, java.util.LinkedList)
	 */
	public void endElement(String sName, LinkedList<String> parents) {
		super.endElement(sName, parents);
		
		if (sName.equals("Mcu_Modality")) {
			// The entry is stored when Mcu_Modality closes, so Mode and MaxParts may arrive in
			// either order.
			m_ModalityMap.put(m_CurrMode, m_iCurrMaxParts);
			m_CurrMode = null;
			m_iCurrMaxParts = null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (null == parents || parents.isEmpty() || !parents.getLast().equals("Mcu_Modality")) {
			super.processElement(sName, sValue, parents);
		}
		else {
			if (sName.equals("Mode")) {
				// Mode arrives as an integer code and is mapped through Config.Mode.valueOf; a
				// non-numeric value throws NumberFormatException.
				m_CurrMode = Config.Mode.valueOf(Integer.parseInt(sValue));
			}
			else if (sName.equals("MaxParts")) {
				m_iCurrMaxParts = Integer.valueOf(sValue);
			}
			else {
				Logger.getLogger(GetMCUModalityResponse.class.getPackage().getName()).warning(
					"Unknown Mcu_Modality element: " + sName);
			}
		}
	}
}
