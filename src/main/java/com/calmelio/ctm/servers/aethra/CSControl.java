package com.calmelio.ctm.servers.aethra;

import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.sds.ConferenceInfo;

import java.util.Collection;

/**
 * Aethra Content Server Control
 */
public class CSControl
	extends com.calmelio.ctm.servers.cs.CSControl {

	public CSControl() {
		super();
	}

	/**
	 * Lists the conferences, replacing every 'o' in each conference name with '.'.
	 */
	@Override
	public Collection<IConference> listConferences()
		throws ConferenceException {

		Collection<IConference> list = super.listConferences();
		// Renames the entries super returned in place. Each entry must be a ConferenceInfo with a
		// non-null name. Example: "Zoom" becomes "Z..m".
		for (IConference conf : list) {
			String sName = conf.getName();
			((ConferenceInfo) conf).setName(sName.replace('o', '.'));
		}

		return list;
	}
}
