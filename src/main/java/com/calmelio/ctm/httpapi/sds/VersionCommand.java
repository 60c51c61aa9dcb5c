/*
 * Writes version information as XML fragments into the response buffer: a PRODUCT_VERSION text
 * node, a cclt element, and an installmgr element when that component is enabled. Every value
 * comes from the settings manager by section and key, with null as the default.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionCommand extends AbstractPublicCommand {

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		
		XmlTags.addTextNode(sb, "PRODUCT_VERSION", settings.getProperty("settings", "version", null));
		
		// Elements are built by hand: the opening tag is appended, attributes are added, then it
		// is closed as a self-closing tag followed by CRLF.
		sb.append("<cclt");
		XmlTags.addAttribute(sb, "version", settings.getProperty("cclt", "version", null));
		XmlTags.addAttribute(sb, "productid", settings.getProperty("cclt", "productid", null));
		sb.append("/>\r\n");
		
		// A missing enabled setting counts as true, so the installmgr element is written unless it
		// is explicitly disabled.
		if (settings.getPropertyAsBoolean("installmgr", "enabled", true)) {
			sb.append("<installmgr");
			XmlTags.addAttribute(sb, "installer", settings.getProperty("installmgr", "installer", null));
			XmlTags.addAttribute(sb, "packages", settings.getProperty("installmgr", "packages", null));
			XmlTags.addAttribute(sb, "version", settings.getProperty("installmgr", "version", null));
			XmlTags.addAttribute(sb, "progid", settings.getProperty("installmgr", "progid", null));
			sb.append("/>\r\n");
		}		
	}

	public int[] getPublicErrorCodes() {
		return null;
	}

}
