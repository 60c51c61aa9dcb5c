/*
 * Base for notifications about a server's control connection, storing the ID, address and type
 * given at construction. Subclasses add event-specific data.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;

public abstract class ServerControlNotification {

    /**
     * Protected so subclasses can read them; nothing in this class changes them after
     * construction.
     */
    protected int m_iServerID;
    protected NetAddress m_Address;
    protected IServer.Type m_Type;

    public ServerControlNotification(int iServerID, NetAddress address, IServer.Type type) {
        super();
        m_iServerID = iServerID;
        m_Address = address;
        m_Type = type;
    }

    public NetAddress getServerAddress() {
        return m_Address;
    }

    public int getServerID() {

        return m_iServerID;
    }

    public IServer.Type getServerType() {
        return m_Type;
    }
}
