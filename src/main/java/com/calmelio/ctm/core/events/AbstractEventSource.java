package com.calmelio.ctm.core.events;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains all required operations by EventSource interface and provides
 * an extendable framework for event registration and dispatching.
 *
 * In order to add protocol specific behavior to the framework, override the
 * abstract protected operations.
 *
 */
public abstract class AbstractEventSource implements EventSource
{
    /**
     * The unchecked cast in onEvent holds because the dispatcher only passes messages whose class
     * is assignable to the registered type.
     */
    private static class EventRegistration<T> extends AbstractEventRegistration<T> {
        EventRegistration (EventListener<T> listener, Class<? extends T> notificationType) {
            super(listener, notificationType);
        }

        @SuppressWarnings("unchecked")
        void onEvent (Object object) {
            getEventListener().onEvent((T)object);
        }
    }

    private static class EventNotification {
        EventNotification (Object message, EventListener<?> target) {
            this.message = message;
            this.target = target;
        }

        Object message;
        EventListener<?> target;
    }

    /**
     * Set and cleared only under the eventNotifications lock; while true, exactly one dispatcher
     * is scheduled or running, so notifications go out in posting order.
     */
    volatile boolean dispatching;
    /**
     * Equal registrations (same listener and type) are stored once. A listener registered for both
     * a type and its supertype has two entries, and one message then reaches it twice.
     */
    HashSet<EventRegistration<?>> eventListeners = new HashSet<EventRegistration<?>>(1, 1f);
    LinkedList<EventNotification> eventNotifications = new LinkedList<EventNotification>();

    private Executor eventExecutor;

    /**
     * Drains the queue until empty. Clearing dispatching under the same lock as the empty check
     * means a concurrent post either lands before the check and is delivered here, or sees false
     * and starts a new dispatcher.
     */
    private Runnable notificationDispatcher = new Runnable () {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void run () {
            EventNotification eventNotification;

            while (true) {
                // Take next event notification to deliver
                synchronized(eventNotifications) {
                    if (eventNotifications.isEmpty()) {
                        dispatching = false;
                        break;
                    }

                    eventNotification = eventNotifications.removeFirst();
                }

                // Extract notification & target
                Object message = eventNotification.message;
                EventListener<?> target = eventNotification.target;

                // Copy the matching listeners to an array so they are invoked outside the lock
                int activeListeners = 0;
                EventRegistration<?>[] registeredListeners;

                synchronized (eventListeners) {
                    // Sized for every registration; only the first activeListeners slots are
                    // filled.
                    registeredListeners = new EventRegistration<?>[eventListeners.size()];

                    Iterator<EventRegistration<?>> iter = eventListeners.iterator();

                    while (iter.hasNext()) {
                        EventRegistration<?> eventRegistration = iter.next();

                        // A null target broadcasts to all matching registrations. A registration
                        // for a supertype also matches subtypes. The message must be non-null.
                        if (null == target || target.equals(eventRegistration.getEventListener()))
                            if (eventRegistration.getNotificationType().isAssignableFrom(message.getClass()))
                                registeredListeners[activeListeners++] = eventRegistration;
                    }
                }

                // Deliver notification to all listeners
                int i = 0;
                // Listeners run outside the lock so they can register or unregister from onEvent.
                // One removed after the snapshot still gets this message.
                while (i < activeListeners) {
                    try {
                        registeredListeners[i++].onEvent(message);
                    }
                    catch (Throwable e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unexpected error while delivering notification", e);
                    }
                }
            }
        }
    };

    /**
     * Register for protocol specific messages with a <code>AbstractEventSource</code> implementation.
     * NOTE that multiple registrations of the same <code>EventListener</code> can cause multiple
     * notification deliveries for each event!
     *
     * @param <T> notification message type
     * @param eventListener event listener
     * @param notificationType notification message type
     *
     * @return The message was registered with success or not
     */
    public <T> boolean registerEventListener(EventListener<T> eventListener, Class<? extends T> notificationType) {
        // Only register the given event listener for protocol specific events
        if (isNotificationAvailable(notificationType)) {
            // add returns false for a duplicate, yet onEventListenerAdded still runs and true is
            // returned.
            synchronized (eventListeners) {
                eventListeners.add(new EventRegistration<T>(eventListener, notificationType));
            }

            // Perform any required actions
            onEventListenerAdded(eventListener, notificationType);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Removes all registered listeners
     *
     */
    public void removeAllEventListeners () {
        synchronized (eventListeners) {
            eventListeners.clear();
        }

        // A dispatcher already running still delivers the notification it has already taken.
        synchronized (eventNotifications) {
            eventNotifications.clear();
        }
    }

    /**
     * Removes all notifications currently registered for the given listener.
     *
     * @param <T>
     * @param listener the target of the notifications to unregister.
     */
    public <T> void removeEventListener (EventListener<T> listener) {
        unregisterEventListener(listener, null);
    }

    /**
     * @param executor Set the executor to deliver all notifications originated from this
     *                 EventSource instance. Whenever dispatching starts, the executor runs
     *                 a task that delivers all notifications currently posted for
     *                 delivery by the EventSource instance.
     */
    public void setExecutor(Executor executor) {
        // With null, each dispatch start creates its own daemon thread.
        eventExecutor = executor;
    }

    /**
     * Removes all references to the current listeners that
     * match the given listener and notification type.
     *
     * @param <T>
     * @param listener the listener instance to unregister.
     * @param notificationType the type of notification to unregister (could be null,
     *                         in which case the listener will be unregistered for all
     *                         notification types).
     */
    public <T> void unregisterEventListener (EventListener<T> listener, Class<? extends T> notificationType) {
        synchronized (eventListeners) {
            Iterator<EventRegistration<?>> iter = eventListeners.iterator();

            while (iter.hasNext()) {
                EventRegistration<?> eventRegistration = iter.next();

                // A null type removes every registration of the listener. Otherwise it removes
                // those for the given type or any subtype of it. Queued notifications are kept.
                if (listener.equals(eventRegistration.getEventListener()))
                    if (null == notificationType || notificationType.isAssignableFrom(eventRegistration.getNotificationType()))
                        iter.remove();
            }
        }
    }

    /**
     * Deliver a notification to all listeners that are registered for the notification's type
     *
     * @param notificationObject notification message
     */
    protected void dispatchNotification (Object notificationObject) {
        dispatchNotification(notificationObject, null);
    }

    /**
     * Deliver a notification to a specific listener that was registered for the notification's type
     *
     * @param notificationObject notification message
     * @param listener target listener of this notification
     */
    protected void dispatchNotification (Object notificationObject, final EventListener<?> listener) {
        EventNotification eventNotification = new EventNotification(notificationObject, listener);

        // Post notification to notifier thread
        boolean bStartDispatching = false;

        // Enqueuing and claiming the dispatcher role happen under one lock, so only one caller
        // starts a dispatcher.
        synchronized(eventNotifications) {
            eventNotifications.addLast(eventNotification);

            if (!dispatching) {
                dispatching = true;
                bStartDispatching = true;
            }
        }
        // If we won the race to become the dispatching thread,
        // now's the time to do some work)
        if (bStartDispatching) {
            // Resort to use the notification executor
            Executor executor = eventExecutor;

            if (null != executor) {
                try {
                    executor.execute(notificationDispatcher);
                    return;
                }
                catch (RejectedExecutionException e) {
                    // On rejection this falls through to a dedicated thread.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Could not start event executor thread, will try to execute in a new thread", e);
                }
            }

            try
            {
                Thread dispatcherThread = new Thread(notificationDispatcher, "EventSource");

                // Daemon, so a pending dispatch does not keep the JVM alive.
                dispatcherThread.setDaemon(true);
                dispatcherThread.start();
            }
            catch (Throwable e) {
                // Oops.. couldn't start a dispatching thread!

                synchronized(eventNotifications) {
                    // Lets the next post try again. The queued notification stays queued until
                    // then.
                    dispatching = false;
                }

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Could not start new thread to deliver notification", e);
            }
        }
    }

    /**
     *
     * @param <T> notification type
     * @param notificationType type of notification the EventSource should inspect
     * @return returns whether the given notification message is available
     */
    protected abstract <T> boolean isNotificationAvailable (Class<? extends T> notificationType);

    /**
     * Perform any required actions after a new event listener is added
     *
     * @param <T> notification type
     * @param eventListener the added event listener
     * @param notificationType the type of notification
     */
    protected abstract <T> void onEventListenerAdded (EventListener<T> eventListener, Class<? extends T> notificationType);
}
