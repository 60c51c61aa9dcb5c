package com.calmelio.ctm.conference;

/**
 * This interface wraps a participant alias that describes the address that was used to invite a user to the conference.
 * @see IParticipant
 */
public interface IAlias {
	/**
	 * This enumeration defines the different types of aliases
	 */
	public enum Type{
		/**
		 * The order of these constants defines ordinal() and compareTo, so add new types at the
		 * end.
		 */
		IM,
		H323ID,
		E164,
		URL,
		SIP
	};
	
	/**
	 * The prefix in string that describes an Alias that holds the participants dial in string
	 */
	public static final String TEL_ = "TEL:";
	
	/**
	 * The prefix in string that describes an Alias that holds the UserID
	 */
	public static final String NAME_ = "NAME:";
	
	/**
	 * Returns the type of the alias.
	 * @return	Type	the type of the alias
	 */
	Type getAliasType();

	/**
	 * Returns the value of the alias.
	 * @return	String	the value of the alias
	 */
	String getValue();
}
