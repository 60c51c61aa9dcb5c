package com.calmelio.ctm.core.events;

/**
 * An EventMgr represents a source that collects events.
 *
 * This class is responsible for registering and removing listeners and remove event sources.
 *
 */
public interface EventMgr {
    /**
     * Adds a listener that will listen for all events from all event sources.
     *
     * @param <T> type of notifications
     * @param listener
     * @param notificationType
     */
    public <T> void addEventListener (EventListener<T> listener, Class<? extends T> notificationType);

    /**
     * Adds an event source
     *
     * @param eventSource
     */
    public void addEventSource (EventSource eventSource);

    /**
     * Removes all instances of the given listener instance for all notification types
     *
     * @param <T> type of notifications
     * @param listener the listener instance to remove
     */
    public <T> void removeEventListener (EventListener<T> listener);

    /**
     * Removes all instances of the given listener instance for the given notification type.
     *
     * @param <T> type of notifications
     * @param listener the listener instance to remove
     * @param notificationType the type of notification for which the listener to remove
     */
    public <T> void removeEventListener (EventListener<T> listener, Class<? extends T> notificationType);

    /**
     * Removes an event source
     *
     * @param eventSource
     */
    public void removeEventSource (EventSource eventSource);
}
