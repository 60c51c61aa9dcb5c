package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the dial plan info command of HttpAPI. The command embeds into
 * the response the contents of the "dialplanhelp.html" file, if the dial-plan
 * help is enabled in the settings and the file exists.
 */
public class GetDialPlanInfoCommand extends AbstractModerationCommand {
	/**
	 * Overrides the default behavior of AbstractModerationCommand. Valid users
	 * are authorized directly; otherwise the base class's moderator
	 * authorization is applied.
	 */
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		if (!auth.isValidUser()) {
			super.authorizeRequest(auth, req, resp, params);
		}
	}

	/**
	 * The file is read only when the invitation setting enabledialplanhelp is true. If it is off
	 * or the file is missing, an empty dialplaninfo element is written instead.
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		File file = null;
		// check whether the extended dial-plan help page is turned on
		if (Helper.Tools.getSettingMgr().getPropertyAsBoolean("invitation", "enabledialplanhelp", false)) {
			// test for the dialplanhelp.html file
			String sFile = FileUtils.composeAbsolutePath("dialplanhelp.html", false);
			file = new File(sFile);
		}

		if (null != file && file.exists()) {
			sb.append("<dialplaninfo>\r\n");

			// opening CDATA tag
			sb.append("<![CDATA[");

			// copy the file to the response stream
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			// The file is decoded as UTF-8 and appended unchanged inside the CDATA section, so its
			// markup is not escaped.
			try {
				char[] buff = new char[1024];
				int count = 0;
				// The loop stops when read returns -1 at end of stream.
				while ((count = reader.read(buff)) > 0) {
					sb.append(buff, 0, count);
				}
			} finally {
				try {
					// Close failures are ignored so they cannot replace an exception raised while
					// reading.
					reader.close();
				} catch (IOException ignore) {
				}
			}

			// closing CDATA tag
			sb.append("]]>\r\n");

			sb.append("</dialplaninfo>\r\n");
		} else {
			// clear dial plan info block
			sb.append("<dialplaninfo/>\r\n");
		}
	}
}
