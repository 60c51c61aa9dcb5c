/*
 * Meeting type entity with a name, description and service prefix.
 */
package com.calmelio.ctm.directory;

public interface MeetingType extends Entity {

    public String getDescription();

    public String getName();

    public String getServicePrefix();

}
