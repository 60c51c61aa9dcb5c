package com.calmelio.ctm.jsp.localization;

import com.calmelio.ctm.localization.XmlLocalizationParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.jsp.JspTagException;

/**
 * Loads strings from XML files under /initial/ in the web application rather than from the
 * localization manager.
 */
public class InitialTag extends ResourceTag
{
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspTagException
	{
		URL file = null;

		pageContext.getResponse().setCharacterEncoding("utf-8");

		try
		{
			// first, try to use the explicitly defined (in jsp) locale (if given)
			if (null != locale)
				file = getFileURL();

			if (null == file)
			{
				// search the browser locales for a matching resource file
				Enumeration<?> locales = pageContext.getRequest().getLocales();
				while (null == file && locales.hasMoreElements())
				{
					// The locale field is overwritten with each browser locale tried, so it ends
					// up naming the one whose file was found.
					locale = (Locale) locales.nextElement();
					file = getFileURL();
				}

				// if we failed to find a resource file, fallback to en_US
				if (null == file)
				{
					locale = Locale.US;
					file = getFileURL();
				}
			}

			// parse the resource file we found
			stringMap = XmlLocalizationParser.parseStrings(file);

			// also always parse the "strings.xml" from the /initial/ folder
			URL			common	= pageContext.getServletContext().getResource("/initial/strings.xml");
			// The common strings are merged last, so they override locale entries that have the
			// same key.
			stringMap.putAll(XmlLocalizationParser.parseStrings(common));

		}
		catch (Throwable e)
		{
			throw new JspTagException(e);
		}

		return EVAL_BODY_INCLUDE;
	}

	private URL getFileURL()
	{
		URL	file = null;
		try
		{
			String language = locale.getLanguage();
			String country = locale.getCountry();
			if (country.length() > 0)
				file = pageContext.getServletContext().getResource("/initial/strings_" + language + "-" + country.toLowerCase() + ".xml");

			if (null == file)
				file = pageContext.getServletContext().getResource("/initial/strings_" + language + ".xml");
		}
		catch (MalformedURLException e) {}

		return file;
	}
}
