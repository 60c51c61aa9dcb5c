/*
 * Pool notification that a server changed, holding the server itself. getServerID and
 * getServerType read from it on each call, so the server must be non-null.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.servers.IServer;

public class ServerUpdatedNotification extends ServerPoolNotification {
  
  private IServer server;
  
  public ServerUpdatedNotification(IServer server){
    this.server = server;
  }
  
  public int getServerID() {
    return this.server.getID();
  }

  public IServer.Type getServerType() {
    return this.server.getServerType();
  }
  
  public IServer getServerInfo() {
    return this.server;
  }
}
