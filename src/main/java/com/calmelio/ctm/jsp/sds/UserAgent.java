package com.calmelio.ctm.jsp.sds;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to parse the User-Agent HTTP header of a given request for both OS and Internet
 * Explorer versions.
 */
public class UserAgent
{
	private static final String USER_AGENT_SP2 = "SV1";

	private static final String USER_AGENT_IE  = "MSIE";
	private static final String USER_AGENT_OS  = "Windows NT";

	/**
	 * Means the token was absent or unparsable, and it compares below both minimums.
	 */
	private static final float UNKNOWN_VERSION    = (float)0.0;
	private static final float MINIMUM_VERSION_IE = (float)6.0;
	private static final float MINIMUM_VERSION_OS = (float)5.1;


	/**
	 * Parse position shared by getVersion calls. Each parsed version moves it past its end. For
	 * "(compatible; MSIE 6.0; Windows NT 5.1; SV1)", MSIE is read first and gives 6.0, then
	 * Windows NT gives 5.1 searched after it, then SV1 is looked for after both. The IE read must
	 * therefore come before the OS read.
	 */
	private String  sUserAgent                     = null;
	private int     index                          = 0;
	private boolean bIsInternetExplorerSixOrNewer  = false;
	private boolean bIsOperatingSystemSupported    = false; // XP+SP2 OR higher


	/**
	 * Constructor.
	 *
	 * @param request the servlet request object the parser will parse.
	 */
	public UserAgent(final HttpServletRequest request)
	{
		// get the HTTP user-agent header
		final String header = request.getHeader("User-Agent");
		sUserAgent = (null == header) ? "" : header;

		// if the user-agent string is undefined or contains 'Opera', do nothing
		if (null == sUserAgent || sUserAgent.indexOf("Opera") != -1) {
			// A missing header or an Opera user agent leaves both flags false.
			return;
		}
		
		// Macs and Android are supported
		if (sUserAgent.contains("Mac OS X") || sUserAgent.contains("Android")) {
			// Mac OS X and Android count as supported without any version check, and the IE flag
			// stays false.
			bIsOperatingSystemSupported = true;
			return;
		}

		// get the IE version
		final float versionIE = getVersion(USER_AGENT_IE);
		// get the OS version
		final float versionOS = getVersion(USER_AGENT_OS);

		// is the OS supported
		if (versionOS >= MINIMUM_VERSION_OS) {
			// is IE 6 or greater
			if (versionIE >= MINIMUM_VERSION_IE) {
				bIsInternetExplorerSixOrNewer = true;
			}

			// we couldn't get the IE version, or it is newer than IE 6, or the SP2 token is present
			if ((UNKNOWN_VERSION == versionIE) || (versionIE > MINIMUM_VERSION_IE) ||
					(sUserAgent.indexOf(USER_AGENT_SP2, index) != -1)) {
				// With a known IE version of 6.0 or lower, the OS counts as supported only when
				// "SV1" follows the parsed versions.
				bIsOperatingSystemSupported = true;
			}
		}
	}

	/**
	 * Returns true if the user's browser is Internet Explorer version 6 or greater. false is
	 * returned otherwise.
	 *
	 * @return true if the user's browser is Internet Explorer version 6 or greater.
	 */
	public boolean isInternetExplorerSixOrNewer() {
		return bIsInternetExplorerSixOrNewer;
	}

	/**
	 * Returns true if the user's OS is supported by the client.
	 *
	 * @return true if the user's OS is supported by the client
	 */
	public boolean isOperatingSystemSupported() {
		return bIsOperatingSystemSupported;
	}
	
	/**
	 * Returns true if the Mac browser is supported.
	 *
	 * @return true if the Mac browser is supported.
	 */
	public boolean isMacBrowserSupported() {
		return (isMac() && (isFirefox() || isSafari()));
	}

	/**
	 * Returns true if the user is using a Mac, false otherwise
	 *
	 * @return true if the user is using a Mac, false otherwise
	 */
	public boolean isMac() {
		return sUserAgent.contains("Mac");
	}
	
	public boolean isChrome() {
		return sUserAgent.contains("Chrome");
	}
	
	public boolean isFirefox() {
		return sUserAgent.contains("Firefox") || sUserAgent.contains("Minefield");
	}
	
	public boolean isIPad() {
		return sUserAgent.contains("iPad");
	}
	
	public boolean isIPhone() {
		return sUserAgent.contains("iPhone");
	}
	
	public boolean isAndroid() {
		return sUserAgent.contains("Android");
	}
	
	public boolean isSafari() {
		return sUserAgent.contains("Safari");
	}

	private float getVersion(final String token)
	{
		float version = UNKNOWN_VERSION;

		// find the position of the given token
		final int start = sUserAgent.indexOf(token, index);
		if (start != -1) {
			// move pointer past token and past the separating character
			final int begin = start + token.length() + 1;

			// find the end position by searching for the semicolon
			int end = sUserAgent.indexOf(";", begin);
			// if not found, search for closing parenthesis
			if (-1 == end) {
				end = sUserAgent.indexOf(")", begin);
			}

			// if end has been found, extract the version from the string
			if (-1 != end) {
				try {
					// The version runs up to the next ";" or ")", e.g. "Windows NT 10.0; Win64"
					// gives 10.0. A failed parse leaves index unchanged.
					version = Float.parseFloat(sUserAgent.substring(begin, end));
					index   = end + 1;
				} catch (NumberFormatException e) {
					// keep the version unknown
					version = UNKNOWN_VERSION;
				}
			}
		}

		return version;
	}
}
