/*
 * Control-layer notification that a server connection was established, adding the live server
 * control and a catch-up flag to the base's ID, address and type.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;

public class ServerConnectedNotification extends ServerControlNotification {
  private boolean isCatchUp;
  private IServerControl serverControl;
  
  public ServerConnectedNotification(int serverID, NetAddress address, IServer.Type type, IServerControl serverControl, boolean isCatchUp) {
    super(serverID, address, type);
    this.isCatchUp = isCatchUp;
    this.serverControl = serverControl;
  }
  
  public IServerControl getServerControl() {
    return serverControl;
  }
  
  public boolean isCatchUp(){
    return this.isCatchUp;
  }
}
