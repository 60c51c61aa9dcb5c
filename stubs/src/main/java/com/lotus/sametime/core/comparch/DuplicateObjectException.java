// Stand-in for the Sametime SDK (com.lotus.sametime): a component or session loaded twice.
package com.lotus.sametime.core.comparch;

public class DuplicateObjectException extends Exception {
	private static final long serialVersionUID = 1L;

	public DuplicateObjectException(String message) {
		super(message);
	}
}
