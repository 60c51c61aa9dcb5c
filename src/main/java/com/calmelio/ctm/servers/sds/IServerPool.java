/*
 * Extends the general server pool with access to a conference control.
 */
package com.calmelio.ctm.servers.sds;

import com.calmelio.ctm.conference.IConferenceControl;

public interface IServerPool extends com.calmelio.ctm.servers.IServerPool {
	IConferenceControl getConferenceControl();
}
