package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.icm.xmlapi.schedule.XMLAPIConstants.EntityType;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.xmlapi.XMLRequest;

import java.io.UnsupportedEncodingException;

/**
 * Abstract base class for schedule requests according to the XML File API
 * specification.
 */
public abstract class ScheduleRequest extends XMLRequest {

	/** start time */
	protected long startTime;

	/** end time */
	protected long endTime;

	/** organization to be used for this message */
	protected String organization;

	/** entity type */
	protected EntityType entityType;

	/** ID of the entity */
	protected String entityID;

	/**
	 * Creates an instance of the ScheduleRequest.
	 */
	protected ScheduleRequest() {
		super();

		// we don't use line separator for the request coming from here
		this.setLineSeparator( null );
	}

	/**
	 * <p>
	 * Setter for the end time value of this request.
	 * </p>
	 * 
	 * <p>
	 * End scheduled time, in milliseconds since January 1, 1970, 00:00 GMT.
	 * </p>
	 * 
	 * <p>
	 * This value is mandatory for requests for any entity type apart from Meeting.
	 * </p>
	 * 
	 * @param endTime
	 *            - the end time
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Setter for the entity ID associated with this ScheduleRequest
	 * 
	 * @param entityID
	 *            - entity ID
	 */
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	/**
	 * Setter for the entity type associated with this ScheduleRequest
	 * 
	 * @param entityType
	 *            - entity type
	 */
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * Setter for the organization to be used for this request.
	 * 
	 * @param organization
	 *            - organization to be used in the &lt;Organization&gt;...&lt;/Organization&gt; node associated with this
	 *            request.
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * <p>
	 * Setter for the start time value of this request.
	 * </p>
	 * 
	 * <p>
	 * Scheduled time for which information is to be returned, in milliseconds since January 1, 1970, 00:00 GMT.
	 * </p>
	 * 
	 * <p>
	 * This value is mandatory for requests for any entity type apart from Meeting.
	 * </p>
	 * 
	 * @param startTime
	 *            - the start time.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected byte[] getMessageBody() {
		final XmlBuilder header = new XmlBuilder();
		header.setLineSeparator( m_sLineSeparator );

		// Zero or a negative ID counts as unset. A field that is never assigned holds zero, so the
		// check catches it.
		if( m_iRequestID <= 0 ) {
			throw new IllegalStateException(
					"Request ID must be set before converting request to the byte array" );
		}

		header.writeNode( XMLAPIConstants.REQUESTID, String.valueOf( m_iRequestID ) );

		if( null == this.entityType ) {
			throw new IllegalStateException(
					"Entity type must be set before converting request to the byte array" );
		}

		// The enum does not override toString, so this writes the constant name, for example
		// "Meeting".
		header.writeNode( XMLAPIConstants.ENTITYTYPE, this.entityType.toString() );

		// An empty string counts as missing, the same as null.
		if( ( null == this.entityID ) || ( this.entityID.length() <= 0 ) ) {
			throw new IllegalStateException(
					"Entity ID must be set before converting request to the byte array" );
		}

		header.writeNode( XMLAPIConstants.ENTITYID, this.entityID );

		// The checks run in the same order as the nodes are written: RequestID, EntityType,
		// EntityID, StartTime, EndTime, Organization. The first missing value throws. A time of 0
		// or less counts as unset, which is accepted only when the entity type is Meeting.
		if( this.startTime > 0 ) {
			header.writeNode( XMLAPIConstants.STARTTIME, String.valueOf( this.startTime ) );

		}
		else {
			if( this.entityType != EntityType.Meeting ) {
				throw new IllegalStateException(
						"Start time must be set before converting request to the byte array" );
			}
		}

		if( this.endTime > 0 ) {
			header.writeNode( XMLAPIConstants.ENDTIME, String.valueOf( this.endTime ) );

		}
		else {
			if( this.entityType != EntityType.Meeting ) {
				throw new IllegalStateException(
						"End time must be set before converting request to the byte array" );
			}
		}

		// Organization is optional. An empty string is still written as a node.
		if( null != this.organization ) {
			header.writeNode( XMLAPIConstants.ORGANIZATION, this.organization );
		}

		try {
			// Header nodes always come before the content of the request builder. UTF-8 support is
			// required on every Java platform, so the catch only wraps the checked exception.
			return ( header.toString() + m_RequestBuilder.toString() ).getBytes( "UTF-8" );

		}
		catch( UnsupportedEncodingException uee ) {
			throw new RuntimeException( "Unexpected error", uee );
		}

	}
}
