package com.calmelio.ctm.directory.domainmapping;

import java.nio.charset.StandardCharsets;

public class DomainMappingHelper {

	/** Characters the XMPP nodeprep profile prohibits in a node name besides the stringprep tables. */
	private static final String PROHIBITED = "\"&'/:<>@";

	/**
	 * Checks a node name (the part before '@' of an XMPP address) against nodeprep: 1 to 1023
	 * bytes of UTF-8, none of "&amp;'/:&lt;&gt;@, no spaces, no control, format, private use,
	 * unassigned or unpaired surrogate characters.
	 */
	public static boolean validateXMPPNodeName(String nodeName) {
		if (null == nodeName || nodeName.length() == 0
				|| nodeName.getBytes(StandardCharsets.UTF_8).length > 1023) {
			return false;
		}
		for (int i = 0; i < nodeName.length(); i++) {
			char c = nodeName.charAt(i);
			if (PROHIBITED.indexOf(c) >= 0) {
				return false;
			}
			int type = Character.getType(c);
			if (Character.isHighSurrogate(c) && i + 1 < nodeName.length()
					&& Character.isLowSurrogate(nodeName.charAt(i + 1))) {
				type = Character.getType(nodeName.codePointAt(i));
				i++;
			}
			switch (type) {
				case Character.SPACE_SEPARATOR:
				case Character.LINE_SEPARATOR:
				case Character.PARAGRAPH_SEPARATOR:
				case Character.CONTROL:
				case Character.FORMAT:
				case Character.PRIVATE_USE:
				case Character.SURROGATE:
				case Character.UNASSIGNED:
					return false;
				default:
					break;
			}
		}
		return true;
	}
}
