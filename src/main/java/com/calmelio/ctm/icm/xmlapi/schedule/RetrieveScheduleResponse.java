package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.schedule.ScheduledMeeting;
import com.calmelio.ctm.schedule.impl.ScheduledMeetingInfo;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Represents a Retrieve_Schedule_Response according to the XML File API specification
 */
public class RetrieveScheduleResponse extends ScheduleResponse {

    /** the meetings */
    private LinkedList<ScheduledMeetingInfo> meetings;

    /** meeting element helper, instantiated to parse a meeting tag */
    private MeetingElement meetingElement;

    /**
     * Constructs an instance of the Retrieve_Schedule_Response
     */
    public RetrieveScheduleResponse() {}

    /**
     * <p>
     * Getter for the list of scheduled conferences available to the entity specified by
     * the Retrieve_Schedule_Request.
     * </p>
     * 
     * <p>
     * If the <Meeting> tag was missing from the response, an empty array will be returned.
     * </p>
     * 
     * @return - list of available conferences
     */
    public ScheduledMeeting[] getMeetings() {
        // The array's runtime type is ScheduledMeetingInfo[]. Storing any other ScheduledMeeting
        // implementation into the returned array throws ArrayStoreException. Never returns null.
        return null != this.meetings ?
                this.meetings.toArray( new ScheduledMeetingInfo[0] ) :
                new ScheduledMeetingInfo[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement( String name, LinkedList<String> parents ) {
        // An empty parent list means the element sits directly under the response root. A Meeting
        // end finishes the current helper, and any other top-level end goes to the base class.
        if( parents.isEmpty() ) {
            if( name.equals( XMLAPIConstants.MEETING ) ) {
                if( null != this.meetingElement ) {
                    if( null == this.meetings ) {
                        this.meetings = new LinkedList<ScheduledMeetingInfo>();
                    }
                    // Meetings are kept in document order. The list is created only when the first
                    // Meeting closes.
                    this.meetings.add( this.meetingElement.getMeeting() );
                    this.meetingElement = null;

                }
                else {
                    Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                            "Detected end tag for " + name
                                    + " element, but there was no corresponding start tag" );
                }
            }
            else {
                super.endElement( name, parents );
            }

        }
        else {
            // Nested end tags with no open Meeting helper are ignored silently. The start tag for
            // the same element has already logged a warning.
            if( null != this.meetingElement ) {
                this.meetingElement.endElement( name, parents );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processElement( String name, String value, LinkedList<String> parents ) {
        // Top-level values go to ScheduleResponse, which records EntityID, EntityType and
        // Organization.
        if( parents.isEmpty() ) {
            super.processElement( name, value, parents );

        }
        else {
            if( null != this.meetingElement ) {
                this.meetingElement.processElement( name, value, parents );

            }
            else {
                Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                        "Unexpected element: " + name );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement( String name, LinkedList<String> parents ) {
        if( parents.isEmpty() ) {
            if( name.equals( XMLAPIConstants.MEETING ) ) {
                // A Meeting start replaces any helper that was never closed, discarding its data.
                this.meetingElement = new MeetingElement();

            }
            else {
                super.startElement( name, parents );
            }

        }
        else {
            if( null != this.meetingElement ) {
                this.meetingElement.startElement( name, parents );

            }
            else {
                Logger.getLogger( this.getClass().getPackage().getName() ).warning(
                        "Unexpected element: " + name );
            }
        }
    }
}
