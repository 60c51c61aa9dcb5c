/*
 * Contract for one rule that tests whether a dial string fits it and rewrites it, exposing its
 * stored settings.
 */
package com.calmelio.ctm.dialstring;

public interface IDialStringManipulator {
	public abstract String getMatch();
	public abstract String getReplacement();
	public abstract String getSuffix();
	public abstract String getComment();
	public abstract boolean matches(String dialString);
	public abstract String manipulate(String dialString);
}
