// Stand-in for the Sametime SDK (com.lotus.sametime): text sent to the application's activity.
package com.lotus.sametime.placessa;

import java.util.EventObject;

public class MessageEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String m_text;

	public MessageEvent(Object source, String text) {
		super(source);
		m_text = text;
	}

	public String getText() {
		return m_text;
	}
}
