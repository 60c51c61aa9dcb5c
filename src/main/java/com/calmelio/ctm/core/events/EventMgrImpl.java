/*
 * Keeps a set of listener registrations and a set of event sources, and mirrors each onto the
 * other. Adding a listener registers it with every current source. Adding a source hands it the
 * shared thread pool and replays every stored registration on it. Removals are forwarded to the
 * sources the same way, and all set access happens under this instance's monitor. cleanup detaches
 * every source, empties both sets and shuts the pool down.
 */
package com.calmelio.ctm.core.events;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An EventMgrImpl represents an implementation of EventMgr.
 *
 */
public class EventMgrImpl implements EventMgr {
    /**
     * registerWith replays a stored pair on a newly added source. The boolean result is ignored,
     * so a source that does not offer the type simply keeps nothing.
     */
    private static class Registration<T> extends AbstractEventRegistration<T> {
        Registration (EventListener<T> eventListener, Class<? extends T> notificationType) {
            super(eventListener, notificationType);
        }

        void registerWith (EventSource eventSource) {
            eventSource.registerEventListener(getEventListener(), getNotificationType());
        }
    }

    /**
     * Cached pool given to every added source as its delivery executor; only cleanup shuts it
     * down.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private Set<Registration<?>> listeners = new HashSet<Registration<?>>();
    private Set<EventSource> sources = new HashSet<EventSource>();

    public void cleanup () {
        synchronized (this) {
            for (EventSource eventSource : sources) {
                eventSource.removeAllEventListeners();
                // With a null executor, a source such as AbstractEventSource falls back to
                // starting its own daemon thread for delivery.
                eventSource.setExecutor(null);
            }

            sources.clear();
            listeners.clear();
        }

        if (null != executor)
            executor.shutdown();
    }

    public <T> void addEventListener (EventListener<T> listener, Class<? extends T> notificationType) {
        Registration<T> registration = new Registration<T>(listener, notificationType);

        synchronized (this) {
            // Only a pair not already stored is forwarded; adding the same listener and type again
            // is a no-op for the sources.
            if (listeners.add(registration))
                for (EventSource eventSource : sources)
                    eventSource.registerEventListener(listener, notificationType);
        }
    }

    public void addEventSource (EventSource eventSource) {
        synchronized (this) {
            if (sources.add(eventSource)) {
                eventSource.setExecutor(executor);

                for (Registration<?> listener : listeners) {
                    listener.registerWith(eventSource);
                }
            }
        }
    }

    public <T> void removeEventListener (EventListener<T> listener) {
        removeEventListener(listener, null);
    }

    /**
     * A null type removes every registration of the listener. Otherwise it removes those whose
     * type is the given type or a subtype of it: removing for Object also removes a registration
     * for String.
     */
    public <T> void removeEventListener (EventListener<T> listener, Class<? extends T> notificationType) {
        boolean bUpdateSources = false;

        synchronized (this) {
            Iterator<Registration<?>> iterator = listeners.iterator();

            while (iterator.hasNext()) {
                Registration<?> registration = iterator.next();

                if (listener.equals(registration.getEventListener()))
                    if (null == notificationType || notificationType.isAssignableFrom(registration.getNotificationType())) {
                        iterator.remove();
                        bUpdateSources = true;
                    }
            }

            // Sources are contacted only when at least one stored registration matched.
            if (bUpdateSources) {
                // The null case uses the source's removeEventListener, which in
                // AbstractEventSource is an unregister with a null type.
                if (null == notificationType)
                    for (EventSource eventSource : sources)
                        eventSource.removeEventListener(listener);
                else
                    for (EventSource eventSource : sources)
                        eventSource.unregisterEventListener(listener, notificationType);
            }
        }
    }

    public void removeEventSource (EventSource eventSource) {
        synchronized (this) {
            // Only a source this manager holds is cleared and loses its executor.
            if (sources.remove(eventSource)) {
                eventSource.removeAllEventListeners();
                eventSource.setExecutor(null);
            }
        }
    }
}
