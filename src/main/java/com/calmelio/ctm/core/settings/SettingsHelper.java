/*
 * Holds the INI syntax tokens and the comment-line test that SettingsData and SettingsMgr share
 * when parsing and printing settings.
 */
package com.calmelio.ctm.core.settings;

final class SettingsHelper
{
	static final String EQUAL = "=";
	static final String LEFTBRACKET = "[";
	static final String RIGHTBRACKET = "]";
	static final String POUND = "#";
	static final String EXCLAMATION = "!";

	static final String SECTION_SETTINGS = "settings";

	static final String SEP_LINE = System.getProperty("line.separator");

	/**
	 * Null gives false; "#a=1" counts as a comment, so it is stored whole as a name with no value.
	 */
	static boolean isComment(String sLine)
	{
		if (null != sLine && (sLine.startsWith(POUND) || sLine.startsWith(EXCLAMATION)))
		{
			return (true);
		}

		return (false);
	}

	private SettingsHelper()
	{//static class
	}
}
