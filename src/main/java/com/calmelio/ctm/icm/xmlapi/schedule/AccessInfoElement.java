package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.schedule.impl.MeetingAccessInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The library-friendly helper object, needed to simplify processing of XML elements in an easier-to-read
 * SAX-driven parsing algorithm.
 */
class AccessInfoElement extends AbstractIncomingXMLMessage{

	//private fields
	/** access info that this helper wraps */
	private MeetingAccessInfo accessInfo;

	/** desktop access, pooled */
	private LinkedList<String> desktopAccess = new LinkedList<String>();

	/** phone access, pooled */
	private LinkedList<String> phoneAccesss = new LinkedList<String>();

	/** terminal access, pooled */
	private LinkedList<String> terminalAccess = new LinkedList<String>();

	/**
     * {@inheritDoc}
     */
    @Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		// getLast() throws NoSuchElementException on an empty list, so this helper must only get
		// elements that are nested at least one level. Only direct children of AccessInfo are
		// collected. Anything deeper is logged and dropped.
		String parent = parents.getLast();

		// Repeated access tags are not overwritten. Each one is appended, so document order is
		// kept in the resulting arrays.
		if (parent.equals(XMLAPIConstants.ACCESSINFO)) {
			if (name.equals(XMLAPIConstants.DESKTOPACCESS)) {
				this.desktopAccess.add( value );

			} else if (name.equals(XMLAPIConstants.IPTERMINALACCESS)) {
				this.terminalAccess.add( value );

			} else if (name.equals(XMLAPIConstants.PHONEACCESS)) {
				this.phoneAccesss.add( value );

			} else {
				Logger.getLogger(this.getClass().getPackage().getName()).warning(
				        "Unexpected element: " + name );
			}

		} else {
		    Logger.getLogger(this.getClass().getPackage().getName()).warning(
		            "Unexpected element: " + name );
		}
    }

    /**
     * <p>Getter for the library-neutral meeting access info object containing all the access info gathered
     * by this parsing helper.</p>
     *
     * <p>How this works exactly - all the access items from the XML file are stored in lists,
     * and one object only is instantiated here, the very first time this method is called.</p>
     *
     * @return access info
     */
    MeetingAccessInfo getAccessInfo() {
    	// The info is built once and cached. Values added to the lists after the first call never
    	// reach it. An empty list yields an empty array, not null.
    	if (null == this.accessInfo) {
    		this.accessInfo = new MeetingAccessInfo();
    		this.accessInfo.setDesktoAccessLinks(this.desktopAccess.toArray(new String[0]));
    		this.accessInfo.setIPTerminalAccessNumbers(this.terminalAccess.toArray(new String[0]));
    		this.accessInfo.setPhoneAccessNumbers(this.phoneAccesss.toArray(new String[0]));
    	}

    	return this.accessInfo;
    }
}
