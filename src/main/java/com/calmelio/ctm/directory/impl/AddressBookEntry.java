/*
 * Mutable AddressBookItem holding a person, a terminal and an imported flag. The copy constructor
 * takes over the source's person and terminal references, so both entries share those objects.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.Person;
import com.calmelio.ctm.directory.Terminal;

public class AddressBookEntry extends GenericEntity implements AddressBookItem {

    private static final long serialVersionUID = -8305213486820267342L;

    private Person person;

    private Terminal terminal;

    /**
     * False unless set or copied from another item.
     */
    private boolean imported;

    /**
     * Person and terminal stay null until their setters are called.
     */
    public AddressBookEntry() {
        super();
    }

    public AddressBookEntry(AddressBookItem addressBookItem) {
        super(addressBookItem);
        person = addressBookItem.getPerson();
        terminal = addressBookItem.getTerminal();
        imported = addressBookItem.isImported();
    }

    public Person getPerson() {
        return person;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

}
