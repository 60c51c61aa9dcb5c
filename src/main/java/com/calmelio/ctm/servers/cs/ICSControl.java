/*
 * Adds Conference Server commands and queries to the generic server control, and inherits the
 * conference operations from ICSConferenceControl; each method here declares
 * ServerControlException. ConferenceServer casts its control object to this type to fetch the
 * license and the gatekeeper registration status, and asks for the status only once the connection
 * reports connected.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.gk.IGatekeeper;

import java.util.Collection;
import java.util.List;

public interface ICSControl extends IServerControl, ICSConferenceControl
{
	void eventHandlerResponse(int confId, String gid, String uri, String resource) throws ServerControlException;

    /**
     * The batch form sends a list and returns a list, while sendCommand handles a single command
     * string.
     */
    List<String> sendCommands(List<String> commands) throws ServerControlException;

    String sendCommand(String command) throws ServerControlException;

	String getServerInfo() throws ServerControlException;

	ICSLicense getLicense() throws ServerControlException;

	RegistrationStatus getRegistrationStatus(IGatekeeper gatekeeper) throws ServerControlException;

	Collection<IAlias> getAliasList() throws ServerControlException;

	String[] getNICs() throws ServerControlException;
}
