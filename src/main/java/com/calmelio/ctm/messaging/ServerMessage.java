package com.calmelio.ctm.messaging;

/**
 * Represents an exchange of event information within CTM.
 */
public interface ServerMessage
{
   /**
    * Retrieves the name of the message.
    * 
    * @return Name of the message.
    */
   String getName();

   /**
    * Retrieve the scope of the message.
    * 
    * @return Scope of the message.
    */
   Scope getScope();

   /**
    * Retrieves the source of the message.
    * 
    * @return Source of the message.
    */
   String getSource();

   /**
    * Retrieves the state of message.
    * 
    * @return State of the message or NULL if no such exists.
    */
   State getState();

   /**
    * Retrieves the time at which the message was originated.
    * 
    * @return Server time in which the event occurred.
    */
   long getTimestamp();

   /**
    * Transforms the message into binary raw data. This method must be used with care as it implicitly extracts specific
    * details of the binary message format. This method should only be used internally by framework within
    * {@link ServerMessageExchangeMgr}.
    * 
    * @return Binary raw data of the message.
    */
   byte[] toByteArray();

   /**
    * Implements the interface that specifies the event scope.
    */
   public static interface Scope
   {
      /** Defines a global event type scope. */
      public static final String GLOBAL = "GLOBAL";

      /** Defines a conference event type scope. */
      public static final String CONFERENCE = "CONFERENCE";

      /**
       * Retrieves the scope identifier.
       * 
       * @return Identifier of the event scope, must be one of <code>Scope.GLOBAL or Scope.CONFERENCE</code>
       */
      String getID();

      /**
       * Retrieves the scope value.
       * 
       * @return Value of the event scope.
       */
      String getValue();
   }

   /**
    * Implements the interface that specifies the state of the message.
    */
   public static interface State
   {
      /**
       * Retrieves state expiration.
       * 
       * @return If this property has a value of 0, the state's expiry is considered undefined. Any other value is the time in
       *         milliseconds since <code>January 1 1970 at midnight.</code>, also called <i>epoch time</i>.
       */
      long getExpiration();

      /**
       * Retrieves the state identifier.
       * 
       * @return State identifier.
       */
      String getID();
   }
}
