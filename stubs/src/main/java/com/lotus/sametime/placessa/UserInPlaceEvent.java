// Stand-in for the Sametime SDK (com.lotus.sametime): a user moved between sections.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class UserInPlaceEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public UserInPlaceEvent(Object source) {
		super(source);
	}
}
