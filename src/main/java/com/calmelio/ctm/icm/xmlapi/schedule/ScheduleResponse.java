package com.calmelio.ctm.icm.xmlapi.schedule;

import com.calmelio.ctm.icm.xmlapi.schedule.XMLAPIConstants.EntityType;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Abstract base class for schedule responses according to the XML File API
 * specification.
 */
public abstract class ScheduleResponse extends XMLResponse {

	/** organization for this response */
	protected String organization;

	/** entity type */
	protected EntityType entityType;

	/** ID of the entity */
	protected String entityID;

	/**
	 * Constructs an instance of the ScheduleResponse
	 */
	protected ScheduleResponse() {
		super();
	}

	/**
	 * Getter for entity ID
	 * 
	 * @return entity ID
	 */
	public String getEntityID() {
		return this.entityID;
	}

	/**
	 * Getter for entity type
	 * 
	 * @return entity type
	 */
	public EntityType getEntityType() {
		return this.entityType;
	}

	/**
	 * Getter for organization to be used for this message
	 * 
	 * @return organization to be used in the <Organization>...</Organization> node associated with this response
	 */
	public String getOrganization() {
		return this.organization;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processElement( String name, String value, LinkedList<String> parents ) {

		// Only top-level elements fill these fields, so an EntityID nested inside Invitee never
		// overwrites the response's own entity ID.
		if( parents.isEmpty() ) {
			if( name.equals( XMLAPIConstants.ENTITYID ) ) {
				this.entityID = value;

			}
			else if( name.equals( XMLAPIConstants.ENTITYTYPE ) ) {
				this.entityType = (EntityType) XMLAPIHelper.parseEnumValue(
						EntityType.class, value );

			}
			else if( name.equals( XMLAPIConstants.ORGANIZATION ) ) {
				this.organization = value;
			}
		}

		// Every element, including the three handled above, is also passed to XMLResponse.
		super.processElement( name, value, parents );
	}
}
