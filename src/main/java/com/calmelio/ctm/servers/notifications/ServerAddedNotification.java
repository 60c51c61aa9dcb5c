/*
 * Pool notification that a server was added, holding the server itself so that ID and type are
 * read from it on each call.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.servers.IServer;

public class ServerAddedNotification extends ServerPoolNotification {

  private IServer server;
  private boolean isCatchUp;

  /**
   * The server must be non-null, since getServerID and getServerType dereference it.
   */
  public ServerAddedNotification(IServer server, boolean isCatchUp){
    this.server = server;
    this.isCatchUp = isCatchUp;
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
  
  public boolean isCatchUp(){
    return this.isCatchUp;
  }
}
