package com.calmelio.ctm.messaging.notifications;

/**
 * This notification is fired when all remote servers aren't available anymore for message transmission
 * @see MessageExchangeAvailableNotification
 */
public final class MessageExchangeNotAvailableNotification extends MessageExchangeNotification
{
}
