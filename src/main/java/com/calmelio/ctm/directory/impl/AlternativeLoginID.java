/*
 * Name-value DirectoryAttribute for an alternative login identifier. The value is stored in
 * loginID and exposed as getAttributeValue. The copy constructor copies both strings from any
 * DirectoryAttribute.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.DirectoryAttribute;

public class AlternativeLoginID implements DirectoryAttribute {

    private static final long serialVersionUID = 8076889458261647989L;

    private String attributeName;

    /**
     * Backs getAttributeValue and setAttributeValue despite the different name.
     */
    private String loginID;

    public AlternativeLoginID() {
    }

    public AlternativeLoginID(DirectoryAttribute alternativeLoginID) {
        this.attributeName = alternativeLoginID.getAttributeName();
        this.loginID = alternativeLoginID.getAttributeValue();
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return loginID;
    }

    public void setAttributeName(String name) {
        attributeName = name;
    }

    public void setAttributeValue(String value) {
        loginID = value;
    }

}
