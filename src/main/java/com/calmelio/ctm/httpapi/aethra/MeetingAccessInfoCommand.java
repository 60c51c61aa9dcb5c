/*
 * Writes a meeting_access XML element built from settings. Each invitation text found (desktop,
 * phone, h323) is unescaped into its own child node. The configured external name becomes a url
 * node with its trailing slashes removed. A setting that is absent produces no node.
 */
package com.calmelio.ctm.httpapi.aethra;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MeetingAccessInfoCommand extends com.calmelio.ctm.httpapi.sds.MeetingAccessInfoCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
		Parameters prm, StringBuilder output) throws Exception
	{
		XmlTags.addBeginTextNode(output,"meeting_access");	

		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		// The null default makes an unset property skip its element rather than write an empty
		// one.
		String sMsg = settings.getProperty("invitation","desktop",null);
		if(null!=sMsg)
		{
			XmlTags.addTextNode(output,"desktop",StringUtils.unescape(sMsg));
		}
		sMsg = settings.getProperty("invitation","phone",null);
		if(null!=sMsg)
		{
			XmlTags.addTextNode(output,"phone",StringUtils.unescape(sMsg));
		}
		sMsg = settings.getProperty("invitation","h323",null);
		if(null!=sMsg)
		{
			XmlTags.addTextNode(output,"h323",StringUtils.unescape(sMsg));
		}

		String sUrl = settings.getProperty("settings","externalname",null);
		if(null!=sUrl)
		{
			// Strips every trailing slash: "host/app//" becomes "host/app", and a value made only
			// of slashes becomes an empty url.
			while(sUrl.endsWith("/"))
			{
				sUrl = sUrl.substring(0,sUrl.length()-1);
			}
			XmlTags.addTextNode(output,"url",sUrl);
		}

		XmlTags.addEndTextNode(output,"meeting_access");
	}

}
