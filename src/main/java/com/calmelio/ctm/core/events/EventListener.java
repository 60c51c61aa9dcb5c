package com.calmelio.ctm.core.events;

/**
 * An event listener notifies implementing class about events.
 *
 * @param <T> type of notification
 *
 */
public interface EventListener<T>
{
    /**
     * Runs on the source's dispatcher thread; anything thrown is logged and swallowed.
     */
    public void onEvent (T object);
}
