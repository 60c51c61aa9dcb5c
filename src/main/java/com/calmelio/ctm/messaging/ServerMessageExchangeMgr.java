package com.calmelio.ctm.messaging;

import com.calmelio.ctm.messaging.errors.MessageExchangeException;

/**
 * Defines the interface of an application server that is capable of processing and retrieving notifications from other
 * application servers or components.
 */
public interface ServerMessageExchangeMgr
{
   /**
    * Retrieves the server (local or atomic reference) time-stamp.
    * 
    * @return The server time-stamp (in milliseconds elapsed since January 1, 1970 UTC).
    * @throws MessageExchangeException if the current time could not be retrieved from the server.
    */
   long getCurrentTime() throws MessageExchangeException;

   /**
    * Sends a message to the server. The method takes into consideration the type of the message and transforms it into a
    * binary stream to be sent.
    * 
    * @param message The message to send.
    * @throws MessageExchangeException if communication fails, or if the specified message does not represent a valid value.
    */
   void sendMessage(ServerMessage message) throws MessageExchangeException;
}
