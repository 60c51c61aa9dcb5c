/*
 * Meeting type value adding a name, a description and a service prefix to the inherited ID; only
 * the default constructor exists, so each field starts null until its setter runs.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.MeetingType;

public class MeetingTypeInfo extends GenericEntity implements MeetingType {

    private static final long serialVersionUID = 6051873309212485516L;

    private String description;

    private String name;

    private String servicePrefix;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getServicePrefix() {
        return servicePrefix;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServicePrefix(String servicePrefix) {
        this.servicePrefix = servicePrefix;
    }

}
