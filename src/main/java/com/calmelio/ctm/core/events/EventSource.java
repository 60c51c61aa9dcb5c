package com.calmelio.ctm.core.events;

import java.util.concurrent.Executor;

/**
 * An EventSource represents a source that collects events.
 *
 * This class is responsible for registering and removing listeners.
 *
 */
public interface EventSource
{
    /**
     * Removes all currently registered event listeners from this event source
     */
    public void removeAllEventListeners ();

    /**
     * Removes all instances of the given listener instance for all notification types
     *
     * @param <T> type of notifications
     * @param listener the listener instance to remove
     */
    public <T> void removeEventListener (EventListener<T> listener);

    /**
     * Registers the listener with this event source for the given notification type. If
     * the notification type doesn't exist, no listener will be registered.
     *
     * @param <T> type of notifications
     * @param listener
     * @param notificationType the type of notification
     *
     * @return whether the listener was registered with this event source or not
     */
    public <T> boolean registerEventListener (EventListener<T> listener, Class<? extends T> notificationType);

    /**
     * @param executor Set the executor to deliver all notifications originated from this
     *                 EventsSource instance.
     */
    public void setExecutor (Executor executor);

    /**
     * Removes all instances of the given listener instance for the given notification type.
     *
     * @param <T> type of notifications
     * @param listener the listener instance to remove
     * @param notificationType the type of notification for which the listener to remove
     */
    public <T> void unregisterEventListener (EventListener<T> listener, Class<? extends T> notificationType);
}
