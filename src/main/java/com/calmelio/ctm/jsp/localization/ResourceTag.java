package com.calmelio.ctm.jsp.localization;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.localization.ILocalizationMgr;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Loads the string map for uri and a locale. It then stores itself as a request attribute named by
 * uri, so nested tags and getResource can find it.
 */
public class ResourceTag extends TagSupport implements IResource
{
	private static final long		serialVersionUID	= 1L;
	private String					uri					= null;
	protected Locale				locale				= null;
	protected Map<String, String>	stringMap			= null;
	private Map<String, String>		replacedStringMap	= null;

	/**
	 * Static method to get the resource tag for the given URI.
	 * 
	 * @param request - Servlet request
	 * @param uri - The URI of the resource tag
	 * @return The resource tag for the given URI. If none is found, an exception is thrown.
	 * @throws JspTagException If no resource tag is found for the URI in the current request.
	 */
	public static IResource getResource(ServletRequest request, String uri) throws JspTagException
	{
		IResource tag = (IResource) request.getAttribute(uri);
		if (null == tag)
			throw new JspTagException("ResourceTag for the given URI was not found.");

		return tag;
	}

	/**
	 * Sets the URI attribute for the current resource
	 */
	public void setUri(String uri)
	{
		this.uri = uri;
	}

	/**
	 * Sets the LCID attribute for the current resource
	 */
	public void setLcid(String lcid)
	{
		// if LCID is given - use it to get locale
		if (null != lcid)
			locale = new Locale(lcid.substring(0, 2), lcid.length() != 5 ? "" : lcid.substring(3, 5).toUpperCase());
	}

	@Override
	public int doStartTag() throws JspTagException
	{
		pageContext.getResponse().setCharacterEncoding("utf-8");

		try
		{
			ILocalizationMgr localizationMgr = (ILocalizationMgr) ObjectFactory.getObject("LocalizationMgr");

			// first, try to use the explicitly defined (in jsp) locale (if given)
			if (null != locale)
				stringMap = localizationMgr.getStringMap(uri, locale);

			// The first map found wins, in this order: the explicit locale, each browser locale in
			// order, then en_US.
			if (null == stringMap)
			{
				// search the browser locales for a matching resource file
				Enumeration<?> locales = pageContext.getRequest().getLocales();
				while (null == stringMap && locales.hasMoreElements())
				{
					locale = (Locale) locales.nextElement();
					stringMap = localizationMgr.getStringMap(uri, locale);
				}

				// if we failed to find a resource file, fallback to en_US
				if (null == stringMap)
				{
					locale = Locale.US;
					stringMap = localizationMgr.getStringMap(uri, locale);
				}
			}

			// This is set only after a map is chosen, and getResource finds the tag through this
			// attribute.
			pageContext.getRequest().setAttribute(uri, this);
		}
		catch (Throwable e)
		{
			throw new JspTagException(e);
		}

		return EVAL_BODY_INCLUDE;

	}

	@Override
	public int doEndTag() throws JspException
	{
		// All state is cleared so that a reused instance starts with no locale and no map.
		// Otherwise the browser-locale search would be skipped.
		uri = null;
		locale = null;
		stringMap = null;
		replacedStringMap = null;

		return super.doEndTag();
	}

	@Override
	public Locale getLocale()
	{
		return locale;
	}

	@Override
	public String getString(String sID)
	{
		// A missing ID returns the ID itself.
		return getString(sID, sID);
	}

	@Override
	public String getString(String sID, String sDefault)
	{
		String string;

		// first try to get the string from the replaced string map
		if (null != replacedStringMap)
		{
			// Strings set through replaceString take precedence over the loaded map.
			string = replacedStringMap.get(sID);
			if (null != string)
				return string;
		}

		// otherwise get it from the preloaded string map
		if (null != stringMap)
		{
			string = stringMap.get(sID);
			if (null != string)
				return string;
		}

		return sDefault;
	}

	@Override
	public String resolveString(String sID)
	{
		return resolveString(sID, sID);
	}

	@Override
	public String resolveString(String sID, String sDefault)
	{
		// A null default is used so that only strings actually found are resolved. Otherwise
		// sDefault is returned as is.
		String str = getString(sID, null);
		if (null != str)
		{
			StringBuilder sb = new StringBuilder(str.length());
			resolveString(sb, str);
			return sb.toString();
		}

		return sDefault;
	}

	private void resolveString(StringBuilder sb, String str)
	{
		int index = 0;
		while (index < str.length())
		{
			int i = str.indexOf("[$", index);
			if (i == -1)
			{
				sb.append(str.substring(index));
				break;
			}
			else
			{
				int start = i + 2;
				int end = str.indexOf("$]", start);
				if (end == -1)
				{
					// An unterminated "[$" is copied literally, together with everything after it.
					sb.append(str.substring(index));
					break;
				}
				else
				{
					if (index != i)
						sb.append(str.substring(index, i));
					// The referenced value is expanded recursively. For example, "a [$X$] b" with
					// X="1" gives "a 1 b".
					resolveString(sb, getString(str.substring(start, end)));
					index = end + 2;
				}
			}
		}
	}

	public void replaceString(String key, String value)
	{
		if ((null != key) && (null != value))
		{
			if (null == replacedStringMap)
				replacedStringMap = new HashMap<String, String>();

			replacedStringMap.put(key, value);
		}
	}
}
