/*
 * Pairs a listener with the notification type it was registered for. Equality and hash depend only
 * on those two fields, so a set of registrations keeps each listener and type pair once.
 */
package com.calmelio.ctm.core.events;

/**
 * An event registration includes a listener and notification type it
 * is registered for.
 *
 * @param <T> type of notification
 *
 */
abstract class AbstractEventRegistration<T> {
    private EventListener<T> listener;
    private Class<? extends T> notificationType;

    /**
     * Rejecting nulls here lets equals and hashCode dereference both fields without checks.
     */
    AbstractEventRegistration (EventListener<T> listener, Class<? extends T> notificationType) {
        if (null == listener)
            throw new NullPointerException("listener is null");

        if (null == notificationType)
            throw new NullPointerException("notificationType is null");

        this.listener = listener;
        this.notificationType = notificationType;
    }

    @Override
    public boolean equals (Object object) {
        if (null != object) {
            try {
                // A non-registration argument fails this cast and yields false. Any subclass
                // compares by the same two fields.
                AbstractEventRegistration<?> registration = (AbstractEventRegistration<?>)object;

                if (listener.equals(registration.getEventListener()) && notificationType.equals(registration.getNotificationType()))
                    return true;
            }
            catch (ClassCastException e) {}
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The usual 31-based combination: hashes 5 and 7 give (1*31+5)*31+7 = 1123.
        final int magic = 31;
        int hashCode = 1;

        hashCode = hashCode * magic + listener.hashCode();
        hashCode = hashCode * magic + notificationType.hashCode();

        return hashCode;
    }

    EventListener<T> getEventListener() {
        return listener;
    }

    Class<? extends T> getNotificationType() {
        return notificationType;
    }
}
