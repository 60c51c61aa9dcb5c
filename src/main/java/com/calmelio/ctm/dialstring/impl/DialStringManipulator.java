/*
 * Holds one rule whose settings are fixed at construction; its match text is compiled once into an
 * anchored regular expression. matches checks the full dial string against that expression.
 * manipulate rebuilds a fitting string from the replacement, the captured tail and the suffix.
 */
package com.calmelio.ctm.dialstring.impl;

import com.calmelio.ctm.dialstring.IDialStringManipulator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implements the IDialStringManipulator interface.
 *
 */
public final class DialStringManipulator implements IDialStringManipulator {
	private final String match;
	private final String replacement;
	private final String suffix;
	private final String comment;
	private Pattern pattern;

	/**
	 * Construct a dial string manipulator with the specified settings.
	 */
	public DialStringManipulator(String match, String replacement, String suffix, String comment) {
		if ((match == null) || (match.length() == 0))
			throw new IllegalArgumentException("match must be non-null and non-empty");
		this.match = match;
		this.replacement = replacement;
		this.suffix = suffix;
		this.comment = comment;
		this.pattern = generatePattern();
	}

	/**
	 * Everything from the first 'x' to the end counts as the slot width. So "91xxxx" gives
	 * ^91([\d#*]{4})$, and "911" gives ^911(.*). Either way, group 1 is the captured tail.
	 */
	private Pattern generatePattern() {
		String tmp = match;
		StringBuilder sb = new StringBuilder();
		sb.append('^');
		int index = tmp.indexOf('x');
		if (index != -1) {
			sb = escape(sb, tmp.substring(0, index));
			int length = tmp.length() - index;
			sb.append("([\\d#*]{");
			sb.append(length);
			sb.append("})$");
		}
		else {
			sb = escape(sb, tmp);
			sb.append("(.*)");
		}
		return Pattern.compile(sb.toString());
	}

	/**
	 * Only '+' and '*' get a backslash, so they match literally and a match such as "+44" works;
	 * other characters are copied as they are.
	 */
	private StringBuilder escape(StringBuilder sb, String prefix) {
		final char[] chars = prefix.toCharArray();
		for (char c : chars) {
			switch (c) {
			case '+':
				/* FALLTHROUGH */
			case '*':
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public String getMatch() {
		return match;
	}

	@Override
	public String getReplacement() {
		return replacement;
	}

	@Override
	public String getSuffix() {
		return suffix;
	}

	/**
	 * With match "91xxxx", replacement "555" and suffix "#", "912345" becomes "5552345#". A null
	 * replacement keeps the whole input and only adds the suffix.
	 */
	@Override
	public String manipulate(String dialString) {
		final Matcher matcher = pattern.matcher(dialString);
		if (matcher.find()) {
			final StringBuilder sb = new StringBuilder();
			if (replacement != null) {
				sb.append(replacement);
				if (matcher.groupCount() > 0)
					sb.append(matcher.group(1));
			}
			else
				sb.append(dialString);
			if (suffix != null)
				sb.append(suffix);
			return sb.toString();
		}
		else {
			// No replacement to do
			return dialString;
		}
	}
	
	@Override
	public boolean matches(String dialString) {
		final Matcher matcher = pattern.matcher(dialString);
		return matcher.matches();
	}	

	/**
	 * Two dialStringManipulators are equal if their match patterns match.
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DialStringManipulator))
			return false;
		final DialStringManipulator ds = (DialStringManipulator) obj;
		return (match.equals(ds.match));
	}

	@Override
	public int hashCode() {
		return match.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getName() + "[match=" + match + ",replacement=" + replacement + ",suffix=" + suffix
				+ ",comment=" + comment + ']';
	}
}
