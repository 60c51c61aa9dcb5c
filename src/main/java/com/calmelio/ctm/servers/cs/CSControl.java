/*
 * Controls a conference server ("CS") over two telnet connections: a command connection
 * (m_CommandHandler) that carries request/response commands, and an event connection
 * (m_EventHandler) whose server events call back into this object. Connecting starts the command
 * connection asynchronously and starts the event connection only after the command connection
 * succeeds; checkConnection repeats this chain as a keep-alive and reconnect step.
 * Server-configuration and conference methods build lists of command strings with TelnetCommands,
 * send them as one batch through sendCommands, which rejects any response starting with "ERROR",
 * and parse the replies with TelnetResponses. sendConferenceCommands turns those failures into
 * conference exceptions. Incoming events are wrapped in notification objects chosen by event ID
 * and go either to every listener or, for catch-up replies, only to the listener stored in
 * m_CatchUpEventListeners under the query ID.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.Alias;
import com.calmelio.ctm.conference.Capabilities;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.ICapabilities;
import com.calmelio.ctm.conference.ICapability;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceAlreadyExistException;
import com.calmelio.ctm.conference.errors.ConferenceCapacityException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferenceServerNotAvailableException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.conference.sds.ConferenceInfo;
import com.calmelio.ctm.conference.sds.IConferenceInfo;
import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.cs.telnet.ITelnetEventHandler;
import com.calmelio.ctm.cs.telnet.NIOTelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.NIOTelnetEventHandler;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.cs.telnet.TelnetResponses;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.net.SSLContextFactory;
import com.calmelio.ctm.nio.selectors.SelectorMgrFactory;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.cs.notifications.CSCalloutStatusChangedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSCascadeReadyToListenNotification;
import com.calmelio.ctm.servers.cs.notifications.CSChatMessageReceivedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientJoinedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientLeftNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaCapabilitiesNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaDisabledNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaEnabledNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMuteStateChangedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceCascadeRemovedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceCascadedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceCreatedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceTerminatedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSStreamStartedNotification;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.gk.Gatekeeper;
import com.calmelio.ctm.servers.gk.IGatekeeper;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.servers.xmpp.IXMPPServer;
import com.calmelio.ctm.servers.xmpp.XMPPServer;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.util.StringUtils;

import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class CSControl extends AbstractEventSource implements
		ICSControl, ITelnetEventHandler.ITelnetEventConsumer {
	/**
	 * Matches a server error text of the shape "Number of clients 12 for conf 5 exceeds max of
	 * 10". sendConferenceCommands searches the error with find(), so the text may sit anywhere
	 * inside the response, and a match becomes a ConferenceCapacityException.
	 */
	private static final Pattern ERROR_MAX_CLIENTS_EXCEEDED = Pattern.compile("Number\\sof\\sclients\\s\\d+\\sfor\\sconf\\s\\d+\\sexceeds\\smax\\sof\\s\\d+");
	
	/**
	 * Carries synchronous commands and their responses; every send path (sendCommands, license,
	 * version and NIC lookups) goes through it, and its stored address, port and password are
	 * reused when checkConnection reconnects.
	 */
	protected NIOTelnetCommandHandler m_CommandHandler;
	/**
	 * Receives this object as its consumer, so connect, disconnect and event callbacks arrive in
	 * onEventHandlerConnected, onEventHandlerDisconnected and onEventReceived.
	 */
	protected NIOTelnetEventHandler m_EventHandler;
	private EventMgr m_EventMgr;
	private ISettingsMgr m_Settings;
	/**
	 * Keep-alive interval in milliseconds: checkConnection sends a bare newline when the command
	 * connection has been idle at least this long.
	 */
	private int m_iKeepAliveInterval = 60000; // "one-minute" by default
	/**
	 * Used only by createConference: when a conference has media encryption, this flag becomes the
	 * TLS argument of the encrypt command instead of the conference's own TLS setting.
	 */
	private boolean m_bEncryptTlsWhenMediaEncrypted = true;
	private int m_iServerID;
	private boolean m_bEnforceClientCodecs;
	private boolean m_bUnicode;
	private boolean m_bSendClientName;
	/**
	 * True from connect until the event connection reports itself connected; while it is set,
	 * getConnectionStatus reports CONNECTING even though the command connection is already up.
	 */
	private volatile boolean m_bConnecting;
	/**
	 * Records whether a ServerConnectedNotification went out since the last disconnect, so a
	 * listener added later can be sent a replayed connected notification in onEventListenerAdded.
	 */
	private volatile boolean m_bConnectedNotificationSent;
	/**
	 * Listeners waiting for catch-up replies, keyed by the listener's hashCode, which is also the
	 * query ID given to the event handler; the map is synchronized because event callbacks read it
	 * while listener registration writes it.
	 */
	private Map<Integer, EventListener<?>> m_CatchUpEventListeners;
	
	/**
	 * Default separator byte, restored by setUnitSeparator for non-positive input; sendChatMessage
	 * passes the current value as a char.
	 */
	private byte m_UnitSeparator = 28;
	
	/**
	 * Builds both telnet handlers up front, so every setter below can forward its value to them
	 * before any connection exists.
	 */
	public CSControl() {
		super();
		
		m_CommandHandler = new NIOTelnetCommandHandler();
		m_EventHandler = new NIOTelnetEventHandler(this);
		
		// Initial capacity 1 with load factor 1.0 keeps the map small, since usually few catch-up
		// listeners are registered at once.
		m_CatchUpEventListeners = Collections.synchronizedMap( new HashMap<Integer, EventListener<?>>(1, 1.0f) );
	}
	
	public void setEnforceClientCodecs(boolean bEnforce) {
		m_bEnforceClientCodecs = bEnforce;
	}
	
	/**
	 * The flag is also kept here because listParticipants and getParticipantInfo pass it to
	 * TelnetResponses.whoQuery; getParticipantCount always parses with false.
	 */
	public void setUnicode(boolean bEnable) {
		m_bUnicode = bEnable;
		m_CommandHandler.setUnicode(bEnable);
		m_EventHandler.setUnicode(bEnable);
	}
	
	public void setDebug(boolean bEnabled) {
		m_CommandHandler.setDebug(bEnabled);
		m_EventHandler.setDebug(bEnabled);
	}
	
	public void setDebugExcludeCategories(int iCategories) {
		m_CommandHandler.setDebugExcludeCategories(iCategories);
		m_EventHandler.setDebugExcludeCategories(iCategories);
	}
	
	public void setSettingMgr(ISettingsMgr mgr) {
		m_Settings = mgr;
	}	
    
	public void setEventMgr(EventMgr mgr) {
		// When a manager is set, this object registers itself as an event source; destroy later
		// removes it again.
		m_EventMgr = mgr;
		if (null != m_EventMgr)
			m_EventMgr.addEventSource(this);
	}
	
	public void setMinVersion(String sVersion) {
		m_CommandHandler.setMinVersion(sVersion);
	}

	public void setMinLicensedOptions(String sMinLicensedOptions) {
		m_CommandHandler.setMinLicensedOptions(sMinLicensedOptions);
	}
	
	public void setPrompt(byte prompt) {
		m_CommandHandler.setPrompt(prompt);
		m_EventHandler.setPrompt(prompt);
	}
	
	/**
	 * Java bytes are signed, so zero, negative values and bytes above 127 all fall back to 28, and
	 * the result goes to both handlers.
	 */
	public void setUnitSeparator(byte separator) {
		m_UnitSeparator = (separator > 0) ? separator : 28;
		m_CommandHandler.setUnitSeparator(m_UnitSeparator);
		m_EventHandler.setUnitSeparator(m_UnitSeparator);
	}
	
	public void setTimeout(int seconds) {
		// Seconds become milliseconds for both handlers, e.g. 45 gives 45000; zero or negative
		// input gives 30000.
		int iTimeout = (seconds > 0) ? seconds * 1000 : 30000;
		m_CommandHandler.setTimeout(iTimeout);
		m_EventHandler.setTimeout(iTimeout);
	}
	
	public void setKeepAlive(int iSeconds) {
		// Seconds become milliseconds, e.g. 90 gives 90000; zero or negative input gives 60000.
		m_iKeepAliveInterval = (iSeconds > 0) ? iSeconds * 1000 : 60000;
	}
	
	public void setEncryptTlsWhenMediaEncrypted(boolean bEnable) {
		m_bEncryptTlsWhenMediaEncrypted = bEnable;
	}
	
	public void setSelectorMgrFactory(SelectorMgrFactory selectorMgrFactory) {
		// A null factory leaves the handlers unchanged; otherwise getSelectorManager is called
		// once for each handler, and each handler keeps whatever that call returns.
		if (null != selectorMgrFactory) {
			m_CommandHandler.setSelectorManager( selectorMgrFactory.getSelectorManager() );
			m_EventHandler.setSelectorManager( selectorMgrFactory.getSelectorManager() );
		}
	}
	
	public void setSSLContextFactory(SSLContextFactory sslContextFactory) {
		m_CommandHandler.setSSLContextFactory(sslContextFactory);
		m_EventHandler.setSSLContextFactory(sslContextFactory);
	}
	
	public void setSendClientName(boolean bEnable) {
		m_bSendClientName = bEnable;
	}
	
	//////////////////////////////////////
	//         IServerControl           //
	//////////////////////////////////////
	
	@Override
    public int getServerID() {
   		return m_iServerID;
	}
	
	@Override
    public void setServerID(int serverID) {
        m_iServerID = serverID;
	}

	@Override
	public void setLocalAddress(NetAddress address) {
		// A null address clears any local binding by passing a null host and port 0 to both
		// handlers.
		String host;
		int port;
		if (null != address) {
			host = address.getHost();
			port = address.getPort();
		}
		else {
			host = null;
			port = 0;
		}
		m_CommandHandler.setLocalAddress(host);
		m_CommandHandler.setLocalPort(port);
		m_EventHandler.setLocalAddress(host);
		m_EventHandler.setLocalPort(port);
	}
	
	@Override
	public void setForceTLS(boolean bForceTLS) {
		// does nothing
	}
	
	@Override
    public ConnectionStatus connect(NetAddress address) {
		return connect(address, null, null);
	}
	
	@Override
    public ConnectionStatus connect(NetAddress address, String login, final char[] password) {
		// The address must be non-null because it is dereferenced here; the password is turned
		// into a String because the handlers take it in that form.
		final String sAddress = address.getHost();
		final String sPassword = (null != password) ? new String(password) : null;
		final int iPort = address.getPort();
		// telnet connection to CS is established not only by command sockets but event socket as well
		m_CommandHandler.disconnect();
		m_EventHandler.disconnect();
		
		// Set before the asynchronous start, so status queries made meanwhile report CONNECTING
		// until onEventHandlerConnected clears the flag.
		m_bConnecting = true;
		// The Runnable runs after the command connection succeeds and only then opens the event
		// connection to the same host, port and password, so events are never subscribed without a
		// working command channel.
		m_CommandHandler.connectAsynchronously( sAddress, iPort, sPassword,
				new Runnable() {
					@Override
                    public void run() {
						m_EventHandler.connectAsynchronously(sAddress, iPort, sPassword);
					}
				},
				null
		);
		
		// Both connections are made asynchronously, so the returned status reflects the moment of
		// return, not the outcome of the attempt.
		return getConnectionStatus();
	}
	
	@Override
    public ConnectionStatus checkConnection() {
		// Each flag marks one connection to be reopened; the handler state decides the flags first
		// and the reconnect steps follow, so the two reconnects can be chained when both are
		// needed.
		boolean bConnectEventHandler = false;
		boolean bConnectCommandHandler = false;
		
		ConnectionStatus commandHandlerStatus = m_CommandHandler.getConnectionStatus();
		
		try {
			if (m_EventHandler.getConnectionStatus().isConnected()) {
				// Any event connection that has received nothing for more than 10 seconds is
				// treated as stale, e.g. a last timestamp 12000 ms ago forces a disconnect and
				// reconnect.
				if (System.currentTimeMillis() - m_EventHandler.getLastTS() > 10000) {
		            m_EventHandler.disconnect();
		            bConnectEventHandler = true;
				}
			}
			else {
				bConnectEventHandler = true;
			}
			
			if (!commandHandlerStatus.isConnected())
				bConnectCommandHandler = true;
			else if (bConnectEventHandler || System.currentTimeMillis() - m_iKeepAliveInterval >= m_CommandHandler.getLastTS()) {
				try {
					m_CommandHandler.sendCommand("\n"); // keep alive
				}
				catch (TelnetException e) {
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING,
						"Unsuccessful attempt to send keep alive command - apparently connection to " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + " has been lost", e);
					m_CommandHandler.disconnect();
					bConnectCommandHandler = true;
				}
			}
			
			// Reconnects reuse the address, port and password stored in the command handler, so
			// checkConnection only works after one earlier connect.
			if (bConnectCommandHandler) {
				if (bConnectEventHandler) {
					// When both connections are down, the event reconnect is chained after the
					// command connection succeeds, mirroring connect.
					final String address = m_CommandHandler.getServerAddress();
					final String pwd = m_CommandHandler.getTelnetPwd();
					final int port = m_CommandHandler.getServerPort();
					
					m_CommandHandler.connectAsynchronously(
							address,
							port,
							pwd,
							new Runnable() {
								public void run() {
									m_EventHandler.connectAsynchronously(
											address,
											port,
											pwd
									);
								}
							},
							null
					);
					bConnectEventHandler = false; 	//since we attached the handler to be handled after successful connect of the command handler
				}
				else
					m_CommandHandler.connectAsynchronously(m_CommandHandler.getServerAddress(), m_CommandHandler.getServerPort(), m_CommandHandler.getTelnetPwd());
			}
			
			// Reached only when the event connection alone must reopen while the command
			// connection is still usable.
			if (bConnectEventHandler)
				m_EventHandler.connectAsynchronously(m_CommandHandler.getServerAddress(), m_CommandHandler.getServerPort(), m_CommandHandler.getTelnetPwd());
		}
		catch (Throwable e) {
			Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE,
				"Could not connect to " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort(), e);
		}
		
	    return getConnectionStatus();
	}

	@Override
	public ConnectionStatus getConnectionStatus() {
		// The command connection's status is reported if it is down; if it is up, the result is
		// CONNECTING during a connect, otherwise the event connection's status, so "connected"
		// requires both connections.
		ConnectionStatus status = m_CommandHandler.getConnectionStatus();
		if (status.isConnected()) {
			if (m_bConnecting) {
				return new ConnectionStatus(ConnectionStatus.State.CONNECTING);
			}
			status = m_EventHandler.getConnectionStatus();
		}
		Throwable error = status.getConnectionError();
		if (null != error) {
			// A stored telnet error is replaced in place by its CSUtils translation, so callers
			// see server-control errors rather than raw telnet ones.
			status.setConnectionError( CSUtils.translateTelnetError(error) );
		}
		return status;
	}

	@Override
	public ConnectionStatus disconnect() {
		m_CommandHandler.disconnect();
		m_EventHandler.disconnect();

		return getConnectionStatus();
	}

	@Override
	public ConnectionStatus disconnect(Exception cause) {
		// The cause is forwarded to both handlers, so it appears as the connection error in a
		// later getConnectionStatus.
		m_CommandHandler.disconnect(cause);
		m_EventHandler.disconnect(cause);

		return getConnectionStatus();
	}
	
	@Override
	public void configureServer(IServerConfig newServerConfig, IServerConfig oldServerConfig) throws ServerControlException {
		// Both configs must be ICSConfig; a null old config makes every value in the new config
		// count as changed, so all of them are sent.
		ICSConfig newCSConfig = (ICSConfig)newServerConfig;
		ICSConfig oldCSConfig = (ICSConfig)oldServerConfig;
		LinkedList<String> cmds = new LinkedList<>();
		
		// calculate differences in aliases
		String sNewE164 = findAlias(newCSConfig, IAlias.Type.E164);
		String sOldE164 = (null != oldCSConfig) ? findAlias(oldCSConfig, IAlias.Type.E164) : null;
		
		// Only the first alias of each type is compared; on a change the old one is deleted and
		// the new one added, e.g. old E164 "100" and new "200" give a delete of "TEL:100" then an
		// add of "TEL:200".
		if ( !StringUtils.compare(sNewE164, sOldE164) ) {
			// NB. gk uses own format with type as prefix to differentiate phone numbers with names
			if (null != sOldE164 && sOldE164.length() > 0)
				cmds.add( TelnetCommands.gkepAliasDeleteCmd(-1, "TEL:" + sOldE164) );
			
			if (null != sNewE164 && sNewE164.length() > 0)
				cmds.add( TelnetCommands.gkepAliasAddCmd(-1, "TEL:" + sNewE164, true) );
		}
		
		String sNewH323ID = findAlias(newCSConfig, IAlias.Type.H323ID);
		String sOldH323ID = (null != oldCSConfig) ? findAlias(oldCSConfig, IAlias.Type.H323ID) : null;
		
		if ( !StringUtils.compare(sNewH323ID, sOldH323ID) ) {
			// NB. gk uses own format with type as prefix to differentiate phone numbers with names
			if (null != sOldH323ID && sOldH323ID.length() > 0)
				cmds.add( TelnetCommands.gkepAliasDeleteCmd(-1, "NAME:" + sOldH323ID) );
			
			if (null != sNewH323ID && sNewH323ID.length() > 0)
				cmds.add( TelnetCommands.gkepAliasAddCmd(-1, "NAME:" + sNewH323ID, true) );
		}
		
		// calculate differences in gk
		IGatekeeper newGK = newCSConfig.getGatekeeper();
		IGatekeeper oldGK = (null != oldCSConfig) ? oldCSConfig.getGatekeeper() : null;
		
		// A new gatekeeper is sent when there was none before, its public address changed, or its
		// registration NIC changed; removing the gatekeeper sends the off command; with neither
		// old nor new nothing is sent.
		if (null != newGK) {
			NetAddress newAddress = newGK.getPublicAddress();
			String sNewGKRegNIC = newCSConfig.getGKRegNIC();
			
			if (null == oldGK || !oldGK.getPublicAddress().equals(newAddress) ||
					!StringUtils.compare( (null != oldCSConfig) ? oldCSConfig.getGKRegNIC() : null, sNewGKRegNIC)) { // "roughly" compare two addresses by sting representation
				try {
					cmds.add(
						TelnetCommands.gatekeeperOnCmd(
								newAddress.getIP(), 
								newAddress.getPort(), 
								false,
								sNewGKRegNIC)
					);
				}
				catch (UnknownHostException e) {
					// Resolution failure aborts before anything is sent, because the collected
					// commands only go out at the end.
					throw new ServerControlException("Could not resolve gatekeeper host address: " + e.getMessage(), e);
				}
			}
		}
		else if (null != oldGK) {
			cmds.add(TelnetCommands.gatekeeperOffCmd());
		}
		
		// calculate differences in H.323 port range
		int []iNewPortRange = newCSConfig.getH323PortsRange();
		// The ranges are compared on their first two entries only; a null new range sends nothing,
		// so the server keeps its current range.
		if ( null != iNewPortRange ) {
			int []iOldPortRange = (null != oldCSConfig) ? oldCSConfig.getH323PortsRange() : null;
			if ( null == iOldPortRange || iNewPortRange[0] != iOldPortRange[0] || iNewPortRange[1] != iOldPortRange[1] )
				cmds.add( TelnetCommands.h323PortsCmd(iNewPortRange) );
		}
		
		// calculate differences in XMPP host
		IXMPPServer newServer = newCSConfig.getXMPPServer();
		IXMPPServer oldServer = (null != oldCSConfig) ? oldCSConfig.getXMPPServer() : null;
		
		// With no earlier XMPP server, host, optional NIC and the enable command are all sent;
		// otherwise only a changed host/port or changed NIC is sent, and a null new NIC sends no
		// NIC command at all.
		if (null != newServer) {
			try {
				NetAddress address = newServer.getPublicAddress();
				String sNewAdress = newServer.getPublicAddress().getIP();
				int iNewPort = address.getPort();
				
				address = newServer.getLocalBindAddress();
				String sNewNIC = (null != address)
					? address.getIP()
					: null;
				
				if (null == oldServer) {
					cmds.add( TelnetCommands.xmppForwardHostCmd(sNewAdress, iNewPort) );
					if (null != sNewNIC)
						cmds.add( TelnetCommands.xmppForwardHostCmd(sNewNIC) );
					cmds.add( TelnetCommands.xmppForwardHostCmd(true) );
				}
				else {
					address = oldServer.getPublicAddress();
					String sOldAdress = oldServer.getPublicAddress().getIP();
					int iOldPort = address.getPort();
					
					if (!sNewAdress.equals(sOldAdress) || iNewPort != iOldPort)
						cmds.add( TelnetCommands.xmppForwardHostCmd(sNewAdress, iNewPort) );
					
					if (null != sNewNIC) {
						address = oldServer.getLocalBindAddress();
						String sOldNIC = null;
						
						if (null != address) {
							try {
								sOldNIC = address.getIP();
							} catch (UnknownHostException e) {
								// ignored - the NIC is then treated as changed
							}
						}
						
						if (!sNewNIC.equals(sOldNIC))
							cmds.add( TelnetCommands.xmppForwardHostCmd(sNewNIC) );
					}
				}
			}
			catch (UnknownHostException e) {
				throw new ServerControlException("Could not resolve XMPP host address: " + e.getMessage(), e);
			}
		}
		else if (null != oldServer) {
			cmds.add(TelnetCommands.xmppForwardHostCmd(false));
		}
		
		// calculate differences in additional CS server  commands (for not yet supported by the config)
		Collection<String> newExtraCmds = loadExtraCommands("additional server commands");
		if (null != newExtraCmds) {
			Collection<String> oldExtraCmds = (null != oldCSConfig) ? oldCSConfig.getExtraCommands() : null;
			
			if (null != oldExtraCmds) {
				for (String sExtraCmd: newExtraCmds) {
					if (!oldExtraCmds.contains(sExtraCmd))
						cmds.add(sExtraCmd);
				}
			}
			else
				cmds.addAll(newExtraCmds);
		}
		
		// given we have any configuration commands to execute 
		if (!cmds.isEmpty())
			sendCommands(cmds);
	}

	@Override
    public IServerConfig getServerConfig() throws ServerControlException {
		// The batch order is fixed: responses 0 to 3 answer the gatekeeper, alias, H.323 port and
		// XMPP queries, and the parsing below indexes them by that position.
		CSConfig ret = new CSConfig();

		LinkedList<String> cmds = new LinkedList<>();
		cmds.add(TelnetCommands.gatekeeperQCmd());
		cmds.add(TelnetCommands.gkepAliasQCmd(-1));
		cmds.add(TelnetCommands.h323PortsQCmd());
		cmds.add(TelnetCommands.xmppForwardHostQCmd());
		int extraCount = 0;
		
		List<String> extra = loadExtraCommands("additional server commands");
		
		if (null != extra)
		{
			extraCount = extra.size();
			
			for (int i = 0; i < extraCount; ++i) {
				String sCmd = extra.get(i);
				// Only the first token of each configured extra command is sent as a query, e.g.
				// "video-mode -x on" is queried as "video-mode".
				StringTokenizer tz = new StringTokenizer(sCmd, " \t\r\n");
				cmds.add( tz.nextToken() );
			}
		}		
		
		// sendCommands throws on any "ERROR" response, so the parsing below only ever sees
		// non-error responses.
		List<String> responses = sendCommands(cmds);

		try {
			TelnetResponses.GatekeeperInfo gkInfo = TelnetResponses.gatekeeperQuery(responses.get(0));
			if (null != gkInfo) {
				// The gatekeeper is rebuilt from an "address:port" string made from the parsed
				// response.
				ret.setGatekeeper( new Gatekeeper(gkInfo.address + ":" + gkInfo.port) );	
				if (null != gkInfo.nic)
					ret.setGKRegNIC(gkInfo.nic);
			}
				
			TelnetResponses.AliasInfo[] list = TelnetResponses.gkepAliasQuery(responses.get(1));
			if (null != list) {
				boolean bE164set = false, bH323IDset = false;
				
				// Only the first E164 and the first H323ID alias are kept; further aliases of
				// those types and any other types are ignored.
				for (TelnetResponses.AliasInfo alias: list) {
					if ((alias.type).equals("E164") && false == bE164set) {
						ret.setAlias(IAlias.Type.E164, alias.value);
						bE164set = true;
					}
					
					if ((alias.type).equals("H323ID") && false == bH323IDset) {
						ret.setAlias(IAlias.Type.H323ID, alias.value);
						bH323IDset = true;
					}
				}
			}
			
			int []iPortRange = TelnetResponses.h323PortsQuery(responses.get(2));
			if ( null != iPortRange )
				ret.setH323PortsRange(iPortRange);
			
			TelnetResponses.XMPPForwardHostInfo xmppInfo = TelnetResponses.xmppForwardHostQuery(responses.get(3));
			// A disabled XMPP forward host leaves the config without an XMPP server, the same as
			// no response data.
			if (null != xmppInfo && xmppInfo.enabled) {
				XMPPServer server = new XMPPServer(xmppInfo.address + ":" + xmppInfo.port);
				
				if (null != xmppInfo.nic)
					server.setLocalBindAddress(new NetAddress(xmppInfo.nic));
				
				ret.setXMPPServer(server);
			}
		
			// now for all the rest commands form the "additional server commands"
			// (they are the last extraCount responses)
			int totalCount = responses.size();			
			
			// The extra queries occupy the last extraCount slots, e.g. 4 fixed queries plus 2
			// extras give totalCount 6 and a loop over indexes 4 and 5.
			for (int i = totalCount - extraCount; i < totalCount; ++i) {
				String sCmd = cmds.get(i);
				String sResponse = responses.get(i);
				
				// the response parser is looked up by name in TelnetResponses
				String sMethod = normalizeResponseMethod(sCmd);
				try { 
					Method method = TelnetResponses.class.getDeclaredMethod(sMethod, new Class[]{String.class});
					Object obj = method.invoke(null, new Object[]{sResponse});
					
					if (null != obj) {
						// classify the response - could return null and true/false
						if (obj instanceof Boolean)
							ret.addExtraCommand(sCmd + (((Boolean)obj).booleanValue() ? " on" : " off"));
						else
							ret.addExtraCommand(sCmd + " " + obj);
					}
					
				}
				// in case there's an error with parsing the response, just ignore the error
				// this section concerns only about the success flow
				catch (Throwable ex) {
					// do nothing
				}
			}				
				
		}
		catch (NoSuchElementException ex) {
			throw new ServerControlException("Invalid response from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort());
		}
		
		return ret;
	}

	@Override
	public Collection<IAlias> getAliasList() throws ServerControlException {
		// Queries the same alias list as getServerConfig with -1; only E164 and H323ID entries are
		// returned, and an unparseable response raises an exception holding the raw text.
		String sCmd = TelnetCommands.gkepAliasQCmd(-1);
		String sResp = sendCommand(sCmd);
		TelnetResponses.AliasInfo[] list = TelnetResponses.gkepAliasQuery(sResp);
		
		if (null != list)
		{
			ArrayList<IAlias> ret = new ArrayList<>(list.length);
			for (TelnetResponses.AliasInfo alias: list) {
				if (alias.type.equals("E164"))
					ret.add(new Alias(IAlias.Type.E164, alias.value));
				else if (alias.type.equals("H323ID"))
					ret.add(new Alias(IAlias.Type.H323ID, alias.value));
			}
			
			return ret;
		}
		
		throw new ServerControlException("Invalid response on " + sCmd + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	@Override
    public ICSLicense getLicense() throws ServerControlException {
		// A null license from the command handler means no license data is available, which is
		// reported through the command connection's stored error.
		TelnetResponses.LicenseInfo licenseInfo = m_CommandHandler.getLicense();
		
		if (null != licenseInfo) {
			CSLicense license = new CSLicense();
			license.setUsers(ICSLicense.UserType.CU, licenseInfo.cuUsers);
			license.setUsers(ICSLicense.UserType.H323, licenseInfo.h323Users);
			license.setDemo(licenseInfo.demo);
			license.setDaysRemaining(licenseInfo.demoDaysLeft);
			license.setVegaLicenseHash( licenseInfo.vegaHash );
			
			// Option names are matched exactly and mapped to license options; unrecognised names
			// are dropped.
			for (String option: licenseInfo.options) {
				if (option.equals("H.323"))
					license.addOption(ILicense.Option.H323);
				else if (option.equals("SIP"))
					license.addOption(ILicense.Option.SIP);
				else if (option.equals("CU-SeeMe Web"))
					license.addOption(ILicense.Option.CUWEB);
				else if (option.equals("G.729"))
					license.addOption(ILicense.Option.G729);
				else if (option.equals("G.722"))
					license.addOption(ILicense.Option.G722);
				else if (option.equals("H.264"))
					license.addOption(ILicense.Option.H264);
				else if (option.equals("H.239"))
					license.addOption(ILicense.Option.H239);
				else if (option.equals("iPower"))
					license.addOption(ILicense.Option.IPOWER);
				else if (option.equals("Video"))
					license.addOption(ILicense.Option.VIDEO);
				else if (option.equals("Continuous Presence"))
					license.addOption(ILicense.Option.CP);
				else if (option.equals("Streaming Media"))
					license.addOption(ILicense.Option.STREAMING);
				else if (option.equals("CTM Microsoft Integration"))
					license.addOption(ILicense.Option.MS);
				else if (option.equals("CTM IBM Lotus Integration"))
					license.addOption(ILicense.Option.IBM);
				else if (option.equals("CTM Group Conferencing"))
					license.addOption(ILicense.Option.GROUP);
				else if (option.equals("CTM Automatic Dial Out"))
					license.addOption(ILicense.Option.AUTODIALOUT);
				else if (option.equals("No Media Encryption"))
					license.addOption(ILicense.Option.NOMEDIAENCRYPTION);
			}

			return license;
		}
		
		throw connectionError( m_CommandHandler.getConnectionStatus().getConnectionError() );
	}
	
	@Override
    public NetAddress getServerAddress() {
		// Returns null while the command handler has no server address, i.e. before any connect.
		String address = m_CommandHandler.getServerAddress();
		if (null != address)
			return new NetAddress(address, m_CommandHandler.getServerPort());
		
		return null;
	}
	
	@Override
    public String getServerVersion() throws ServerControlException {
		String ret = m_CommandHandler.getVersion();
		if (null != ret)
			return ret;
		
		throw connectionError( m_CommandHandler.getConnectionStatus().getConnectionError() );
	}
	
	@Override
    public String[] getNICs() throws ServerControlException {
		Collection<String> ret = m_CommandHandler.getNICs();
		if (null != ret) {
			return ret.toArray(new String[]{});
		}
		
		throw connectionError( m_CommandHandler.getConnectionStatus().getConnectionError() );		
	}
	
	@Override
    public RegistrationStatus getRegistrationStatus(IGatekeeper gatekeeper) throws ServerControlException {
		// An empty status list means no gatekeeper is configured; otherwise the first status whose
		// address is a prefix of the gatekeeper's address string decides, and it counts as
		// registered only with status "Confirmed".
		String sCmd = TelnetCommands.gkepStatusQCmd(false);
		String sResp = sendCommand(sCmd);
		List<TelnetResponses.GatekeeperStatus> resp = TelnetResponses.gkepStatusQuery(sResp);
		if (null != resp) {
			if (resp.isEmpty()) {
				return new RegistrationStatus(RegistrationStatus.Status.NOTREGISTERED, "Conference Server is not configured to use a gatekeeper.");
			}
			else {
				// lookup for gatekeeper address among registration statuses
				// the first matched status should relate to the gk
				NetAddress address = gatekeeper.getPrivateAddress();
				if (null == address)
					address = gatekeeper.getPublicAddress();
				String sAddress = address.toString();
				
				for (TelnetResponses.GatekeeperStatus gkStatus: resp) {
					if (sAddress.startsWith(gkStatus.address)) {
						if (null != gkStatus.status && gkStatus.status.equals("Confirmed"))
							return new RegistrationStatus(RegistrationStatus.Status.REGISTERED, gkStatus.msg);
						else
							return new RegistrationStatus(RegistrationStatus.Status.NOTREGISTERED, gkStatus.msg);
					}
				}

				// No status matched this gatekeeper, so it is reported as not registered without a
				// message.
				return new RegistrationStatus(RegistrationStatus.Status.NOTREGISTERED);
			}
		}
		
		throw new ServerControlException("Invalid response on " + sCmd + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	@Override
    public String getServerInfo() throws ServerControlException {
		return sendCommand(TelnetCommands.serverInfoQCmd());
	}
	
	@Override
    public String sendCommand(final String sCommand) throws ServerControlException {
		// Wraps the single command in a one-element batch and returns its only response.
		ArrayList<String> cmds = new ArrayList<>(1); // most likely it will be sending of sigle command
		cmds.add(sCommand);
		return sendCommands(cmds).get(0);
	}
	
	@Override
    public List<String> sendCommands(final List<String> commands) throws ServerControlException {
		// Commands are sent only while the command connection reports connected; otherwise the
		// stored connection error is raised through connectionError.
		ConnectionStatus status = m_CommandHandler.getConnectionStatus();
		if (status.isConnected()) {
			try {
				List<String> responses = m_CommandHandler.sendCommands(commands);
				
				int count = 0;
				// The responses are scanned in order, and the first one starting with "ERROR"
				// raises a CommandFailureException naming the command at the same index.
				for (String response: responses) {
					if (response.startsWith("ERROR")) {
						throw new CommandFailureException(response, "Error response on " + commands.get(count) + " command from " +
								m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + response);
					}
					++count;
				}
				
				return responses;
			}
			catch (TelnetException e) {
				// A telnet-level command failure keeps the server's first error as the return
				// value, which sendConferenceCommands later inspects for known error texts.
				if (e instanceof com.calmelio.ctm.cs.telnet.errors.CommandFailureException)
					throw new CommandFailureException( ((com.calmelio.ctm.cs.telnet.errors.CommandFailureException)e).getFirstError(), e.getMessage(), e);
				
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					"Unsuccessful attempt to send command(s) - apparently connection to " + m_CommandHandler.getServerAddress() + " has been lost", e);
	            // Other telnet errors count as a lost connection: checkConnection starts a
	            // reconnect, but the current call still fails with the translated error.
	            checkConnection();
	            // try to reconnect but still return the exception
				throw CSUtils.translateTelnetError(e);
			}
		}
		
		throw connectionError( status.getConnectionError() );
	}
	
	@Override
    public void eventHandlerResponse(int iEventID, String sSeqID, String sResponse, String sDestinationCS) throws ServerControlException {
        try
        {
            // Replies to server events go over the event connection, not the command connection.
            m_EventHandler.sendEventHandlerResponse(iEventID, sSeqID, sResponse, sDestinationCS);
        }
        catch (TelnetException e)
        {
            throw CSUtils.translateTelnetError(e);
        }
	}
	
	@Override
    public void destroy() {
		// Listeners are removed only when an event manager was set.
		disconnect();
		
		if (null != m_EventMgr) {
			m_EventMgr.removeEventSource(this);
			removeAllEventListeners(); // NB because termination occurs any further updates would be pointless
		}
	}
	
	//////////////////////////////////////
	//        IConferenceControl        //
	//////////////////////////////////////
	
    public IParticipant callParticipant(String confGID, IParticipant participant) throws ConferenceException {
		// Delegates to the batch form and returns its single result.
		return callParticipants(confGID, new IParticipant[]{participant})[0];
	}

	public IParticipant[] callParticipants(String confGID, IParticipant[] participants) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>();
		
		// Only H.323 participants (checked case-insensitively) are accepted; any other protocol
		// throws before a single command is sent.
		for (IParticipant participant: participants) {
			String sProtocol = ((IParticipant)participant).getProtocol();
			char[] pin = null;
			if (sProtocol.equalsIgnoreCase("H.323")) {
				cmds.add( TelnetCommands.h323CallepCmd( 
						participant.getConferenceID(),
						CSUtils.normalizeH323Address(participant.getCallingAddress()),
						pin = participant.getParticipantPIN(),
						((IParticipant)participant).getCallRate(),
						null,
						((IParticipant)participant).getServerAddress(),
						((IParticipant)participant).getProperty("From-URI"),
						((IParticipant)participant).getCallTimeout()
				));
				// The PIN array passed to the command builder is wiped once the command string
				// holds it.
				if (null != pin)
					StringUtils.clear(pin);
			}
			else
				throw new ConferenceException( "Invalid or not suported protocol: " + sProtocol );
		}
		
		// Responses come back in participant order, so index i of the responses, commands and
		// participants all refer to the same call.
		List<String> resp = sendConferenceCommands(cmds);
		int count = resp.size();
		Participant[] ret = new Participant[count];
		
		for (int i = 0; i < count; ++i) {
			String sResp = resp.get(i);
			Integer iCalloutID = TelnetResponses.callepQuery(sResp);
			if (null != iCalloutID) {
				// A Participant instance is updated in place with its callout ID; any other
				// IParticipant is copied into a new Participant first.
				ret[i] = (participants[i] instanceof Participant) ? (Participant)participants[i] : new Participant(participants[i]);
				ret[i].setCalloutID(String.valueOf(iCalloutID));
			}
			else
				throw new ConferenceException("Invalid response on " + cmds.get(i) + " command from " + 
						m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
		}
		
		return ret;
	}
	
	public IParticipant[] callParticipants(String dialString, char[] confPwd, IParticipant[] participants) throws ConferenceException {
		throw new ConferenceException("IConferenceConrol#callParticipant(String, char[], IParticipant[]) is not implemented in " + this.getClass().getName());
	}

	public void configureConference(IConference conference)	throws ConferenceException {
		throw new ConferenceException("IConferenceConrol#configureConference is not implemented in " + this.getClass().getName());
	}

	public String createConference(IConference conference) throws ConferenceException {
		// The conference must be an IConferenceInfo; it is created alone first, so a clash can be
		// reported before any configuration is sent.
		IConferenceInfo config = (IConferenceInfo)conference;
		int iConfID = config.getConferenceID();
		
		LinkedList<String> cmds = new LinkedList<>();
		cmds.add(TelnetCommands.confAddCmd(iConfID, CSUtils.normalizeConfName(config.getName()), true));
		
		try {
			sendConferenceCommands(cmds);
		}
		catch (ConferenceNotFoundException e) {
			ConferenceAlreadyExistException newException = new ConferenceAlreadyExistException(e.getMessage(), e.getCause());
			newException.setStackTrace(e.getStackTrace());
			throw newException;
		}
		
		cmds.clear();
		
		// Configured pre-config commands come first, with their " -c" option filled with this
		// conference ID.
		List<String> extraCmds = buildPreConfigCommands(iConfID, config);
		if (null != extraCmds)
			cmds.addAll(extraCmds);
		
		int n = config.getMaxParticipants();
		if (n > 0)
			cmds.add(TelnetCommands.maxParticipantsCmd(iConfID, n));
		
		int iMaxRateHD = config.getMaxSendRateHD();
		// With an HD maximum, send and receive maxima both use it, the normal maximum becomes a
		// fallback only when lower, and the HD minimum wins over the normal one; e.g. HD 2048, max
		// 768, min 256 give max 2048/2048, fallback 768, min send 256.
		if (iMaxRateHD > 0) {
			cmds.add(TelnetCommands.maxSendCmd(iConfID, iMaxRateHD));
			cmds.add(TelnetCommands.maxRecvCmd(iConfID, iMaxRateHD));
			
			n = config.getMaxSendRate();
			if (n > 0 && n < iMaxRateHD)
				cmds.add(TelnetCommands.videoFallbackRateCmd(iConfID, n));

			n = config.getMinSendRateHD();
			if (n > 0)
				cmds.add(TelnetCommands.minSendCmd(iConfID, n));
			else {
				n = config.getMinSendRate();
				if (n > 0 && n < iMaxRateHD)
					cmds.add(TelnetCommands.minSendCmd(iConfID, n));
			}
			n = config.getMinReceiveRate();
			if (n > 0)
				cmds.add(TelnetCommands.minRecvCmd(iConfID, n));
		}
		else {
			// Without an HD maximum, each of the four rate limits is sent independently when it is
			// positive.
			n = config.getMaxSendRate();
			if (n > 0)
				cmds.add(TelnetCommands.maxSendCmd(iConfID, n));
			
			n = config.getMaxReceiveRate();
			if (n > 0)
				cmds.add(TelnetCommands.maxRecvCmd(iConfID, n));
			
			n = config.getMinSendRate();
			if (n > 0)
				cmds.add(TelnetCommands.minSendCmd(iConfID, n));
			
			n = config.getMinReceiveRate();
			if (n > 0)
				cmds.add(TelnetCommands.minRecvCmd(iConfID, n));
		}
		
		n = config.getMaxContentRate();
		if (n > 0)
			cmds.add( TelnetCommands.contentRatesCmd(iConfID, String.valueOf(n)) );
		
		n = config.getFrameRate();
		// One frame rate is applied to both the h323 and the cusm frame-rate commands.
		if (n > 0) {
			cmds.add(TelnetCommands.h323FrameRateCmd(iConfID, n));
			cmds.add(TelnetCommands.cusmFrameRateCmd(iConfID, n));
		}
		
		cmds.addAll( buildConfCapabilityCmds(iConfID, config.getCapabilities()) );
		
		String sPassword = config.getPassword();
		if (null != sPassword && sPassword.length() > 0)
			cmds.add(TelnetCommands.confPasswordCmd(iConfID, sPassword));
		
		String s = config.getPasswordDelimiter();
		if (null != s && s.length() > 0)
			cmds.add(TelnetCommands.passwordDelimCmd(iConfID, s));
		
		if (config.isLocked())
			cmds.add(TelnetCommands.inviteCmd(iConfID, true));
		
		if (config.isPrivate())
			cmds.add(TelnetCommands.privateCmd(iConfID, true));
		
		// Exactly one encrypt command is always sent: media encryption takes its TLS flag from
		// m_bEncryptTlsWhenMediaEncrypted, otherwise the conference's own TLS flag is used.
		if (config.isMediaEncrypted())
			cmds.add(TelnetCommands.encryptCmd( iConfID, true, m_bEncryptTlsWhenMediaEncrypted ));
		else  
			cmds.add(TelnetCommands.encryptCmd(iConfID, false,  config.isTlsEncrypted()));
		
		// Checks only for null, so an empty password skips the password command above but still
		// sends an empty "pin" custom value.
		if (null != sPassword) {
			cmds.add(TelnetCommands.confCustomCmd(iConfID, "pin", sPassword));
		}
		
		ICapabilities capabilities = config.getCapabilities();
		if (null != capabilities) {
			// The "streaming" capability value is read as a boolean string, and only a true value
			// adds the streaming custom entry.
			ICapability capability = capabilities.getCapability("streaming");
			if (null != capability) {
				String sValue = capability.getValue();
				if (null != sValue) {
					if (StringUtils.getBooleanFromString(sValue))
						cmds.add(TelnetCommands.confCustomCmd(iConfID, "streaming", String.valueOf(true)));
				}
			}
		}
		
		Map<String, String> custom = config.getCustomData();
		if (null != custom) {
			for ( Map.Entry<String, String> entry: custom.entrySet() ) {
				cmds.add(TelnetCommands.confCustomCmd(iConfID, entry.getKey(), entry.getValue()));
			}
		}
		
		// The conference is switched on after all configuration but before the post-config
		// commands.
		cmds.add(TelnetCommands.confOnCmd(iConfID));
		
		extraCmds = buildPostConfigCommands(iConfID, config);
		if (null != extraCmds)
			cmds.addAll(extraCmds);
		
		try {
			sendConferenceCommands(cmds);
		}
		catch (ConferenceException e) {
			try {
				// On any configuration failure the half-built conference is deleted, any delete
				// error is discarded, and the original error is rethrown.
				terminateConference(String.valueOf(iConfID));	// silently
			} catch (ConferenceException e2) {}

			throw e;
		}
        
        return String.valueOf(iConfID);
	}
	
    public void terminateConference(String confGID) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		// The ID must be a decimal string; a conference missing on the server counts as already
		// terminated.
		cmds.add(TelnetCommands.confDeleteCmd(Integer.parseInt(confGID)));

		try {
			sendConferenceCommands(cmds);
		}
		catch (ConferenceNotFoundException e) {
			// consider this request successful while there's actually no such conference on CS to delete
		}
	}

    public void dropParticipant(String confGID, IParticipant participant) throws ConferenceException {
		dropParticipants(confGID, new IParticipant[]{participant});
	}

	public void dropParticipants(String confGID, IParticipant[] participants) throws ConferenceException {
		LinkedList<String> cmds = new LinkedList<>();
		
		// The call GUID is preferred and kills the call directly; without it an H.323 callout ID
		// is deleted; all checks happen while building, so one invalid participant stops the whole
		// batch before it is sent.
		for ( IParticipant participant: participants ) {
			String sCallGUID = participant.getCUID();
			if (null != sCallGUID)
				cmds.add(TelnetCommands.killCmd(sCallGUID));
			else {
				String sCalloutID = participant.getCalloutID();
				
				if (null != sCalloutID) {
					String sProtocol = participant.getProtocol();
					if (sProtocol.equalsIgnoreCase("H.323"))
						cmds.add(TelnetCommands.h323CallepDeleteCmd( participant.getConferenceID(), sCalloutID ));
					else
						throw new ConferenceException( "Invalid or not suported protocol: " + sProtocol );
				}
				else
					throw new ConferenceException("Could not drop participant - neither call GUID, nor callout ID specified");
			}
		}
		
		// A missing conference or participant counts as already dropped, so dropping is
		// idempotent.
		try {
			sendConferenceCommands(cmds);
		}
		catch (ConferenceNotFoundException e) {
			// consider this request successful while there's actually no such conference on CS to drop participants from
		}
		catch (ParticipantNotFoundException e) {
			// consider this not an error - the participant is already gone
		}
	}

	public IConference getConference(String sConfGID) throws ConferenceException  {
		throw new ConferenceException("IConferenceControl.getConference is not implemented in " + this.getClass().getName());
	}
	
	public IConference getConference(String sDialNumber, char[] confPwd) throws ConferenceException {
		throw new ConferenceException("IConferenceControl.getConference is not implemented in " + this.getClass().getName());
	}
	
    public Collection<IParticipant> listParticipants(String confGID) throws ConferenceException {
		// A null ID is passed as -1 to the who query.
		int iConfID = (null != confGID) ? Integer.parseInt(confGID) : -1;
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(TelnetCommands.whoQCmd(iConfID));
		
		String sResp = sendConferenceCommands(cmds).get(0);

		Collection<IParticipant> ret = null;
		
		List<TelnetResponses.ParticipantInfo> participants = TelnetResponses.whoQuery(sResp, m_bUnicode);
		if ( null != participants ) {
			ret = new ArrayList<>( participants.size() );
			String sServerAddress = m_CommandHandler.getServerAddress();
			
			for (TelnetResponses.ParticipantInfo participant: participants) {
				// Only participants that CSUtils classifies as local media clients are returned,
				// and each carries the command connection's server address.
				if (CSUtils.isLocalMediaClient(participant.type)) {
					Participant participantObj = new Participant();
					
					participantObj.setName(participant.name);
					participantObj.setIP(participant.ip);
					participantObj.setCUID(participant.cuid);
					participantObj.setCallingAddress(participant.callingAddress);
					participantObj.setConferenceID( Integer.parseInt(participant.confID) );
					participantObj.setServerAddress(sServerAddress);

					ret.add(participantObj);
				}
			}
			
			return ret;
		}
		
		throw new ConferenceException("Invalid response on " + cmds.get(0) + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	public IParticipant getParticipantInfo(String sConfID, String sCUID) throws ConferenceException {
		// Searches the same who list but without the local-media filter, returning the first entry
		// whose CUID equals sCUID.
		int iConfID = null != sConfID ? Integer.parseInt(sConfID) : -1;
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(TelnetCommands.whoQCmd(iConfID));
		
		String sResp = sendConferenceCommands(cmds).get(0);
		
		List<TelnetResponses.ParticipantInfo> participants = TelnetResponses.whoQuery(sResp, m_bUnicode);
		if (null != participants)
		{
			String sServerAddress = m_CommandHandler.getServerAddress();
			
			for (TelnetResponses.ParticipantInfo participant: participants) {
				if (participant.cuid.equals(sCUID))
				{
					Participant participantObj = new Participant();
					
					participantObj.setName(participant.name);
					participantObj.setIP(participant.ip);
					participantObj.setCUID(participant.cuid);
					participantObj.setCallingAddress(participant.callingAddress);
					participantObj.setConferenceID( Integer.parseInt(participant.confID) );
					participantObj.setServerAddress(sServerAddress);
					
					return (IParticipant)participantObj;
				}
			}
			
			// A parsed list without the CUID means the participant is absent, which differs from
			// an unparseable response.
			throw new ParticipantNotFoundException("No partcipant with specified CUID: " + sCUID);
		}
		
		throw new ConferenceException("Invalid response on " + cmds.get(0) + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}

	public void muteParticipant(String confGID, IParticipant participant) throws ConferenceException {
		// The participant is identified by CUID or, failing that, by IP; with neither nothing is
		// sent.
		String s = participant.getCUID();
		if (null == s)
			s = participant.getIP();
	
		if (null != s) {
			ArrayList<String> cmds = new ArrayList<>(1);
			cmds.add(TelnetCommands.muteCmd(Integer.parseInt(confGID), s, true));
			
			sendConferenceCommands(cmds);
		}
		else
			throw new ConferenceException("Neither call GUID nor participant IP is specified");
	}
	
	public void muteAllParticipants(String sConfGID) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#muteAllParticipants is not implemented in " + this.getClass().getName());
	}
	
	public void unmuteParticipant(String confGID, IParticipant participant) throws ConferenceException {
		// Uses the same CUID-then-IP lookup as muteParticipant, with the mute flag false.
		String s = participant.getCUID();
		if (null == s)
			s = participant.getIP();
	
		if (null != s) {
			ArrayList<String> cmds = new ArrayList<>(1);
			cmds.add(TelnetCommands.muteCmd(Integer.parseInt(confGID), s, false));
			
			sendConferenceCommands(cmds);
		}
		else
			throw new ConferenceException("Neither call GUID nor participant IP is specified");
	}
	
	public void unmuteAllParticipants(String sConfGID) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#unmuteAllParticipants is not implemented in " + this.getClass().getName());
	}

    public void lockConference(String confID) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		// The ID must be a decimal string; Integer.parseInt throws NumberFormatException
		// otherwise.
		cmds.add(TelnetCommands.confLockCmd(Integer.parseInt(confID), true));
    	sendConferenceCommands(cmds);
	}
	
    public void unlockConference(String confID) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(TelnetCommands.confLockCmd(Integer.parseInt(confID), false));
    	sendConferenceCommands(cmds);
	}
	
	public void setWaitingRoomState(String sConfID, boolean bIsWaiting) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setWaitingRoomState is not implemented in " + this.getClass().getName());
	}
	
	public void blockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#blockParticipantVideo is not implemented in " + this.getClass().getName());
	}
	
	public void unblockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#unblockParticipantVideo is not implemented in " + this.getClass().getName());
	}

    public String getConferenceID(String sDialNumber, char[] confPwd) throws ConferenceException {
		Map<Integer, Collection<IAlias>> map;
		
		try {
			// Server-control errors from the alias lookup are rewrapped so callers see only
			// conference exceptions.
			map = getAliasMap();
		}
		catch (ServerControlException e) {
			throw new ConferenceException(e.getMessage(), e);
		}
		
		Alias alias = new Alias(IAlias.Type.E164, sDialNumber);
		Integer iConfID = null;
		
		// Returns the first conference whose registered aliases contain an E164 alias equal to the
		// dial number; server-wide aliases sit under key -1, so a server-wide match yields "-1",
		// and HashMap order decides between duplicates.
		for (Map.Entry<Integer, Collection<IAlias>> entry: map.entrySet()) {
			if (entry.getValue().contains(alias)) {
				iConfID = entry.getKey();
				break;
			}
		}
		
		if (null != iConfID)
			return String.valueOf(iConfID);
		
		throw new ConferenceNotFoundException("There is no CS conference with specified dial number: " + sDialNumber);
	}

	public String takeConferenceControl(String sConfGID, char[] moderatorPwd) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#takeConferenceControl is not implemented in " + this.getClass().getName());
	}
	
	public void releaseConferenceControl(String confGID, String controlID) throws ConferenceException  {
		throw new ConferenceException("IConferenceControl#releaseConferenceControl is not implemented in " + this.getClass().getName());
	}

    public Collection<IConference> listConferences() throws ConferenceException {
		String sCmd = TelnetCommands.confListQCmd();
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(sCmd);
		String sResp = sendConferenceCommands(cmds).get(0);
	    
	    List<TelnetResponses.ConfInfo> resp = TelnetResponses.confQuery(sResp);
	    if (null != resp) {
	    	List<IConference> ret = new ArrayList<>();
	    	
	    	// Each listed conference becomes a ConferenceInfo with its ID, name, and the flags and
	    	// capabilities decoded from its attribute letters.
	    	for (TelnetResponses.ConfInfo confInfo: resp) {
	    		ConferenceInfo conference = new ConferenceInfo();
	    		conference.setConferenceID( Integer.parseInt(confInfo.id) );
	    		conference.setName(confInfo.name);

	    		parseConfAttributes(confInfo.attributes, conference);
	    		ret.add(conference);
	    	}
	    	
   			return (Collection<IConference>)ret;
	    }
	    
	    throw new ConferenceException("Invalid response on " + sCmd + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	 @Override
	public void activateGatewayMode(int iConfID, String sDestAddress, String sConfPassword, String sProtocol, String sAudioCodec, String sVideoCodec, String []contentCodecs, String sCallRate, 
	 		String sLocalNICForMedia, String sLocalNICForMgmt, String sClientType, boolean bCascade, boolean bXML, String sMagicPortRate, String sOrgAlias)
	 				throws ConferenceException {
		 ArrayList<String> cmds = new ArrayList<>(1);
		 // Codec names are normalised through CSUtils before being embedded, and m_bSendClientName
		 // decides whether the client name is sent.
		 cmds.add(TelnetCommands.callGatewayCmd(iConfID, sDestAddress, sConfPassword, sProtocol, CSUtils.normalizeAudioCodec(sAudioCodec), CSUtils.normalizeVideoCodec(sVideoCodec), 
				 CSUtils.normalizeVideoCodecList(contentCodecs), sCallRate, sLocalNICForMedia, sLocalNICForMgmt, bCascade, bXML, sClientType, m_bSendClientName, sMagicPortRate, sOrgAlias));
		 sendConferenceCommands(cmds);
	 }
	 
	 @Override
	public void deactivateGatewayMode(int iConfID) throws ConferenceException {
		 ArrayList<String> cmds = new ArrayList<>(1);
		 cmds.add(TelnetCommands.callGatewayOffCmd(iConfID));
		 sendConferenceCommands(cmds);
	 }
	 
	 @Override
	public Map<String, String> getCustomData(int iConfID) throws ConferenceException {
		 ArrayList<String> cmds = new ArrayList<>(1);
		 // Asks for the conference's custom data with a null key and returns whatever
		 // confCustomQuery parses from the reply.
		 cmds.add(TelnetCommands.confCustomQCmd(iConfID, null));
		 List<String> resp = sendConferenceCommands(cmds);
		 
		 Map<String, String> ret = TelnetResponses.confCustomQuery(resp.get(0));
		 return ret;
	 }
	 
	 @Override
	public int getParticipantCount(int iConfID, boolean bIncludeStreaming) throws ConferenceException {
		String sCmd = TelnetCommands.whoQCmd(iConfID);
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(sCmd);
		String sResp = sendConferenceCommands(cmds).get(0);
		 
		// Names are not needed for counting, so the list is parsed without the unicode option.
		List<TelnetResponses.ParticipantInfo> participants = TelnetResponses.whoQuery(sResp, false);
		if ( null != participants ) {
			int iCount = 0;
			
			for (TelnetResponses.ParticipantInfo participant: participants) {
				// Local media clients always count; streaming clients count only when
				// bIncludeStreaming is set.
				if (CSUtils.isLocalMediaClient(participant.type) || (bIncludeStreaming && CSUtils.isStreamingClient(participant.type)))
					++iCount;
			}
			
			return iCount;
		}
			
		throw new ConferenceException("Invalid response on " + sCmd + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	@Override
	public String getSDPFormatParameters(String sCUID) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
	    cmds.add(TelnetCommands.sdpFormatParametersCmd(sCUID));
	     
	    // The raw server response is returned unparsed.
	    return sendConferenceCommands(cmds).get(0);
	}
	
	@Override
	public void requestKeyframe(int iConfID, boolean bContentVideo, String sCUID) throws ConferenceException {
		 ArrayList<String> cmds = new ArrayList<>(1);
	     cmds.add(TelnetCommands.requestKeyframeCmd(iConfID, bContentVideo, sCUID));
	     sendConferenceCommands(cmds);
	}
	
	@Override
	public void sendClientMessage(int iConfID, final String... messages) throws ConferenceException {
	    ArrayList<String> cmds = new ArrayList<>( messages.length );
	    // Each message becomes its own herald command, and all of them are sent in one batch.
	    for (String message: messages)
	    	cmds.add( TelnetCommands.heraldCmd(iConfID, message) );
	    
	    sendConferenceCommands(cmds);
	}
	
	@Override
	public void sendClientMessage(String sCUID, final String... messages) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>( messages.length );
	    for (String message: messages)
	    	cmds.add( TelnetCommands.heraldCmd(sCUID, message) );
	    
	    sendConferenceCommands(cmds);
	}
	
	@Override
	public void setClientCodecs(int iConfID, String sCUID, String sAudioCodec, String sContentCodec, String sVideoCodec) throws ConferenceException {
	    LinkedList<String> cmds = new LinkedList<>();	    
	    // Three preference commands go out in order audio, content, video; only the last one
	    // passes true as its final flag.
	    cmds.add(TelnetCommands.prefAudCodecsCmd(iConfID, CSUtils.normalizeAudioCodec(sAudioCodec), sCUID, false));
	    cmds.add(TelnetCommands.prefContentCodecsCmd(iConfID, CSUtils.normalizeVideoCodec(sContentCodec), sCUID, false));
	    cmds.add(TelnetCommands.prefVidCodecsCmd(iConfID, CSUtils.normalizeVideoCodec(sVideoCodec), sCUID, true));
	    
	    sendConferenceCommands(cmds);
	}
	
	@Override
	public void startStreaming(int iConfID, IStreamMedia streaming, String sNIC) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		// All codec names are normalised through CSUtils, and the data codec is normalised as a
		// video codec.
		cmds.add(TelnetCommands.forwardRtpCmd( 
                                iConfID,
                                streaming.getAddress(),
                                sNIC,
                                streaming.getMulticastTTL(),
                                streaming.getAudioPort(),
                                CSUtils.normalizeAudioCodec(streaming.getAudioCodec()),
                                streaming.getVideoPort(),
                                CSUtils.normalizeVideoCodec(streaming.getVideoCodec()),
                                streaming.getDataPort(),
                                CSUtils.normalizeVideoCodec(streaming.getDataCodec())));
		
		sendConferenceCommands(cmds);
	}
	
	@Override
	public void stopStreaming(int iConfID, IStreamMedia streaming, String sNIC) throws ConferenceException {
	    ArrayList<String> cmds = new ArrayList<>(1);
	    cmds.add(TelnetCommands.forwardRtpOffCmd(iConfID, streaming.getAddress(), sNIC));
	    
	    sendConferenceCommands(cmds);
	}
	
	///
	// Implements IChatControl
	///
	
	@Override
	public void sendChatMessage(int iConfID, String sSrcCUID, String sDstCUID, String sChatMsg) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		// The current unit separator is passed to the chat command builder as a char.
		cmds.add(TelnetCommands.sendChatMsgCmd(iConfID, sSrcCUID, sDstCUID, sChatMsg, (char)m_UnitSeparator)); 
		sendConferenceCommands(cmds);
	}
	
	@Override
	public void setMuteState(int iConfID, String sCUID, boolean bLocalMute) throws ConferenceException {
		ArrayList<String> cmds = new ArrayList<>(1);
		cmds.add(TelnetCommands.setMuteStateCmd(iConfID, sCUID, bLocalMute));
		sendConferenceCommands(cmds);
	}
	
	//////////////////////////////////////
	//        IEventSource              //
	//////////////////////////////////////
	
	@Override
	public void removeAllEventListeners() {
		// Catch-up entries are cleared too, so late query replies are no longer routed to removed
		// listeners.
		m_CatchUpEventListeners.clear();
		super.removeAllEventListeners();
	}
	
	@Override
	public <T> void removeEventListener(EventListener<T> listener) {
		// The same hashCode key used when the listener was added removes its catch-up entry.
		m_CatchUpEventListeners.remove(listener.hashCode());
		super.removeEventListener(listener);
	}
	
	//////////////////////////////////////
	//          AbstractEventSource     //
	//////////////////////////////////////
	
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
		// CS notifications, server-control notifications and raw TelnetEvents are the notification
		// types this source offers.
		if (CSEventNotification.class.isAssignableFrom(notificationType))
			return true;
		
		if (ServerControlNotification.class.isAssignableFrom(notificationType))
			return true;

		return
			notificationType.equals(com.calmelio.ctm.cs.telnet.TelnetEvent.class);
	}
	
	protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationType) {
		// Listener types that ServerConnectedNotification can be assigned to (the type itself or a
		// supertype) take this branch and get a replayed connected notification if the server is
		// already connected.
		if (notificationType.isAssignableFrom(ServerConnectedNotification.class)) {
			if (m_bConnectedNotificationSent) {
				dispatchNotification(new ServerConnectedNotification(m_iServerID, new NetAddress(m_EventHandler.getServerAddress(), m_EventHandler.getServerPort()), IServer.Type.CS, this, true), listener);
			}
		}
		else {
			// Picks an event category mask; specific notification types are tested before the
			// generic CSEventNotification, because that type matches all of them.
			int mask = 0;
			boolean bCatchUp = true;
			
			// in case of a new listener for conference or client status we need "catch-up" with all currently existing clients first
			// i.e. we have to send to the listener the list of all currently existing conferences and their clients
			if (CSConferenceEventNotification.class.isAssignableFrom(notificationType)) {
				mask = 4;
			}
			else if ( CSClientEventNotification.class.isAssignableFrom(notificationType) ) {
				mask = 8;
			}
			else if ( CSCalloutStatusChangedNotification.class.isAssignableFrom(notificationType) ) {
				mask = 1024;
			}
			else if ( CSChatMessageReceivedNotification.class.isAssignableFrom(notificationType) ) {
				mask = 8192;
				bCatchUp = false;
			}
			else if( CSEventNotification.class.isAssignableFrom(notificationType) ) {
				// conference, client and callout status categories together
				mask = 1036;
				bCatchUp = false;
			}
			else if (notificationType.equals(TelnetEvent.class)) {
				mask = -1; //any event category - no notifications are filtered out
			}
			
			// A zero mask, e.g. for a ServerDisconnectedNotification listener, subscribes nothing
			// on the event connection.
			if (0 != mask) {
				try {
					if (bCatchUp) {
						// The listener's hashCode becomes the query ID, so the catch-up replies
						// for this subscription are routed only to this listener in
						// onEventReceived.
						int id = listener.hashCode();
						m_CatchUpEventListeners.put(id, listener);
						m_EventHandler.addEventCategory(mask, id);
					}
					else {
						m_EventHandler.addEventCategory(mask);
					}
				}
				catch (TelnetException e) {
					Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING,
						"Could not add event category " + mask + " on event connection to " + m_EventHandler.getServerAddress() + ":" + m_EventHandler.getServerPort(), e);
				}
			}
		}
	}

	//////////////////////////////////////
	//   ITelnetEventHandler.Consumer   //
	//////////////////////////////////////
	
    public void onEventHandlerConnected() {
		// Clearing the flag first makes getConnectionStatus switch to the event connection's
		// status before listeners react to the notification.
		m_bConnecting = false;
		dispatchNotification( new ServerConnectedNotification(m_iServerID, new NetAddress(m_EventHandler.getServerAddress(), m_EventHandler.getServerPort()), IServer.Type.CS, this, false) );
		m_bConnectedNotificationSent = true;
	}
	
    public void onEventHandlerDisconnected(Throwable error) {
		dispatchNotification( new ServerDisconnectedNotification(m_iServerID, new NetAddress(m_EventHandler.getServerAddress(), m_EventHandler.getServerPort()), IServer.Type.CS, error));
		// Reset so a listener added while disconnected gets no replayed connected notification.
		m_bConnectedNotificationSent = false;
	}

	public void onEventReceived(TelnetEvent event) {
		CSEventNotification notification;
		
		// map the CS event ID to its notification type
		switch( event.getID() )
		{
			case 3001:
				notification = new CSConferenceCreatedNotification(m_iServerID, event);
				break;
			case 3002:
				notification = new CSConferenceTerminatedNotification(m_iServerID, event);
				break;
			case 3003:
				notification = new CSConferenceCascadedNotification(m_iServerID, event);
				break;
			case 3004:
				notification = new CSConferenceCascadeRemovedNotification(m_iServerID, event);
				break;
			case 4001:
				notification = new CSClientJoinedNotification(m_iServerID, event);
				break;
			case 4002:
				notification = new CSClientLeftNotification(m_iServerID, event);
				break;
			case 4003:
				notification = new CSClientMediaEnabledNotification(m_iServerID, event);
				break;
			case 4004:
				notification = new CSClientMediaDisabledNotification(m_iServerID, event);
				break;
			case 4005:
				notification = new CSClientMediaCapabilitiesNotification(m_iServerID, event);
				break;
			case 4006:
				notification = new CSCascadeReadyToListenNotification(m_iServerID, event);
				break;
			case 4007:
				notification = new CSStreamStartedNotification(m_iServerID, event);
				break;
		    case 4008:
                notification = new CSClientMuteStateChangedNotification(m_iServerID, event);
                break;
			case 11004:
				notification = new CSCalloutStatusChangedNotification(m_iServerID, event);
				break;
			case 140001:
				notification = new CSChatMessageReceivedNotification(m_iServerID, event);
				break;
			default:
				notification = new CSEventNotification(m_iServerID, event);
		}
		
		int iQueryID = notification.getQueryID();
		
		// A zero query ID marks a live event for all listeners; any other ID is a catch-up reply
		// sent only to the matching listener, and it is dropped if that listener was removed.
		if (0 == iQueryID) {
			dispatchNotification(notification);
		}
		else {
			EventListener<?> listener = m_CatchUpEventListeners.get(iQueryID);
			if (null != listener) {
				dispatchNotification(notification, listener);
			}
		}
	}

	/**
	 * Connection failures become ConferenceServerNotAvailableException, a "bad conference id"
	 * error becomes ConferenceNotFoundException, a client-limit error becomes
	 * ConferenceCapacityException, and everything else becomes a plain ConferenceException.
	 */
	protected List<String> sendConferenceCommands(List<String> commands) throws ConferenceException {
		try {
			return sendCommands(commands);
		}
		catch (ConnectionException e) {
			throw new ConferenceServerNotAvailableException(e.getMessage(), e);
		}
		catch (CommandFailureException e) {
			String sError = e.getReturnValue();
			
			if (null != sError) {
				// in case conference ID is not found
				if (sError.indexOf("ERROR 65: bad conference id") >= 0)
					throw new ConferenceNotFoundException(e.getMessage(), e);
				
				if (ERROR_MAX_CLIENTS_EXCEEDED.matcher(sError).find())
					throw new ConferenceCapacityException(e.getMessage(), e);
			}
			
			throw new ConferenceException(e.getMessage(), e);
		}
		catch (ServerControlException e) {
			throw new ConferenceException(e.getMessage(), e);
		}
	}
	
	/**
	 * A null capability set gives an empty list; missing video or audio capabilities switch those
	 * media off, and content codecs with people-and-content are set only when H.239 is a listed
	 * protocol.
	 */
	private List<String> buildConfCapabilityCmds(int iConfID, ICapabilities caps) {
		LinkedList<String> cmds = new LinkedList<>();
		
		if (null != caps) {
			if ( caps.hasCapability("protocol", "H.323") )
				cmds.add(TelnetCommands.h323Cmd(iConfID, true));
			
			if ( caps.hasCapability("protocol", "SIP") )
				cmds.add(TelnetCommands.sipCmd(iConfID, true));
			
			if ( !caps.hasCapability("video") )
				cmds.add(TelnetCommands.videoCmd(iConfID, false));
			
			ICapability cap = caps.getCapability("videocodec");
			if (null != cap) {
				cmds.add( TelnetCommands.prefVidCodecsCmd( iConfID, normalizeVideoCodecs(cap.getValues()) ) );
			}
			
			if ( !caps.hasCapability("audio") )
				cmds.add(TelnetCommands.audioCmd(iConfID, false));
			
			cap = caps.getCapability("audiocodec");
			if (null != cap) {
				// m_bEnforceClientCodecs applies only to the audio codec preference.
				cmds.add(TelnetCommands.prefAudCodecsCmd(iConfID, normalizeAudioCodecs(cap.getValues()), m_bEnforceClientCodecs));
			}
			
			if ( caps.hasCapability("protocol", "H.239") ) {
				cap = caps.getCapability("contentcodec");
				if (null != cap) {
					cmds.add(TelnetCommands.prefContentCodecsCmd( iConfID, normalizeVideoCodecs(cap.getValues()) ));
				}
	
				cmds.add(TelnetCommands.peopleAndContentCmd(iConfID, true));
			}
			
			if ( caps.hasCapability("dtmf") )
				cmds.add(TelnetCommands.dtmfCmd(iConfID, true));
		}
		
		return cmds;
	}
	
	private List<String> buildPreConfigCommands(int iConfID, IConferenceInfo config) {
		// Pre-config commands come from "additional conference commands" and are sent before the
		// rates; post-config commands come from "postconfig conference commands" and follow the
		// conf-on command.
		List<String> extraCmds = loadExtraCommands("additional conference commands");
		if (null != extraCmds) 
			return normalizeExtraCmds(iConfID, extraCmds, config);
		
		return null;
	}
	
	private List<String> buildPostConfigCommands(int iConfID, IConferenceInfo config) {
		List<String> extraCmds = loadExtraCommands("postconfig conference commands");
		if (null != extraCmds) 
			return normalizeExtraCmds(iConfID, extraCmds, config);

		return null;
	}
	
	private String findAlias(ICSConfig config, IAlias.Type type) {
		// Returns the first alias of the requested type, or null when the list is null or has none
		// of that type.
		Collection<IAlias> aliases = config.getAliasList();
		
		if (null != aliases) {
			for (IAlias alias: aliases) {
				if (alias.getAliasType().equals(type))
					return alias.getValue();
			}
		}

		return null;
	}
	
	private List<String> loadExtraCommands(String sSection) {
		// Reads keys cmd1, cmd2 and so on until the first missing key, so cmd1, cmd2, cmd4 yields
		// only two commands; null means no settings or no commands.
		List<String> cmds = null;
		
		if (null != m_Settings) {
			int i = 0;
			String sCmd;
			for(;;) {
				sCmd = m_Settings.getProperty( sSection, "cmd" + String.valueOf(++i), null );
				if (null == sCmd)
					break;
				
				if (null == cmds)
					cmds = new ArrayList<>();
				cmds.add(sCmd);
			}
		}
		
		return cmds;
	}
	
	private Map<Integer, Collection<IAlias>> getAliasMap() throws ServerControlException {
		// The status query with true includes per-conference alias listings, which are parsed
		// below into conference ID to alias lists.
		String sCmd = TelnetCommands.gkepStatusQCmd(true);
		String sResp = sendCommand(sCmd);
		
			final String STR_SERVERWIDE = "Server wide";
			final String STR_CONFERENCE_START = "Conference";
			final int iConfStartLenght = STR_CONFERENCE_START.length();
			final String STR_CONFERENCE_END = "...";
			final int iConfEndLength = STR_CONFERENCE_END.length();
			final String STR_H323ID = "H323ID";
			final int iH323Length =  STR_H323ID.length();
			final String STR_E164 = "E164";
			final int iE164Length =  STR_E164.length();
			final String STR_NOTREGISTERED = "(NotRegistered)";
			
			HashMap<Integer, Collection<IAlias>> map = new HashMap<>();
			
		    // Parsing starts at the "Server wide aliases:" heading, so its first line selects the
		    // -1 list; a response without it is invalid.
		    int ind = sResp.indexOf("Server wide aliases:");
		    Collection<IAlias> list = null;
		    if (ind >= 0) {
		    	try {
		    		StringTokenizer st = new StringTokenizer(sResp.substring( ind ), "\r\n");
		    		
			    	while (st.hasMoreTokens()) {
			    		String sToken = st.nextToken().trim();
			    		if (0 == sToken.length())
			    			continue;
			    		
			    		if (sToken.startsWith(STR_SERVERWIDE)) {
			    			// servers wide aliases are tied to conference with ID -1
				    		Integer key = -1;
				    		list = map.get(key);
				    		
				    		if (null == list) {
				    			list = new ArrayList<>();
				    			map.put(key, list);
				    		}
			    		}
			    		else if (sToken.startsWith(STR_CONFERENCE_START) && sToken.endsWith(STR_CONFERENCE_END)) {
				    		// A header such as "Conference 12 ..." yields key 12 from the trimmed
				    		// text between "Conference" and "..."; a non-numeric key makes the
				    		// whole response invalid.
				    		Integer key = Integer.valueOf( sToken.substring( iConfStartLenght, sToken.length() - iConfEndLength ).trim() );
				    		list = map.get(key);
				    		
				    		if (null == list) {
				    			list = new ArrayList<>();
				    			map.put(key, list);
				    		}
			    		}
			    		else {
			    			/*** alias section ***/
			    			
			    			if (null != list) {
					    		// aliases that are not registered are skipped
					    		if (!sToken.endsWith(STR_NOTREGISTERED)) { 
				    				// An alias line such as "H323ID room1" gives an H323ID alias
				    				// "room1"; lines before any header, lines of other types and
				    				// lines ending in "(NotRegistered)" are skipped.
				    				if (sToken.startsWith(STR_H323ID)) {
	  					    			list.add(new Alias(IAlias.Type.H323ID, sToken.substring( iH323Length ).trim()));
					    			}
					    			else if (sToken.startsWith(STR_E164)) {
					    				list.add(new Alias(IAlias.Type.E164, sToken.substring( iE164Length ).trim()));
					    			}
					    		}
			    			}
			    		}
			    	}
			    	
			    	return map;
			    }
			    catch (NumberFormatException ex) {}
		    }
	    
	    throw new ServerControlException("Invalid response on " + sCmd + " command from " + m_CommandHandler.getServerAddress() + ":" + m_CommandHandler.getServerPort() + ": " + sResp);
	}
	
	private void parseConfAttributes(String sAttributes, ConferenceInfo confInfo) {
		// An existing Capabilities object is changed in place; any other ICapabilities
		// implementation is copied and the copy is set afterwards; with none, a new set is stored
		// only if it ends up non-empty.
		ICapabilities existing = confInfo.getCapabilities(); 
		Capabilities caps;
		
		if (null == existing)
			caps = new Capabilities();
		else if (existing instanceof Capabilities)
			caps = (Capabilities)existing;
		else {
			caps = new Capabilities(existing);
			existing = null;
		}
		
		int count = sAttributes.length();
		char c;
		
		// Each attribute letter sets one flag or capability and unknown characters are ignored,
		// e.g. "AVHI" gives audio, video, protocol H.323 and locked.
		for (int i = 0; i < count; ++i) {
			c = sAttributes.charAt(i);
			
			if (c == 'A')
				caps.addCapability("audio");
			else if (c == 'H')
				caps.addCapability("protocol", "H.323");
			else if (c == 'I')
				confInfo.setLocked(true);
			else if (c == 'N')
				caps.addCapability("continuouspresence");
			else if (c == 'P')
				confInfo.setPrivate(true);
			else if (c == 'V')
				caps.addCapability("video");
			else if (c == 'W')
				caps.addCapability("protocol", "T.120");
			else if (c == '$')
				caps.addCapability("protocol", "SIP");
			else if (c == '&')
				caps.addCapability("protocol", "H.239");
		}
		
		if ( null == existing && !caps.isEmpty() )
			confInfo.setCapabilities(caps);
	}
	
	private ServerControlException connectionError(Throwable e) {
		// An existing server-control error is returned unchanged; any other error, or none, is
		// wrapped in a ConnectionException naming the server address.
		if (null != e) {
			if (e instanceof ServerControlException)
				return (ServerControlException)e;
			
			return new com.calmelio.ctm.servers.errors.ConnectionException("Connection to CS at " + m_CommandHandler.getServerAddress() + " has not been established (or has been lost)", e);
		}
		
		return new com.calmelio.ctm.servers.errors.ConnectionException("Connection to CS at " + m_CommandHandler.getServerAddress() + " has not been established (or has been lost)");
	}
	
	private List<String> normalizeAudioCodecs(Collection<?> codecs) {
		if (null != codecs) {
			ArrayList<String> res = new ArrayList<>( codecs.size() ); 
			  
			for (Iterator<?> it = codecs.iterator(); it.hasNext(); ) {
				// Each element is cast to String, so the collection may hold only strings; a null
				// collection gives an empty list.
				res.add(CSUtils.normalizeAudioCodec((String)it.next()));
			}
			
			return res;
		}
		
		return new ArrayList<>(0);
	}

	private List<String> normalizeVideoCodecs(Collection<?> codecs) {
		if (null != codecs) {
			ArrayList<String> res = new ArrayList<>( codecs.size() ); 
			  
			for (Iterator<?> it = codecs.iterator(); it.hasNext(); ) {
				res.add(CSUtils.normalizeVideoCodec((String)it.next()));
			}
			
			return res;
		}
		
		return new ArrayList<>(0);
	}

	private List<String> normalizeExtraCmds(int iConfID, List<String> cmds, IConferenceInfo config) {
		if (null != cmds) {
			// For streaming-only conferences the exact command "content-switching-mode -c sender"
			// is dropped; all others get the conference ID inserted.
			boolean bForStreaming = config.isStreamingOnly();
			ArrayList<String> ret = new ArrayList<>( cmds.size() );
			Iterator<String> it = cmds.iterator();
			String cmd;
			
			while (it.hasNext()) {
				cmd = it.next();
				// streaming-only conferences skip the sender content switching mode command
				if (bForStreaming && cmd.equals("content-switching-mode -c sender"))
					continue;
				
				ret.add(normalizeExtraCmd(iConfID, cmd));
			}
			
			return ret;
		}
		
		return new ArrayList<>(0);
	}

	private String normalizeExtraCmd(int iConfID, String cmd) {
		// Inserts the conference ID after the first " -c", e.g. ID 7 turns "video-mode -c -x on"
		// into "video-mode -c 7 -x on"; a command starting with " -c" or lacking it is returned
		// unchanged.
		int ind = cmd.indexOf(" -c");
		if (ind > 0) {
			ind += 3;
			StringBuilder sb = new StringBuilder(cmd.substring(0, ind));
			sb.append(" ").append(iConfID);
			if (ind < cmd.length()) {
				sb.append( cmd.substring(ind) );
			}
			
			return sb.toString();
		}
		
		return cmd;
	}
	
	private String normalizeResponseMethod(String sCommand) {
		StringBuilder sb = new StringBuilder();
		
		// Turns a dashed command into a TelnetResponses method name, e.g. "h323-ports" gives
		// "h323Ports" plus "Query", that is "h323PortsQuery".
		int ind = sCommand.indexOf('-');
		
		if (ind > 0) {
			int length = sCommand.length(); 
			int start = 0;
						
			do {
				// cut the string word
				sb.append(sCommand.substring(start, ind));
				// A trailing dash ends the name at once, e.g. "abc-" gives "abcQuery".
				if (++ind >= length) {
					// outside the string limits - end of roll
					sb.append("Query");
					return sb.toString();
				}
				
				// upper case the following character
				sb.append( Character.toUpperCase(sCommand.charAt(ind)) );
				start = ind + 1;
			} while ( (ind = sCommand.indexOf('-', ind)) >= 0 );
			
			if (start < length)
				sb.append(sCommand.substring(start));
		}
		else
			sb.append(sCommand);
		
		sb.append("Query");
					
		return sb.toString();
	}

}
