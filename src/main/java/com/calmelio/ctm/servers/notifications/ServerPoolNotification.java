/*
 * Common base for server-pool notifications, requiring each to expose the server's ID and type.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.servers.IServer;

public abstract class ServerPoolNotification {
  
  public abstract int          getServerID();
  public abstract IServer.Type getServerType();
  
}
