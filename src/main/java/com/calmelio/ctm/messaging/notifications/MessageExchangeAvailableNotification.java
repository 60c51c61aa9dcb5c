package com.calmelio.ctm.messaging.notifications;

/**
 * This notification is fired when at least one remote server is available for message transmission
 * @see MessageExchangeNotification
 */
public final class MessageExchangeAvailableNotification extends MessageExchangeNotification
{
}
