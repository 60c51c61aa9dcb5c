/*
 * Entity with first name, last name and e-mail; User extends it.
 */
package com.calmelio.ctm.directory;

public interface Person extends Entity {

    public String getEmailAddress();

    public String getFirstName();

    public String getLastName();

}
