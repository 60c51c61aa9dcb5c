/*
 * Static helpers that JSP pages use to emit HTML fragments and to read session state. Escaping
 * writers feed the option, checkbox, select, error-table and status-icon renderers, which take
 * localized text from an IResource and error codes from ErrorCodeMap. The error and status
 * renderers all end in writeErrorDialogAttributes, so clicking a cell or icon passes its code,
 * message, image and stack trace to a dialog in the parent frame. Admin and Owner keep
 * Authentication objects in the HTTP session under fixed keys, the rate tables back the video rate
 * options, and IWA holds process-wide restart flags that its event methods update.
 */
package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.authentication.errors.AccountNotLicensedException;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.LoginFailedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AccountLockedException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class Helper {

	/**
	 * Maps a rate, given as a string, to a size label; lookups need an exact string match, so
	 * "700" is absent and returns null.
	 */
	private static final Map<String, String> mRateToVideoSizeMap = new HashMap<String, String>(12);
	/**
	 * Maps the same thirteen rate keys to codec labels.
	 */
	private static final Map<String, String> mRateToVideoCodecMap = new HashMap<String, String>(12);
	static {
		// Both tables are filled once in this static block, before any method of the class can
		// run, and are only read afterwards.
		mRateToVideoSizeMap.put("128", "CIF");
		mRateToVideoSizeMap.put("192", "CIF");
		mRateToVideoSizeMap.put("256", "CIF");
		mRateToVideoSizeMap.put("384", "352p");
		mRateToVideoSizeMap.put("448", "352p");
		mRateToVideoSizeMap.put("512", "480p");
		mRateToVideoSizeMap.put("768", "720p");
		mRateToVideoSizeMap.put("1024", "720p");
		mRateToVideoSizeMap.put("1280", "720p");
		mRateToVideoSizeMap.put("1472", "720p");
		mRateToVideoSizeMap.put("2048", "720p");
		mRateToVideoSizeMap.put("3072", "720p");
		mRateToVideoSizeMap.put("4096", "720p");
		
		mRateToVideoCodecMap.put("128", "H264.L13"); // CIF
		mRateToVideoCodecMap.put("192", "H264.L13"); // CIF
		mRateToVideoCodecMap.put("256", "H264.L13"); // CIF
		mRateToVideoCodecMap.put("384", "H264.L21"); // 352p
		mRateToVideoCodecMap.put("448", "H264.L21"); // 352p
		mRateToVideoCodecMap.put("512", "H264.L3"); // 480p
		mRateToVideoCodecMap.put("768", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("1024", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("1280", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("1472", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("2048", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("3072", "H264.L31"); // 720p
		mRateToVideoCodecMap.put("4096", "H264.L31"); // 720p
	}
	
	/**
	 * Returns the codec label for an exact rate key, or null when the rate is not in the table;
	 * for example, "768" gives "H264.L31" and "700" gives null.
	 */
	public static String getGetVideoCodecByRate(String sRate) {
		return mRateToVideoCodecMap.get(sRate);
	}
	
	/**
	 * Stores the admin Authentication in the session under this class's name, so all admin pages
	 * share one slot per session.
	 */
	public static class Admin {
		public static void setAuthentication(HttpServletRequest request, Authentication auth) throws InternalServerErrorException {
			// getSession(false) does not create a session; one is created through the httpapi
			// Helper only when none exists, so the attribute always has a session to go into.
			HttpSession session = request.getSession(false);
			if (null == session)
				session = com.calmelio.ctm.httpapi.Helper.createSession(request);
			session.setAttribute(Admin.class.getName(), auth);
		}
		
		public static Authentication getAuthentication(HttpServletRequest request) {
			Authentication auth = null;
			// Never creates a session; a request without a session, or a session without the
			// attribute, returns null.
			HttpSession session = request.getSession(false);
			if (null != session) {
				auth = (Authentication)session.getAttribute(Admin.class.getName());
			}
			return auth;
		}
		
		public static void removeAuthentication(HttpServletRequest request) {
			HttpSession session = request.getSession(false);
			if (null != session) {
				Authentication auth = (Authentication)session.getAttribute(Admin.class.getName());
				if (null != auth) {
					// removeUser is applied to the stored object, and the attribute is removed
					// only if isEmpty then returns true, so a non-empty object stays in the
					// session.
					auth.removeUser();
					if (auth.isEmpty())
						session.removeAttribute(Admin.class.getName());
				}
			}
		}
		
		private Admin() {}
	}
	
	/**
	 * Owner authentications are keyed in the session by the owner ID itself, not by a class name.
	 */
	public static class Owner {
		public static boolean isAuthenticated(HttpServletRequest request, String sOwnerID) {
			HttpSession session = request.getSession(false);
			if (null != session) {
				Authentication auth = (Authentication)session.getAttribute(sOwnerID);
				// Returns true only when a session exists, the owner's attribute is present and
				// that Authentication reports a valid user; every other case returns false.
				if (null != auth && auth.isValidUser())
					return true;
			}
			return false;
		}
		
		private Owner() {}
	}
	
	/**
	 * Joins the traces of all given throwables into one string, putting "Caused by: " before each
	 * one after the first, so passing (e, cause) reads like a chained trace; passing no throwables
	 * gives an empty string.
	 */
	public static String getStackTrace(Throwable... throwables) {
		CharArrayWriter caw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(caw);
		
		for (int i = 0; i < throwables.length; i++) {
			if (i > 0) {
				pw.print("Caused by: ");
			}
			throwables[i].printStackTrace(pw);
		}
	
		// The flush must come before toString so that output buffered in the PrintWriter reaches
		// the CharArrayWriter.
		pw.flush();
		String sStackTrace = caw.toString();
		
		pw.close();
		caw.close();
	
		return sStackTrace;
	}
	
	/**
	 * Reads the whole file as UTF-8 text through writeFile into a StringWriter that starts at 1024
	 * chars and grows as needed.
	 */
	public static String readFile(java.io.File file) throws java.io.IOException {
		java.io.StringWriter writer = new java.io.StringWriter(1024);
		writeFile(writer, file);
		return writer.toString();
	}
	
	/**
	 * Copies the file, decoded as UTF-8, to the writer in chunks of up to 1024 chars; the writer
	 * stays open for the caller.
	 */
	public static void writeFile(java.io.Writer writer, java.io.File file) throws java.io.IOException {
		java.io.FileInputStream stream = new java.io.FileInputStream(file);
		try {
			java.io.InputStreamReader reader = new java.io.InputStreamReader(stream, "UTF8");
			
			char[] buffer = new char[1024];
			// read returns -1 at end of file, and each pass writes only the count actually read,
			// so a short last chunk carries no leftover buffer data.
			for (int length; (length = reader.read(buffer)) != -1;)
				writer.write(buffer, 0, length);
			
			reader.close();
		}
		finally {
			// The stream is closed in finally, so it is released even when decoding or writing
			// throws.
			stream.close();
		}
	}
	
	/**
	 * Escapes text for a double-quoted JavaScript string: quote and backslash get a backslash in
	 * front, and angle brackets become \x3c and \x3e so that no literal < or > appears; for
	 * example, a"<b becomes a\"\x3cb, and null writes nothing.
	 */
	public static void writeEscapedDoubleQuotes(Writer writer, String string) throws java.io.IOException {
		if (null != string) {
			for (int i = 0, length = string.length(); i < length; i++) {
				char c = string.charAt(i);
				if (c == '"' || c == '\\') {
					writer.write('\\');
					writer.write(c);
				}
				else if (c == '<') {
					writer.write("\\x3c");
				}
				else if (c == '>') {
					writer.write("\\x3e");
				}
				else {
					writer.write(c);
				}
			}
		}
	}
	
	/**
	 * Escapes text for a single-quoted HTML attribute by turning ', < and > into numeric
	 * references, so it's becomes it&#39;s; all other characters pass through unchanged, and null
	 * writes nothing.
	 */
	public static void writeEscapedSingleQuotes(Writer writer, String string) throws java.io.IOException {
		if (null != string) {
			for (int i = 0, length = string.length(); i < length; i++) {
				char c = string.charAt(i);
				if (c == '\'') {
					writer.write("&#39;");
				}
				else if (c == '<') {
					writer.write("&#60;");
				}
				else if (c == '>') {
					writer.write("&#62;");
				}
				else {
					writer.write(c);
				}
			}
		}
	}
	
	/**
	 * Turns <, > and & into entities for element text and drops NUL characters (case 0) entirely;
	 * null writes nothing.
	 */
	public static void writeXmlText(java.io.Writer writer, String string) throws java.io.IOException {
		if (null != string) {
			for (int i = 0, length = string.length(); i < length; i++) {
				char c = string.charAt(i);
				switch (c) {
				case '<':
					writer.write("&lt;");
					break;
				case '>':
					writer.write("&gt;");
					break;
				case '&':
					writer.write("&amp;");
					break;
				case 0:
					break;
				default:
					writer.write(c);
				}
			}
		}
	}
	
	/**
	 * A null array writes nothing; otherwise one option is written per category, in array order.
	 */
	public static void writeCategories(JspWriter out, String[] categories) throws java.io.IOException {
		if (null != categories) {
			for (String category : categories) {
				writeCategory(out, category);
			}
		}
	}
	
	public static void writeCategory(JspWriter out, String category) throws java.io.IOException {
		// The value attribute is encoded with StringUtils.escapeUnicode, while the visible text
		// uses XML escaping, so the same category is encoded differently in the two places.
		out.print("<option value='");
		out.print(StringUtils.escapeUnicode(category));
		out.print("'>");
		writeXmlText(out, category);
		out.println("</option>");
	}
	
	/**
	 * name and id get the same value, and checked is added only when bChecked is true.
	 */
	public static void writeCheckbox(JspWriter out, String sName, boolean bChecked) throws java.io.IOException {
		out.write("<input type='checkbox' name='");
		out.write(sName);
		out.write("' id='");
		out.write(sName);
		out.write("'");
		if (bChecked)
			out.write(" checked");
		out.write(" />");
	}
	
	/**
	 * Writes attributes for an element whose onclick reads the element's own code, msg, img and
	 * stacktrace attributes and passes them, with the dialog size, to showErrorDialog in the
	 * parent frame. Each data attribute is written only when it is non-null, and its value goes
	 * through single-quote escaping because the attributes are single-quoted.
	 */
	public static void writeErrorDialogAttributes(JspWriter out, String code, String msg, String img, String stacktrace, int nDialogWidth, int nDialogHeight) throws java.io.IOException {
		out.print("\tonclick='parent.showErrorDialog(this.getAttribute(\"code\")");
		out.print(", this.getAttribute(\"msg\")");
		out.print(", this.getAttribute(\"img\")");
		out.print(", this.getAttribute(\"stacktrace\")");
		out.print(", ");
		out.print(nDialogWidth);
		out.print(", ");
		out.print(nDialogHeight);
		out.println(")'");
		if (null != code) {
			out.print("\tcode='");
				writeEscapedSingleQuotes(out, code);
			out.println("'");
		}
		if (null != msg) {
			out.print("\tmsg='");
				writeEscapedSingleQuotes(out, msg);
			out.println("'");
		}
		if (null != img) {
			out.print("\timg='");
				writeEscapedSingleQuotes(out, img);
			out.println("'");
		}
		if (null != stacktrace) {
			out.print("\tstacktrace='");
				writeEscapedSingleQuotes(out, stacktrace);
			out.println("'");
		}
	}
	
	public static void writeErrorTable(JspWriter out, Throwable e, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException {
		writeErrorTable(out, e, resource, "../errors/img/critical.png");
	}
	
	public static void writeErrorTable(JspWriter out, Throwable e, com.calmelio.ctm.jsp.localization.IResource resource, String img) throws java.io.IOException {
		// The numeric code both labels the cell and selects the message key; for example, code
		// 5019 looks up "str_mw_error-5019".
		String code = Integer.toString(ErrorCodeMap.findErrorCode(e));
		String msg = resource.resolveString("str_mw_error-" + code, null);
		// Message fallback order: the per-code string, then the generic admin string, then the
		// generic server string, and last the exception's own localized message, XML-escaped. Each
		// later step runs only when every earlier lookup returned null.
		if (null == msg) {
			msg = resource.resolveString("str_GenericAdminError", null);
			if (null == msg) {
				msg = resource.resolveString("str_GenericServerError", null);
				if (null == msg) {
					String sMessage = e.getLocalizedMessage();
					if (null != sMessage) {
						java.io.StringWriter writer = new java.io.StringWriter();
						writeXmlText(writer, sMessage);
						msg = writer.toString();
					}
				}
			}
		}
		// Uses the default dialog size of 650 by 500 and attaches the full stack trace.
		writeErrorTable(out, code, msg, img, getStackTrace(e), 650, 500);
	}
	
	/**
	 * Writes a one-row table: the left cell holds the icon and the optional code and opens the
	 * error dialog when clicked, and the right cell prints msg exactly as given, which is why the
	 * Throwable overload XML-escapes an exception message before passing it here.
	 */
	public static void writeErrorTable(JspWriter out, String code, String msg, String img, String stacktrace, int nDialogWidth, int nDialogHeight) throws java.io.IOException {
		out.println("<table width='100%' cellpadding='0' cellspacing='0'>");
		out.println("<tr>");
			out.println("<td class='td_error p_text'");
				writeErrorDialogAttributes(out, code, msg, img, stacktrace, nDialogWidth, nDialogHeight);
			out.println(">");
				out.print("<img src='");
					out.print(img);
				out.print("' width='32px' height='32px' />");
				if (null != code) {
					out.print("<br><span class='link'>");
						out.print(code);
					out.println("</span>");
				}
			out.println("</td>");
			out.print("<td class='td_errorright p_text'>");
				out.print(msg);
			out.println("</td>");
		out.println("</tr>");
		out.println("</table>");
	}

	public static void writeLoginErrorTable(JspWriter out, Throwable e, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException {
		// These four login-related types get only the per-code message, no stack trace and a 700
		// by 500 dialog; any other throwable goes through the full fallback chain with its stack
		// trace.
		if (e instanceof LoginFailedException ||
				e instanceof NotAuthorizedException ||
				e instanceof AccountLockedException ||
				e instanceof AccountNotLicensedException) {
			String code = Integer.toString(ErrorCodeMap.findErrorCode(e));
			String msg = resource.resolveString("str_mw_error-" + code, null);
			writeErrorTable(out, code, msg, "../errors/img/critical.png", null, 700, 500);
		}
		else {
			writeErrorTable(out, e, resource, "../errors/img/critical.png");
		}
		
	}
	
	/**
	 * Bar width in pixels, out of 256: it is 0 when either argument is below 1, the full 256 once
	 * count reaches total, and otherwise proportional with a minimum of 1, so any progress shows.
	 */
	public static void writeProgressBar(JspWriter out, int count, int total) throws java.io.IOException {
		int width = 256;
		if (count < 1 || total < 1) {
			width = 0;
		}
		else if (count < total) {
			// The integer division runs before Math.round, so the value is already truncated:
			// count 1 of total 3 gives 256/3 = 85, and 1 of 1000 gives 0, which Math.max raises to
			// 1.
			width = Math.max(1, Math.round(width*count/total));
		}
		out.print("<div class='progressbar_back'><div class='progressbar_fore' style='width:");
			out.print(width);
		out.print("px'></div></div>");
	}
	
	/**
	 * Unlike writeCheckbox, name and id are set separately, so several radios can share one name.
	 */
	public static void writeRadio(JspWriter out, String sName, String sId, boolean bChecked) throws java.io.IOException  {
		out.write("<input type='radio' class='radio' name='");
		out.write(sName);
		out.write("' id='");
		out.write(sId);
		out.write("'");
		if (bChecked)
			out.write(" checked");
		out.write(" />");
	}
	
	/**
	 * Text input whose setRequired handler runs on key up, blur and mouse out; sId is its only
	 * identifier, and the value is single-quote escaped.
	 */
	public static void writeRequiredInput(JspWriter out, String sId, String sValue) throws java.io.IOException  {
		out.write("<input type='text' class='input' style='width:180px' id='");
		out.write(sId);
		out.write("' value='");
		writeEscapedSingleQuotes(out, sValue);
		out.write("' onkeyup='setRequired(this.id)' onblur='setRequired(this.id)' onmouseout='setRequired(this.id)'/>");
	}
	
	/**
	 * Chooses one of three renderings: a required text input when there are no options; a plain
	 * select when the selected value is empty or is one of the options; otherwise a select in the
	 * required style that shows the unknown value.
	 */
	public static void writeRequiredSelect(JspWriter out, String sName, String[] aOptions, String sSelectedOption) throws java.io.IOException  {
		
		if (null != aOptions && aOptions.length > 0) {
			if (null == sSelectedOption || sSelectedOption.length() == 0) {
				writeSelect(out, sName, aOptions, sSelectedOption);
			}
			else {
				for (String sOption : aOptions) {
					// If any option matches, the value is known, so the plain select is written
					// and the method returns early.
					if (sOption.equals(sSelectedOption)) {
						writeSelect(out, sName, aOptions, sSelectedOption);
						return;
					}
				}
				// Handles a selected value that is not in the list. On the first change, the
				// script restores the normal class and removes the last option, which is the stale
				// value appended below, so it cannot be picked again. For example, options A and B
				// with selected value C render A, B and C, with C selected; after the user picks
				// A, C is removed.
				out.write("<select style='width:180px' class='input_required' onchange='");
				out.write("this.className = \"input\";");
				out.write("var i = this.options.length - 1;");
				out.write("this.options.item(i).disabled = true;");
				out.write("this.options.remove(i);");
				out.write("' id='");
				out.write(sName);
				out.write("' name='");
				out.write(sName);
				out.println("'>");
					for (String sOption : aOptions) {
						writeSelectOption(out, sOption, false);
					}
					// The stale value is appended last and marked selected, which matches the
					// onchange script that removes option options.length - 1.
					writeSelectOption(out, sSelectedOption, true);
				out.println("</select>");
			}
		}
		else {
			writeRequiredInput(out, sName, sSelectedOption);
		}	
	}
	
	/**
	 * aOptions must be non-null; an option is marked selected when it equals sSelectedOption, so a
	 * null selection marks none.
	 */
	public static void writeSelect(JspWriter out, String sName, String[] aOptions, String sSelectedOption) throws java.io.IOException  {
		out.write("<select style='width:180px' id='");
		out.write(sName);
		out.write("' name='");
		out.write(sName);
		out.println("'>");
			for (String sOption : aOptions) {
				writeSelectOption(out, sOption, sOption.equals(sSelectedOption));
			}
		out.println("</select>");
	}
	
	/**
	 * Uses the value itself as the visible label.
	 */
	public static void writeSelectOption(JspWriter out, String sValue, boolean bIsSelected) throws java.io.IOException  {
		writeSelectOption(out, sValue, bIsSelected, sValue);
	}

	/**
	 * Enum values are compared by identity, and toString supplies the option value.
	 */
	public static <T extends Enum<T>> void writeSelectOption(JspWriter out, T eValue, T eSelectedValue, String ... aStrings) throws java.io.IOException  {
		writeSelectOption(out, eValue.toString(), eValue == eSelectedValue, aStrings);
	}
	
	/**
	 * The visible label joins all of aStrings, each XML-escaped, while the value attribute uses
	 * single-quote escaping.
	 */
	public static void writeSelectOption(JspWriter out, String sValue, boolean bIsSelected, String ... aStrings) throws java.io.IOException  {
		out.write("<option value='");
		writeEscapedSingleQuotes(out, sValue);
		out.write("'");
		if (bIsSelected)
			out.write(" selected");
		out.write(">");
		for (String sString : aStrings) {
			writeXmlText(out, sString);
		}
		out.println("</option>");
	}
	
	/**
	 * Each option label reads "rate (size)", for example "768 (720p)"; a rate missing from the
	 * size table gives "rate ()", because writeXmlText writes nothing for null.
	 */
	public static void writeSelectVideoRateOptions(JspWriter out, String[] aRates, String sSelectedRate) throws java.io.IOException {
		for (String sRate : aRates) {
			writeSelectOption(out, sRate, sRate.equals(sSelectedRate), sRate, " (", mRateToVideoSizeMap.get(sRate), ")" );
		}
	}
	
	public static void writeStatusIcon(JspWriter out, ConnectionStatus status, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException  {
		
		// A null status is shown as CONNECTING, with an orange icon.
		ConnectionStatus.State state = (null != status ? status.getConnectionState() : ConnectionStatus.State.CONNECTING);
		
		switch (state) {
		
		case CONNECTED:
			out.print("<img src='./img/ico_led_green.png' width='21' height='21' title='");
				out.print(resource.getString("str_linking_upStatus"));
			out.print("'>");
			break;
			
		case CONNECTING:
			out.print("<img src='./img/ico_led_orange.png' width='21' height='21' title='");
				out.print(resource.getString("str_admin_SD_connecting"));
			out.print("'>");
			break;
			
		case DISCONNECTING:
			out.print("<img src='./img/ico_led_orange.png' width='21' height='21' title='");
				out.print(resource.getString("str_admin_SD_disconnecting"));
			out.print("'>");
			break;
		// DISCONNECTED starts with code 5019 and its message. When the status carries a connection
		// error, that error's mapped code, its per-code message (falling back to the 5019 text)
		// and its stack trace are used instead.
		case DISCONNECTED:
			{
				String code = "5019";
				String desc = resource.getString("str_mw_error-5019");
				String stacktrace = null;
				
				// check if there's a problem to display
				if (null != status) {
					Throwable error = status.getConnectionError();
					if (null != error) {
						code = Integer.toString(ErrorCodeMap.findErrorCode(error));
						desc = resource.resolveString("str_mw_error-" + code, desc);
						stacktrace = Helper.getStackTrace(error);
					}
				}
				
				writeStatusIcon(out, code, desc, stacktrace, resource);
			}
			break;
		}
	}
	
	public static void writeStatusIcon(JspWriter out, RegistrationStatus registration, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException  {

		String msg = null;
		// A null registration is shown as REGISTERING.
		RegistrationStatus.Status status = (null != registration ? registration.getStatus() : RegistrationStatus.Status.REGISTERING);

		switch (status) {
		
		case REGISTERED:
			out.print("<img src='./img/ico_led_green.png' width='21' height='21' title='");
				out.print(resource.getString("str_link_mcu_sip_success"));
			out.print("'>");
			break;
			
		case REGISTERING:
			out.print("<img src='./img/ico_led_orange.png' width='21' height='21' title='");
				out.print(resource.getString("str_link_mcu_sip_registering"));
			out.print("'>");
			break;

		// Uses the registration's details text when there is one, otherwise the unknown-status
		// string; no code is shown.
		case NOTREGISTERED:
			if (null != registration)
				msg = registration.getDetails();
			if (null == msg)
				msg = resource.getString("str_admin_SD_Status_GKUnknown");
			writeStatusIcon(out, null, msg, null, resource);
			break;

		case UNKNOWN:
			msg = resource.getString("str_admin_SD_Status_GKUnknown");
			writeStatusIcon(out, null, msg, null, resource);
			break;
		}
	}
		
	public static void writeStatusIcon(JspWriter out, DirectoryStatus status, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException  {
		
		// A null status is shown as SYNCHRONIZING.
		DirectoryStatus.SynchronizationState state = (null != status ? status.getSynchronizationState() : DirectoryStatus.SynchronizationState.SYNCHRONIZING);
		
		switch (state) {
		
		case NOT_SYNCHRONIZED:
			out.print("<img src='./img/ico_led_orange.png' width='21' height='21' title='");
				out.print(resource.getString("str_admin_SD_DirectoryStatus_NotSynchronized"));
			out.print("'>");
			break;
			
		case SYNCHRONIZING:
			out.print("<img src='./img/ico_led_orange.png' width='21' height='21' title='");
				out.print(resource.getString("str_admin_SD_DirectoryStatus_Synchronizing"));
			out.print("'>");
			break;
			
		case SYNCHRONIZED:
			out.print("<img src='./img/ico_led_green.png' width='21' height='21' title='");
				out.print(resource.getString("str_admin_SD_DirectoryStatus_Synchronized"));
			out.print("'>");
			break;
			
		// Shows the exception's getMessage text and stack trace with no error code; the message
		// stays null when there is no status or no error.
		case SYNCHRONIZATION_ERROR:
			{
				String message = null;
				String stacktrace = null;
				
				if (null != status) {
					Throwable e = status.getSynchronizationError();
					if (null != e) {
						message = e.getMessage();
						stacktrace = Helper.getStackTrace(e);
					}
				}
				
				writeStatusIcon(out, null, message, stacktrace, resource);
			}
			break;
		}
	}
	
	/**
	 * Writes the localized name of a synchronization state; state must be non-null, because a
	 * switch on a null enum throws NullPointerException.
	 */
	public static void writeSynchronizationState(JspWriter out, DirectoryStatus.SynchronizationState state, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException {
		
		String sStringId = null;
		
		switch (state) {
		
		case NOT_SYNCHRONIZED:
			sStringId = "str_admin_SD_DirectoryStatus_NotSynchronized";
			break;
			
		case SYNCHRONIZING:
			sStringId = "str_admin_SD_DirectoryStatus_Synchronizing";
			break;
			
		case SYNCHRONIZED:
			sStringId = "str_admin_SD_DirectoryStatus_Synchronized";
			break;
			
		case SYNCHRONIZATION_ERROR:
			sStringId = "str_admin_SD_DirectoryStatus_SynchronizationError";
			break;
		}
		
		out.write(resource.resolveString(sStringId));
	}

	/**
	 * Writes a red icon whose tooltip is "code : description" (without the code when it is null),
	 * followed by the get-details hint. Clicking it opens the error dialog with the same code,
	 * description and stack trace.
	 */
	private static void writeStatusIcon(JspWriter out, String code, String desc, String stacktrace, com.calmelio.ctm.jsp.localization.IResource resource) throws java.io.IOException {
		out.print("<img src='./img/ico_led_red.png' width='21' height='21' title='");
			if (null != code) {
				out.print(code);
				out.print(" : ");
			}
			writeEscapedSingleQuotes(out, desc);
			out.println();
			out.print(resource.getString("str_admin_SD_GetDetails"));
		out.println("'");
			writeErrorDialogAttributes(out, code, desc, "../errors/img/critical.png", stacktrace, 650, 500);
		out.print(">"); 
	}
	
	/**
	 * Image of the port usage graph. Height and width go into both the query string and the img
	 * attributes only when both are non-zero; for example, 300 by 200 gives a src ending in
	 * &height=200&width=300, with height='200' and width='300'.
	 */
	public static void writePortGraph(JspWriter out, int iWidth, int iHeight) throws java.io.IOException {
		out.write("<img src='/scopia/portgraph?class=PortUsageMonitor");
		if (iHeight != 0 && iWidth != 0) {
			out.write("&height=");
			out.print(iHeight);
			out.write("&width=");
			out.print(iWidth);
			out.write("' height='");
			out.print(iHeight);
			out.write("' width='");
			out.print(iWidth);
		}
		out.write("' />");
	}

	/**
	 * Process-wide flags recording whether IWA was running and whether it needs a restart; only
	 * these static methods change them.
	 */
	public static class IWA {
	
		public static void setIWAPreviouslyRunning(boolean wasRunning) {
			bIWAPreviouslyRunning = wasRunning;
		}
		
		public static boolean wasIWAPreviouslyRunning() {
			return bIWAPreviouslyRunning;
		}
		
		/**
		 * Starting while already marked as running flags a restart: the first start leaves the
		 * restart flag false, and any later start sets it to true. The running flag is set either
		 * way.
		 */
		public static void event_StartingIWA() {
			bIWARequiresRestart = bIWAPreviouslyRunning;
			bIWAPreviouslyRunning = true;
		}
		
		/**
		 * Clears only the restart flag; bIWAPreviouslyRunning keeps its value.
		 */
		public static void event_StoppingIWA() {
			bIWARequiresRestart = false;
		}
	
		public static void event_IWAPropertiesChanged() {
			// if IWA is running and the application properties have been changed, restart is required
			if (bIWAPreviouslyRunning) {
				bIWARequiresRestart = true;
			}
		}
		
		public static boolean isIWARestartRequired() {
			return bIWARequiresRestart;
		}
		
		private static boolean bIWAPreviouslyRunning = false;
		private static boolean bIWARequiresRestart = false;
	}
	
	/**
	 * Reflects only the IWA restart flag.
	 */
	public static boolean isSystemRestartRequired() {
		return IWA.isIWARestartRequired();
	}
	
	private Helper() {}
}
