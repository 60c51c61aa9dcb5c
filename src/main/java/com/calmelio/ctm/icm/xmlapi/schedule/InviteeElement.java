package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.schedule.MeetingInvitee;
import com.calmelio.ctm.schedule.impl.MeetingInviteeInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The library-friendly helper object, needed to simplify processing of XML elements in an easier-to-read SAX-driven
 * parsing algorithm. This a helper that is only used to parse the Invitee tag including any tags inside it.
 */
class InviteeElement extends AbstractIncomingXMLMessage {

	// private fields
	/** invitee info that this helper wraps */
	private MeetingInviteeInfo inviteeInfo;

	/**
	 * The info object exists from construction, so getInviteeInfo never returns null, even for an
	 * Invitee tag with no children.
	 */
	public InviteeElement() {
		this.inviteeInfo = new MeetingInviteeInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processElement( String name, String value, LinkedList<String> parents ) {
		// getLast() throws on an empty list. Callers pass only elements nested below the meeting
		// level, so the list is never empty here.
		String parent = parents.getLast();

		// Only direct children of Invitee are applied. Deeper elements are logged and ignored. A
		// repeated tag calls its setter again with the later value.
		if( parent.equals( XMLAPIConstants.INVITEE ) ) {
			if( name.equals( XMLAPIConstants.ENTITYID ) ) {
				this.inviteeInfo.setID( value );
			}
			else if( name.equals( XMLAPIConstants.ENTITYTYPE ) ) {
				// The cast relies on parseEnumValue being given MeetingInvitee.Type.class, so the
				// two must change together.
				this.inviteeInfo.setInviteeType( (MeetingInvitee.Type) XMLAPIHelper.parseEnumValue( MeetingInvitee.Type.class, value ) );
			}
			else if( name.equals( XMLAPIConstants.NAME ) ) {
				this.inviteeInfo.setName( value );
			}
			else if( name.equals( XMLAPIConstants.FIRSTNAME ) ) {
				this.inviteeInfo.setFirstName( value );
			}
			else if( name.equals( XMLAPIConstants.LASTNAME ) ) {
				this.inviteeInfo.setLastName( value );
			}
			else if( name.equals( XMLAPIConstants.ISEXTERNAL ) ) {
				this.inviteeInfo.setExternal( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else if( name.equals( XMLAPIConstants.ISDIALIN ) ) {
				this.inviteeInfo.setDialIn( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else if( name.equals( XMLAPIConstants.ISCONTROLLER ) ) {
				this.inviteeInfo.setController( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else if( name.equals( XMLAPIConstants.ISHOST ) ) {
				this.inviteeInfo.setHost( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else if( name.equals( XMLAPIConstants.ISORGANIZER ) ) {
				this.inviteeInfo.setOrganizer( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else if( name.equals( XMLAPIConstants.ISOWNER ) ) {
				this.inviteeInfo.setOwner( XMLAPIHelper.parseBooleanValue( value ) );
			}
			else {
				Logger.getLogger( this.getClass().getPackage().getName() ).warning(
						"Unexpected element: " + name );
			}
		}
		else {
			Logger.getLogger( this.getClass().getPackage().getName() ).warning(
					"Unexpected element: " + name );
		}
	}

	/**
	 * <p>
	 * Getter for the library-neutral meeting invitee info object containing all the invitee info gathered by this parsing
	 * helper.
	 * </p>
	 * 
	 * <p>
	 * How this works exactly - all the invitee items from the XML file are stored in one object, which this getter
	 * returns.
	 * </p>
	 * 
	 * 
	 * @return invitee info
	 */
	MeetingInviteeInfo getInviteeInfo() {
		// This is the live object, not a copy, so later processElement calls still change what the
		// caller holds.
		return inviteeInfo;
	}
}
