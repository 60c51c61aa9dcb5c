package com.calmelio.ctm.icm.xmlapi.schedule;

/**
 * Represents a Retrieve_Schedule_Request according to the XML File API specification.<br>
 * The Retrieve_Schedule_Request will retrieve the schedule of ICM conferences available to the specified entity.
 */
public class RetrieveScheduleRequest extends ScheduleRequest {

    /**
     * Creates an instance of the Retrieve_Schedule_Request.<br>
     * The only thing this class does is set the message name to Retrieve_Schedule_Request
     */
    public RetrieveScheduleRequest() {
        // Only the message name differs from ScheduleRequest. The body comes entirely from
        // ScheduleRequest.getMessageBody.
        this.setMessageName( XMLAPIConstants.RETRIEVE_SCHEDULE_REQUEST );
    }
}
