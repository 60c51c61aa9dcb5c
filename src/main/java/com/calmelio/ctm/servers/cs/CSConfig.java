/*
 * Holds a mutable cascade-server configuration: gatekeeper, H.323 port range, extra commands,
 * aliases, the NIC string used for gatekeeper registration and the XMPP server. The copy
 * constructor reads any ICSConfig and builds new command and alias collections, while gatekeeper
 * and XMPP server references are shared. The port array is cloned on every set and get, but the
 * command and alias collections are returned as stored, so callers see and can change live state.
 * For these collections, null means nothing was set.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.Alias;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.servers.gk.IGatekeeper;
import com.calmelio.ctm.servers.xmpp.IXMPPServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CSConfig implements ICSConfig {
	private IGatekeeper m_Gatekeeper;
	private int[] m_H323PortsRange;
	private LinkedList<String> m_ExtraCommands;
	private Collection<IAlias> m_Aliases;
	private String m_sGKRegNIC;
	private IXMPPServer m_XMPPServer;
	
	public CSConfig() {
	}    
	
	/**
	 * A null command or alias collection in the source stays null here rather than becoming empty.
	 */
	public CSConfig (ICSConfig config) {
		m_Gatekeeper = config.getGatekeeper();
		m_H323PortsRange = config.getH323PortsRange();
		m_sGKRegNIC = config.getGKRegNIC();
		
		Collection<String> cmds = config.getExtraCommands();
		if(null != cmds) {
			m_ExtraCommands = new LinkedList<String>(cmds);
		}

		Collection<IAlias> aliases = config.getAliasList();
		if(null != aliases) {
			m_Aliases = new ArrayList<IAlias>(aliases);
		}

		m_XMPPServer = config.getXMPPServer();
	}
	
	public void setGatekeeper (IGatekeeper gatekeeper) {
		m_Gatekeeper = gatekeeper;
	}
	
	public void setH323PortsRange(int[] ports) {
		m_H323PortsRange = (null != ports ? ports.clone() : null);
	}
    
	/**
	 * The list is created on the first call, and commands keep their insertion order.
	 */
	public void addExtraCommand(String cmd) {
		if (null == m_ExtraCommands) {
			m_ExtraCommands = new LinkedList<String>();
		}

		m_ExtraCommands.addLast(cmd);
	}
    
	/**
	 * Removes the first alias of the given type and then adds the new one, so each call replaces
	 * one entry per type. A null sAlias only clears that type, and if no aliases remain the field
	 * goes back to null, so getAliasList returns null rather than an empty collection.
	 */
	public void setAlias (IAlias.Type type, String sAlias) {
		if(null != m_Aliases) {
			for (Iterator<IAlias> it = m_Aliases.iterator();it.hasNext();) {
				if(it.next().getAliasType().equals(type)) {
					it.remove();
					break;
				}
			}
			
			if(null!= sAlias) {
				m_Aliases.add(new Alias(type,sAlias));
			} else if(m_Aliases.isEmpty()) {
				m_Aliases = null;
			}
		} else if(null != sAlias) {
			// usually one gets set
			m_Aliases = new ArrayList<IAlias>(1);
			m_Aliases.add(new Alias(type,sAlias));
		}
	}

	public void setGKRegNIC(String sIP) {
		m_sGKRegNIC = sIP;
	}
	
	public void setXMPPServer(IXMPPServer server) {
		m_XMPPServer = server;
	}
	
	// ICSConfig:
	
	public IGatekeeper getGatekeeper () {
		return m_Gatekeeper;
	}
	
	/**
	 * Returns a copy, so changing the returned array never alters the stored range.
	 */
	public int[] getH323PortsRange() {
		return (null != m_H323PortsRange ? m_H323PortsRange.clone() : null);
	}
    
	public Collection<String> getExtraCommands() {
		return m_ExtraCommands;
	}
    
	public Collection<IAlias> getAliasList() {
		return m_Aliases;
	}
	
	public String getGKRegNIC() {
	    return m_sGKRegNIC;
	}
	
	public IXMPPServer getXMPPServer(){
		return m_XMPPServer;
	}
}
