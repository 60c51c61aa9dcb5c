package com.calmelio.ctm.icm.xmlapi.directory;

import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * ICM responds with the list of terminals.
 *
 */
public class RetrieveGlobalAddressBookResponse extends DirectoryResponse {

	private XMLAPIConstants.ListResultType listResultType;
	private long snapshotTimestamp;
	/**
	 * Created only by a DELTA response type, a DeletedTerminalID or a merged part with deletions;
	 * otherwise getDeletedTerminalIDs returns null.
	 */
	private Map<String,List<String>> terminalIDs;
	/**
	 * Keyed by the organization value; LinkedHashMap keeps organizations in first-seen order.
	 * Created eagerly, so getTerminals is never null.
	 */
	private Map<String, List<Terminal>> terminals = new LinkedHashMap<String, List<Terminal>>();
	private TerminalElement terminalElement;

	/**
	 * Returns the IDs of deleted terminals, grouped
	 * by organization.
	 * 
	 * @return map of organization to terminal IDs which should be deleted
	 */
	public Map<String, List<String>> getDeletedTerminalIDs() {
		return terminalIDs;
	}

	/**
	 * Returns result type of the response.
	 * 
	 * @return list result type
	 */
	public XMLAPIConstants.ListResultType getListResultType() {
		return listResultType;
	}
	
	/**
	 * Returns timestamp that should be sent back to the server
	 * for the purposes of determining which changes
	 * have already happened in the server's directory
	 * and returning a delta response (the "delta" of
	 * what changes have happened since the last update).
	 * 
	 * @return time stamp of this response
	 */
	public long getSnapshotTimestamp() {
		return snapshotTimestamp;
	}

	/**
	 * Returns the list of terminals separated
	 * by the organization to which they belong.
	 * 
	 * @return the list of terminals by organization
	 */
	public Map<String, List<Terminal>> getTerminals() {
		return terminals;
	}

	/**
	 * Handles recognized opening element tag.
	 */
	@Override
	public void startElement(String elementName, LinkedList<String> parents) {
		super.startElement(elementName, parents);
		if (parents.isEmpty()) {
			if (elementName.equals("Terminal")) {
				terminalElement = new TerminalElement("Terminal");
			}
		} else if (null != terminalElement) {
			terminalElement.startElement(elementName, parents);
		}
	}

	/**
	 * Handles recognizable elements.
	 */
	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("LastResponseBlock")) {
				// False marks the response as incomplete, so more parts of a multipart response
				// are expected.
				setComplete(StringUtils.getBooleanFromString(elementValue, false));
			} else if (elementName.equals("ResponseType")) {
				listResultType = XMLAPIHelper.parseListResultType(elementValue);
				// A delta response gets an empty map even with no deleted IDs, so
				// getDeletedTerminalIDs is not null for a delta.
				if (listResultType == XMLAPIConstants.ListResultType.DELTA) {
					if (null == terminalIDs) {
						terminalIDs = new LinkedHashMap<String, List<String>>();
					}
				}
			} else if (elementName.equals("SnapshotTimestamp")) {
				snapshotTimestamp = XMLAPIHelper.parseLongValue(elementValue);
			} else if (elementName.equals("DeletedTerminalID")) {
				addDeletedTerminalID(elementValue);
			} else {
				super.processElement(elementName, elementValue, parents);
			}
		} else if (null != terminalElement) {
			terminalElement.processElement(elementName, elementValue, parents);
		} else {
			Logger.getLogger(getClass().getPackage().getName()).warning("Unexpected element: " + elementName);
		}
	}

	/**
	 * Handles recognized closing element tag.
	 */
	@Override
	public void endElement(String elementName, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			if (elementName.equals("Terminal")) {
				if (null != terminalElement) {
					// The terminal is grouped under the base class's organization value current
					// when it closes.
					addTerminal(terminalElement.getTerminal());
					terminalElement = null;
				}
			}
		} else if (null != terminalElement) {
			terminalElement.endElement(elementName, parents);
		}
		super.endElement(elementName, parents);
	}

	/**
	 * Merges response parts constructed from
	 * multi part response into one aggregated response.
	 */
	@Override
	protected void addResponsePart(XMLResponse responsePart) {
		// All parts must share one list result type; a mismatch throws after the base class has
		// already taken the part.
		super.addResponsePart(responsePart);
		RetrieveGlobalAddressBookResponse part = (RetrieveGlobalAddressBookResponse)responsePart;
		if (part.getListResultType() != listResultType) {
			throw new IllegalArgumentException("Wrong list response type: all parts of multipart response must have the same list result type");
		}
		Map<String, List<Terminal>> terminalsPart = part.getTerminals();
		for (Map.Entry<String, List<Terminal>> entry: terminalsPart.entrySet()) {
			String key = entry.getKey();
			List<Terminal> list = terminals.get(key);
			if (null != list) {
				list.addAll(entry.getValue());
			} else {
				// A new organization reuses the part's list object, so the part and the aggregate
				// share that list afterwards.
				terminals.put(key, entry.getValue());
			}
		}
		Map<String,List<String>> deletedTerminalsPart = part.getDeletedTerminalIDs();
		if (null != deletedTerminalsPart) {
			if (null == terminalIDs) {
				terminalIDs = new LinkedHashMap<String, List<String>>();
			}
			for (Map.Entry<String, List<String>> entry: deletedTerminalsPart.entrySet()) {
				String key = entry.getKey();
				List<String> list = terminalIDs.get(key);
				if (null != list) {
					list.addAll(entry.getValue());
				} else {
					terminalIDs.put(key, entry.getValue());
				}
			}
		}
		// The aggregate keeps the largest timestamp, e.g. parts with 100 and 250 leave 250.
		long timestamp = part.getSnapshotTimestamp();
		if (timestamp > snapshotTimestamp) {
			snapshotTimestamp = timestamp;
		}
	}

	/**
	 * Adds terminal ID to the internal delete operation map.
	 * 
	 * @param value terminal ID
	 */
	private void addDeletedTerminalID(String value) {
		List<String> idList;
		if (null == terminalIDs) {
			terminalIDs = new LinkedHashMap<String, List<String>>();
			idList = new LinkedList<String>();
			// IDs are grouped under the organization value current when parsed; a null
			// organization becomes a null key, which LinkedHashMap allows.
			terminalIDs.put(organization, idList);
		} else {
			idList = terminalIDs.get(organization);
			if (null == idList) {
				idList = new LinkedList<String>();
				terminalIDs.put(organization, idList);
			}
		}
		idList.add(value);
	}

	/**
	 * Adds terminal to the terminal organizations map.
	 * 
	 * @param terminal terminal
	 */
	private void addTerminal(Terminal terminal) {
		List<Terminal> terminalList = terminals.get(organization);
		if (null == terminalList) {
			terminalList = new LinkedList<Terminal>();
			terminals.put(organization, terminalList);
		}
		terminalList.add(terminal);
	}
}
