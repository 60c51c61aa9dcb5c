package com.calmelio.ctm.messaging;

import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.messages.ChatMessage;
import com.calmelio.ctm.messaging.messages.LocalMuteMessage;
import com.calmelio.ctm.messaging.messages.RaiseHandMessage;
import com.calmelio.ctm.messaging.messages.SliderSessionMessage;
import com.calmelio.ctm.messaging.messages.SliderSessionStartingMessage;
import com.calmelio.ctm.messaging.messages.StreamingEnabledMessage;
import com.calmelio.ctm.messaging.messages.WebSharingMessage;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.util.DateTimeUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a skeletal implementation of {@link ServerMessageExchangeMgr} interface.
 * 
 * Derived classes must implement how the messages are sent and how the transfered messages actually reach the server.
 * After receiving the message using any implementation specific transport mechanism, derived classes must use the
 * following protocol to dispatch the server messages:
 * 
 * <code>
 * onNewServerMessage( serverMessageName, serverMessageData );
 * </code>
 * 
 * The above call dispatches server message to all the registered event handlers. The server message attributes can be
 * read as follows:
 * 
 * <code>
 * ServerMessage serverMessage = event.getNotification ();
 * 
 * String messageName = serverMessage.getName ();
 * String messageSource = serverMessage.getSource ();
 * ServerMessage.Scope messageScope = serverMessage.getScope ();
 * ServerMessage.State messageState = serverMessage.getState ();
 * 
 * byte[] data = serverMessage.toByteArray ();
 * </code>
 */
public abstract class AbstractMessageExchangeMgr extends AbstractEventSource implements ServerMessageExchangeMgr, TimedObject
{
   /**
    * Default refresh period for the time offset: 43,200,000 ms is 12 hours. setTimerInterval also
    * falls back to it for zero or negative input.
    */
   public static final long DEFAULT_TIMER_INTERVAL = 43200000;

   /** Interface to {@link EventMgr}. */
   protected EventMgr eventMgr;

   /** Table of message names and their dedicated classes. */
   private final Map<String, Class<? extends AbstractServerMessage>> classes;

   /** Server ID. */
   private String systemID;

   /** Time offset (in milliseconds). */
   private volatile long timeOffset;

   /** Timer interval. */
   private long timerInterval = DEFAULT_TIMER_INTERVAL;

   /** Interface to timer service. */
   private TimerService timerService;

   /** List of time servers. */
   private String[] timeServers;

   protected AbstractMessageExchangeMgr()
   {
      // Capacity 7 with load factor 1 holds the seven entries below without a resize.
      classes = new HashMap<String, Class<? extends AbstractServerMessage>>(7, 1f);
      classes.put("ChatMessage", ChatMessage.class);
      classes.put("LocalMuteMessage", LocalMuteMessage.class);
      classes.put("RaiseHandMessage", RaiseHandMessage.class);
      classes.put("SliderSessionMessage", SliderSessionMessage.class);
      classes.put("SliderSessionStartingMessage", SliderSessionStartingMessage.class);
      classes.put("StreamingEnabledMessage", StreamingEnabledMessage.class);
      classes.put("WebSharingMessage", WebSharingMessage.class);
   }

   /*******************************************************************************
    * Inherited
    ******************************************************************************/

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessageExchangeMgr#getCurrentTime()
    */
   public long getCurrentTime()
   {
      // The volatile offset is read once, so the sum uses one value even while the timer thread
      // updates it. For example, local time 1,000,000 with offset -250 returns 999,750.
      final long offset = timeOffset;
      return System.currentTimeMillis() + offset;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessageExchangeMgr#sendMessage(com.calmelio.ctm.messaging.ServerMessage)
    */
   public void sendMessage(ServerMessage message) throws MessageExchangeException
   {
      /*
       * Make sure all mandatory fields are set.
       */

      if (null == message.getName())
         throw new MessageExchangeException("Invalid message format - message name is not set");

      if (null == message.getScope())
         throw new MessageExchangeException("Invalid message format - message scope is not set");

      // Zero is what getTimestamp reports when no timestamp node exists, so zero counts as unset.
      if (0 == message.getTimestamp())
         throw new MessageExchangeException("Invalid message format - message timestamp is not set");

      /*
       * Check whether the message should be transformed before it is sent.
       */

      if (message instanceof AbstractServerMessage)
      {
         final AbstractServerMessage messageObj = (AbstractServerMessage) message;
         // DOM-backed messages get this server's ID as the default source, written into their
         // document before serialisation.
         if (null == messageObj.getSource())
            messageObj.setSource(systemID);

         sendServerMessage(ServerMessageHelper.transformsMessage(messageObj));
      }
      else
      {
         // Other implementations cannot be changed here, so a missing source is rejected instead
         // of filled in.
         if (null == message.getSource())
            throw new MessageExchangeException("Invalid message format - message source is not set");

         sendServerMessage(message.toByteArray());
      }
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.core.timer.TimedObject#onTimeout(com.calmelio.ctm.core.timer.Timer)
    */
   public void onTimeout(Timer timer)
   {
      // Each timeout schedules the next one, so refreshes repeat every timerInterval until cleanup
      // cancels them. A failed lookup still schedules the next attempt.
      calculateTimeOffset();
      timerService.createTimer(this, timerInterval, null);
   }

   /*
    * Detaches from the event manager and cancels all pending timers.
    */
   public void cleanup()
   {
      if (null != eventMgr)
      {
         eventMgr.removeEventSource(this);

         removeAllEventListeners();

         eventMgr = null;
      }

      if (null != timerService)
      {
         // Pending timers are cancelled before the service reference is dropped, so onTimeout does
         // not run after cleanup.
         for (Timer timer : timerService.getTimers(this))
            timer.cancel();
         timerService = null;
      }
   }

   public void init() throws MessageExchangeException
   {
      if (null == eventMgr)
         throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");

      if (null == timerService)
         throw new IllegalStateException("Illegal state: interface to timer service must be set before initialization");

      if (null == systemID)
         throw new IllegalStateException("Illegal state: system ID must be set before initialization");

      try
      {
         eventMgr.addEventSource(this);

         // Time servers are optional. Without them no timer is scheduled, the offset stays 0 and
         // getCurrentTime returns local time.
         if (null != timeServers)
         {
            // The first offset is computed before init returns. calculateTimeOffset only logs
            // errors, so unreachable servers do not make init fail.
            calculateTimeOffset();

            timerService.createTimer(this, timerInterval, null);
         }
      }
      catch (Throwable e)
      {
         // The state checks above are outside the try and stay IllegalStateException. Anything
         // thrown while registering or scheduling is wrapped here.
         throw new MessageExchangeException("Could not initialize message exchange manager", e);
      }
   }

   /*******************************************************************************
    * Public
    ******************************************************************************/

   /**
    * Sets the interface to {@link EventMgr}.
    * 
    * @param eventMgr Event manager interface instance.
    */
   public void setEventMgr(EventMgr eventMgr)
   {
      this.eventMgr = eventMgr;
   }

   /**
    * Sets the system ID.
    * 
    * @param systemID The system ID.
    */
   public void setSystemID(String systemID)
   {
      this.systemID = systemID;
   }

   /**
    * Sets the timer interval for the configured time servers.
    * 
    * @param milliseconds Interval between consequent updates from the time servers in milliseconds.
    */
   public void setTimerInterval(long milliseconds)
   {
      // The new value applies from the next timer created.
      timerInterval = milliseconds > 0 ? milliseconds : DEFAULT_TIMER_INTERVAL;
   }

   /**
    * Sets the interface to timer service.
    * 
    * @param timerService Reference to the timer service.
    */
   public void setTimerService(TimerService timerService)
   {
      this.timerService = timerService;
   }

   /**
    * Sets the list of time servers.
    * 
    * @param timeServers List of time servers.
    */
   public void setTimeServers(Collection<String> timeServers)
   {
      // The array is a copy, so later changes to the caller's collection do not affect the servers
      // queried.
      this.timeServers = null != timeServers ? timeServers.toArray(new String[0]) : null;
   }

   /*******************************************************************************
    * Protected
    ******************************************************************************/

   /*
    * Only message exchange notifications and server messages are dispatched by this source.
    */
   protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType)
   {
      // Any subtype of either type is accepted.
      return MessageExchangeNotification.class.isAssignableFrom(notificationType)
         || ServerMessage.class.isAssignableFrom(notificationType);
   }

   protected void onNewServerMessage(String name, byte[] data)
   {
      ServerMessage message;
      // Only names registered in the constructor are parsed. Any other name, including null, is
      // logged and dropped.
      final Class<? extends AbstractServerMessage> messageClass = classes.get(name);
      if (null != messageClass)
      {
         try
         {
            message = ServerMessageHelper.parseMessage(messageClass, data);
            dispatchNotification(message);
         }
         catch (MessageExchangeException e)
         {
            // Parse failures are logged, not thrown, so one bad message does not reach the
            // transport caller.
            Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not dispatch server message: " + name, e);
         }
      }
      else
         Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Unsupported server message: " + name);
   }

   /**
    * Receives bytes only after sendMessage has checked the mandatory fields.
    */
   protected abstract void sendServerMessage(byte[] message) throws MessageExchangeException;

   /*******************************************************************************
    * Private
    ******************************************************************************/

   /*
    * Calculate time offset from the configured time servers.
    */
   private void calculateTimeOffset()
   {
      try
      {
         final long atomicTime = DateTimeUtils.getAtomicTime(timeServers);
         // For example, reference time 1,000,500 and local time 1,000,000 give an offset of +500.
         timeOffset = atomicTime - System.currentTimeMillis();
      }
      catch (Throwable e)
      {
         /*
          * Errors are only logged; the previous offset stays in use.
          */
         Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING,
            "Could not retrieve atomic time from time server, falling back on local time", e);
      }
   }
}
