/*
 * Adds an e-mail address and a first and last name to the ID of GenericEntity; the copy
 * constructor reads all four values from any Person, turning another implementation into this
 * mutable form.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.Person;

/**
 * A directory entity with a name and e-mail address.
 */
public class GenericPerson extends GenericEntity implements Person {

    private static final long serialVersionUID = 7739145560207135821L;

    private String emailAddress;

    private String firstName;

    private String lastName;

    public GenericPerson() {
    }

    /**
     * A null person throws NullPointerException in the parent constructor before any field is set.
     */
    public GenericPerson(Person person) {
        super(person);
        setEmailAddress(person.getEmailAddress());
        setFirstName(person.getFirstName());
        setLastName(person.getLastName());
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
