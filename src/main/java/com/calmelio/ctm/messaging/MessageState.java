package com.calmelio.ctm.messaging;

/**
 * Implements the state interface.
 */
public class MessageState implements ServerMessage.State
{
   private final String id;
   /**
    * Not final, because setExpiration may change it. The one-argument constructor leaves it at 0,
    * meaning undefined expiry.
    */
   private long expires;

   /**
    * Create new message state.
    * 
    * @param id State ID.
    */
   public MessageState(String id)
   {
      this.id = id;
   }

   /**
    * Create new message state.
    * 
    * @param id State ID.
    * @param expires Expiration time of the message. If this property has a value of 0, the message's expiry is considered
    *           undefined. Any other value is the time in milliseconds since <code>January 1, 1970 at midnight.</code>, also
    *           called <i>epoch time</i>.
    */
   public MessageState(String id, long expires)
   {
      this.id = id;
      this.expires = expires;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage.State#getExpiration()
    */
   public long getExpiration()
   {
      return expires;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage.State#getID()
    */
   public String getID()
   {
      return id;
   }

   /**
    * There is no range check. setState in AbstractServerMessage does not write values of 0 or
    * less.
    */
   public void setExpiration(long expires)
   {
      this.expires = expires;
   }
}
