package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.schedule.MeetingInvitee;
import com.calmelio.ctm.schedule.impl.MeetingInviteeInfo;
import com.calmelio.ctm.schedule.impl.ScheduledMeetingInfo;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The library-friendly helper object, needed to simplify processing of XML elements in an easier-to-read SAX-driven
 * parsing algorithm. This is a helper that is only used to parse the Meeting tag including any tags inside it. A
 * response may contain 0 or more meeting tags; one helper is created for each of them.
 */
class MeetingElement extends AbstractIncomingXMLMessage {

    /** the meeting this tag is parsed into */
    private ScheduledMeetingInfo meeting;

    /** access info element helper, used sometimes to collect access info */
    private AccessInfoElement accessInfoElement;

    /** invitees incapsulated by the current meeting */
    private LinkedList<MeetingInviteeInfo> invitees;

    /** invitee element helper, used sometime to collect invitees */
    private InviteeElement inviteeElement;

    /**
     * A meeting object exists from the start, so getMeeting never returns null, even for an empty
     * Meeting tag.
     */
    public MeetingElement() {
        this.meeting = new ScheduledMeetingInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement( String name, LinkedList<String> parents ) {
        // An element whose parent is not Meeting belongs inside AccessInfo or Invitee and goes to
        // whichever helper is open. Only one is expected to be open, because each is opened and
        // closed by a direct child of Meeting.
        if( parents.isEmpty() || !parents.getLast().equals( XMLAPIConstants.MEETING ) ) {
            if( null != this.accessInfoElement ) {
                this.accessInfoElement.endElement( name, parents );

            }
            else if( null != this.inviteeElement ) {
                this.inviteeElement.endElement( name, parents );

            }
            else {
                Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                        "Unexpected element: " + name );
            }
        }
        else {
            if( name.equals( XMLAPIConstants.ACCESSINFO ) ) {
                if( null != this.accessInfoElement ) {
                    // The built info is handed over and the helper cleared, so a later AccessInfo
                    // starts fresh. A second AccessInfo replaces the first one on the meeting.
                    this.meeting.setAccessInfo( this.accessInfoElement.getAccessInfo() );
                    this.accessInfoElement = null;

                }
                else {
                    Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                            "Detected end tag for " + name
                                    + " element, but there was no corresponding start tag" );
                }
            }
            else if( name.equals( XMLAPIConstants.INVITEE ) ) {
                if( null != this.inviteeElement ) {
                    // The list is created only when an Invitee is seen. If it stays null,
                    // getMeeting leaves the meeting's invitees unset.
                    if( null == this.invitees ) {
                        this.invitees = new LinkedList<MeetingInviteeInfo>();
                    }

                    this.invitees.add( this.inviteeElement.getInviteeInfo() );
                    this.inviteeElement = null;

                }
                else {
                    Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                            "Detected end tag for " + name
                                    + " element, but there was no corresponding start tag" );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processElement( String name, String value, LinkedList<String> parents ) {
        // getLast() throws on an empty list. RetrieveScheduleResponse only forwards elements with
        // a non-empty parent list.
        String parent = parents.getLast();

        if( parent.equals( XMLAPIConstants.MEETING ) ) {
            if( name.equals( XMLAPIConstants.ID ) ) {
                this.meeting.setID( value );

            }
            else if( name.equals( XMLAPIConstants.DIALNUMBER ) ) {
                this.meeting.setDialNumber( value );

            }
            else if( name.equals( XMLAPIConstants.SUBJECT ) ) {
                this.meeting.setSubject( value );

            }
            else if( name.equals( XMLAPIConstants.STARTTIME ) ) {
                // StartTime is parsed as a long and Duration as an int.
                this.meeting.setStartTime( XMLAPIHelper.parseLongValue( value ) );

            }
            else if( name.equals( XMLAPIConstants.DURATION ) ) {
                this.meeting.setDuration( XMLAPIHelper.parseIntValue( value ) );

            }
            else if( name.equals( XMLAPIConstants.LOCATION ) ) {
                this.meeting.setLocation( value );

            }
            else if( name.equals( XMLAPIConstants.ZONEPREFIX ) ) {
                this.meeting.setZonePrefix( value );

            }
            else {
                Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                        "Unexpected element: " + name );
            }

        }
        else {
            // Values below a direct child of Meeting go to the open helper. With no helper open,
            // the value is dropped without a warning.
            if( null != this.accessInfoElement ) {
                this.accessInfoElement.processElement( name, value, parents );
            }
            else if( null != this.inviteeElement ) {
                this.inviteeElement.processElement( name, value, parents );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement( String name, LinkedList<String> parents ) {
        if( parents.isEmpty() || !parents.getLast().equals( XMLAPIConstants.MEETING ) ) {
            if( null != this.accessInfoElement ) {
                this.accessInfoElement.startElement( name, parents );

            }
            else if( null != this.inviteeElement ) {
                this.inviteeElement.startElement( name, parents );

            }
            else {
                Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                        "Unexpected element: " + name );
            }

        }
        else {
            // A new AccessInfo or Invitee start replaces any helper still open, discarding what it
            // had gathered. Other start tags at this level need no action, because leaf values
            // arrive through processElement.
            if( name.equals( XMLAPIConstants.ACCESSINFO ) ) {
                this.accessInfoElement = new AccessInfoElement();

            }
            else if( name.equals( XMLAPIConstants.INVITEE ) ) {
                this.inviteeElement = new InviteeElement();
            }
        }
    }

    /**
     * <p>
     * Getter for the library-neutral meeting object containing all the
     * data gathered by this parsing helper.
     * </p>
     *
     * <p>
     * How this works exactly - the invitees are set (if appropriate) and then the meeting is returned
     * </p>
     *
     * @return meeting
     */
    ScheduledMeetingInfo getMeeting() {
        // The invitees are moved onto the meeting and the list cleared, so a repeated call does
        // not set them again. Invitees parsed after the first call are set only on a later call.
        if( null != this.invitees ) {
            this.meeting.setInvitees( this.invitees.toArray( new MeetingInvitee[0] ) );
            this.invitees = null;
        }

        return this.meeting;
    }
}
