/*
 * Tracks whether ICM-based server-to-server messaging is usable and relays messages in both
 * directions. Events reach onEvent, which sends SDS message notifications to onNewServerMessage,
 * SDS updates to the remote-server map and ICM connect or disconnect events to the control
 * reference. icmControl and remoteServers are shared state guarded by one read-write lock.
 * Handlers change that state under the write lock, then downgrade to the read lock before
 * dispatching availability notifications. init registers the listeners before any events arrive,
 * and cleanup unregisters them and drops the control.
 */
package com.calmelio.ctm.messaging.sds;

import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.icm.SDSInfo;
import com.calmelio.ctm.icm.xmlapi.OutgoingSDSNotification;
import com.calmelio.ctm.icm.xmlapi.RetrieveSDSListRequest;
import com.calmelio.ctm.icm.xmlapi.RetrieveSDSListResponse;
import com.calmelio.ctm.icm.xmlapi.SDSNotification;
import com.calmelio.ctm.icm.xmlapi.SDSUpdatedNotification;
import com.calmelio.ctm.messaging.AbstractMessageExchangeMgr;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.errors.MessageExchangeNotAvailableException;
import com.calmelio.ctm.messaging.notifications.MessageExchangeAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.util.DebugHelper;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

public class ICMMessageExchangeMgr extends AbstractMessageExchangeMgr implements EventListener<Object>
{
  /**
   * Guards icmControl and remoteServers; ReentrantReadWriteLock lets a holder of the write lock
   * take the read lock and then release the write lock, which the handlers below rely on.
   */
  private final ReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Maps entity ID to address for SDS entries whose address is not local; created lazily, so null
   * and empty both mean no remote server is known.
   */
  private HashMap<String, String> remoteServers;

  /**
   * When false, SDS updates are ignored and a live ICM connection alone counts as availability.
   */
  private boolean checkRemoteServers = true;
  /**
   * Set on ICM connect and cleared on disconnect or cleanup; while null, sendServerMessage refuses
   * to send.
   */
  private ICMControl icmControl;

  /*============================================================================================*/

  public ICMMessageExchangeMgr()
  {
  }

  /*============================================================================================*/

  @Override
  public void cleanup()
  {
    if (null != eventMgr) {
      eventMgr.removeEventListener(this);
    }

    // Taking the write lock waits for any send in progress, since sends hold the read lock while
    // using icmControl.
    Lock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      icmControl = null;
    }
    finally {
      writeLock.unlock();
    }

    super.cleanup();
  }

  /*============================================================================================*/

  @Override
  public void init() throws MessageExchangeException
  {
    super.init();
    // Unchecked failures during registration are also wrapped, so callers see only
    // MessageExchangeException.
    try {
      eventMgr.addEventListener(this, ServerControlNotification.class);
      eventMgr.addEventListener(this, SDSNotification.class);
      eventMgr.addEventListener(this, SDSUpdatedNotification.class);
    }
    catch (Throwable e) {
      throw new MessageExchangeException("Could not initialize message exchange manager", e);
    }
  }

  /*============================================================================================*/

  public void onEvent(Object notification)
  {
    // Only the three types registered in init are handled; anything else is silently ignored.
    if (notification instanceof SDSNotification) {
      onSDSNotification((SDSNotification) notification);
    }
    else if (notification instanceof SDSUpdatedNotification) {
      onSDSUpdatedNotification((SDSUpdatedNotification) notification);
    }
    else if (notification instanceof ServerControlNotification) {
      onServerControlNotification((ServerControlNotification) notification);
    }
  }

  /*============================================================================================*/

  public void setCheckRemoteServers(boolean checkRemoteServers)
  {
    // Only stores the flag; availability is not re-evaluated until the next connect or SDS update.
    this.checkRemoteServers = checkRemoteServers;
  }

  /*============================================================================================*/

  protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationType)
  {
    // Matches listeners registered for MessageExchangeAvailableNotification or a supertype such as
    // MessageExchangeNotification or Object. If the manager is currently available, that listener
    // alone gets an Available notification, so it does not miss one dispatched earlier. Nothing is
    // replayed when unavailable.
    if (notificationType.isAssignableFrom(MessageExchangeAvailableNotification.class)) {
      Lock readLock = lock.readLock();
      readLock.lock();
      try {
        // Available means connected and, when checking remote servers, at least one non-local SDS
        // known.
        if (null != icmControl && (!checkRemoteServers || (null != remoteServers && !remoteServers.isEmpty()))) {
          dispatchNotification(new MessageExchangeAvailableNotification(), listener);
        }
      }
      catch (Throwable e) {
        DebugHelper.logger.log(Level.SEVERE, "Error while adding new event listener", e);
      }
      finally {
        readLock.unlock();
      }
    }
  }

  /*============================================================================================*/

  @Override
  protected void sendServerMessage(byte[] data) throws MessageExchangeException
  {
    OutgoingSDSNotification notification = new OutgoingSDSNotification();
    notification.setEmbeddedMessage(data);

    // The read lock keeps a disconnect from clearing icmControl during the send, while still
    // letting several sends run at once.
    Lock readLock = lock.readLock();
    readLock.lock();
    try {
      if (null == icmControl) {
        throw new MessageExchangeNotAvailableException("No connection to message exchange server");
      }
      icmControl.send(notification);
    }
    catch (ServerControlException e) {
      // Only ServerControlException raised by the send is rewrapped here.
      throw new MessageExchangeException("Error while communicating with message exchange server", e);
    }
    finally {
      readLock.unlock();
    }
  }

  /*============================================================================================*/

  private void onSDSNotification(SDSNotification notification)
  {
    try {
      onNewServerMessage(notification.getEmbeddedMessageName(), notification.getEmbeddedMessage());
    }
    catch (Throwable e) {
      // Failures while handling an incoming message are logged rather than passed back to the
      // event source.
      DebugHelper.logger.log(Level.SEVERE, "Error while processing server-to-server message notification", e);
    }
  }

  private void onSDSUpdatedNotification(SDSUpdatedNotification notification)
  {
    if (checkRemoteServers) {
      SDSInfo sds = notification.getSDSInfo();
      if (null != sds) {
        String id = sds.getEntityID(), address = sds.getAddress();
        Lock writeLock = lock.writeLock();
        // Tracks whether the finally block still owns the write lock, so it is released exactly
        // once after the downgrade.
        boolean writeLockActive = true;
        writeLock.lock();
        try {
          MessageExchangeNotification messageExchangeNotification = null;
          // Local-address entries are never added; a MODIFIED or REMOVED one is removed, which
          // drops an entry whose address became local. A local CREATED is ignored.
          if (NetUtils.isLocalIP(address)) {
            switch (notification.getOperation()) {
              case MODIFIED:
              case REMOVED:
                if (null != remoteServers) {
                  // NotAvailable fires only when an entry was actually removed and the map became
                  // empty. With {a, b}, removing a sends nothing, then removing b sends
                  // NotAvailable. Removing an unknown ID sends nothing.
                  if (null != remoteServers.remove(id) && remoteServers.isEmpty()) {
                    messageExchangeNotification = new MessageExchangeNotAvailableNotification();
                  }
                }
                break;
            }
          }
          else {
            switch (notification.getOperation()) {
              case CREATED:
              case MODIFIED:
                // Available fires only on the transition from no remote server to one. A second
                // CREATED, or a MODIFIED of a known ID, just updates the map.
                if (null == remoteServers) {
                  remoteServers = new HashMap<String, String>(4, 1.0f);
                  messageExchangeNotification = new MessageExchangeAvailableNotification();
                }
                else if (remoteServers.isEmpty()) {
                  messageExchangeNotification = new MessageExchangeAvailableNotification();
                }
                remoteServers.put(id, address);
                break;
              case REMOVED:
                if (null != remoteServers) {
                  if (null != remoteServers.remove(id) && remoteServers.isEmpty()) {
                    messageExchangeNotification = new MessageExchangeNotAvailableNotification();
                  }
                }
                break;
            }
          }

          // The read lock is taken before the write lock is released, so no writer can change
          // state between the update and the dispatch. Listeners that take the read lock, such as
          // a send, can still proceed.
          if (null != messageExchangeNotification) {
            // downgrade to the read lock while dispatching
            Lock readLock = lock.readLock();
            readLock.lock();
            try {
              writeLock.unlock();
              writeLockActive = false;
              dispatchNotification(messageExchangeNotification);
            }
            finally {
              readLock.unlock();
            }
          }
        }
        catch (Throwable e) {
          DebugHelper.logger.log(Level.SEVERE, "Error while processing SDS updated notification", e);
        }
        finally {
          if (writeLockActive) {
            writeLock.unlock();
          }
        }
      }
      else {
        DebugHelper.logger.log(Level.WARNING, "Empty SDSUpdatedNotification (no SDS info)");
      }
    }
  }

  private void onServerControlNotification(ServerControlNotification notification)
  {
    // Notifications for other server types leave this manager untouched.
    if (IServer.Type.ICM == notification.getServerType()) {

      Lock writeLock = lock.writeLock();
      boolean writeLockActive = true;
      writeLock.lock();
      try {
        MessageExchangeNotification messageExchangeNotification = null;
        if (notification instanceof ServerConnectedNotification) {
          icmControl = (ICMControl) ((ServerConnectedNotification) notification).getServerControl();
          if (checkRemoteServers) {
            // The SDS list is fetched synchronously under the write lock, so sends and listener
            // checks wait until the map is filled.
            SDSInfo[] sdsList = ((RetrieveSDSListResponse) icmControl.send(new RetrieveSDSListRequest())).getSDSList();
            // A null list leaves availability unannounced even though icmControl is now set.
            if (null != sdsList) {
              for (SDSInfo sds : sdsList) {
                String address = sds.getAddress();
                if (!NetUtils.isLocalIP(address)) {
                  if (null == remoteServers) {
                    remoteServers = new HashMap<String, String>(4, 1.0f);
                  }
                  remoteServers.put(sds.getEntityID(), address);
                }
              }
              if (null != remoteServers && !remoteServers.isEmpty()) {
                messageExchangeNotification = new MessageExchangeAvailableNotification();
              }
            }
          }
          else {
            // Without remote-server checking, the connection alone makes the exchange available.
            messageExchangeNotification = new MessageExchangeAvailableNotification();
          }
        }
        else if (notification instanceof ServerDisconnectedNotification) {
          // NotAvailable is always dispatched on disconnect, even if the connect sent no
          // Available. Clearing the map means a reconnect rebuilds it from a fresh SDS list.
          icmControl = null;
          messageExchangeNotification = new MessageExchangeNotAvailableNotification();
          if (null != remoteServers) {
            remoteServers.clear();
          }
        }

        if (null != messageExchangeNotification) {
          // downgrade to the read lock while dispatching
          Lock readLock = lock.readLock();
          readLock.lock();
          try {
            writeLock.unlock();
            writeLockActive = false;
            dispatchNotification(messageExchangeNotification);
          }
          finally {
            readLock.unlock();
          }
        }
      }
      catch (Throwable e) {
        // If the SDS list request fails, icmControl stays set from the connect branch but no
        // Available notification is dispatched.
        DebugHelper.logger.log(Level.SEVERE, "Error while processing ICM server control notification", e);
      }
      finally {
        if (writeLockActive) {
          writeLock.unlock();
        }
      }
    }
  }
}
