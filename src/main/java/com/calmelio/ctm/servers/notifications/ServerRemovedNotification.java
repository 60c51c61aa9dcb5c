/*
 * Pool notification that a server was removed. It copies the ID and type at construction instead
 * of holding a server object, so neither depends on one.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.servers.IServer;

public class ServerRemovedNotification extends ServerPoolNotification {

  private int          serverID;
  private IServer.Type serverType;

  public ServerRemovedNotification(int serverID, IServer.Type serverType){
    this.serverID = serverID;
    this.serverType = serverType;
  }

  public int getServerID() {
    return this.serverID;
  }

  public IServer.Type getServerType() {
    return this.serverType;
  }
}
