package com.calmelio.ctm.messaging.notifications;

/**
 * This class defines availability states of the message exchange manager for notification purposes
 * @see MessageExchangeAvailableNotification
 * @see MessageExchangeNotAvailableNotification
 */
public abstract class MessageExchangeNotification
{
  /**
   * Only subclasses can be created, so every notification is one of the two final availability
   * types.
   */
  protected MessageExchangeNotification()
  {
  }
}
