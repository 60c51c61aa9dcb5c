/*
 * Address book entry pairing a person with a terminal, flagged when imported.
 */
package com.calmelio.ctm.directory;

public interface AddressBookItem extends Entity {

    public Person getPerson();

    public Terminal getTerminal();

    public boolean isImported();

}
