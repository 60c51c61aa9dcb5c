/*
 * Prints one entry of a per-locale language map. It takes the locale of the nearest enclosing
 * ResourceTag, asks the "LocalizationMgr" object for that locale's map, and writes the value
 * stored under the key attribute.
 */
package com.calmelio.ctm.jsp.localization;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.localization.ILocalizationMgr;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class LanguageTag extends TagSupport
{
	private static final long	serialVersionUID	= 1L;

	private String				key					= null;

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public int doStartTag() throws JspTagException
	{
		ResourceTag tag = (ResourceTag) findAncestorWithClass(this, ResourceTag.class);
		if (null != tag)
		{
			Locale locale = tag.getLocale();
			try
			{
				ILocalizationMgr localizationMgr = (ILocalizationMgr) ObjectFactory.getObject("LocalizationMgr");

				Map<String, String> languageMap = localizationMgr.getLanguageMap(locale);
				// A key with no entry writes nothing, but a missing map for the locale is an
				// error.
				if (null != languageMap)
				{
					try
					{
						String value = languageMap.get(key);
						if (null != value)
							pageContext.getOut().write(value);
					}
					catch (IOException e)
					{
						throw new JspTagException(e);
					}
				}
				else
					throw new JspTagException("Map of language attributes not found for locale: " + locale.getDisplayLanguage());
			}
			catch (Throwable e)
			{
				// Every exception from the try block reaches the caller wrapped again here,
				// including the tag's own JspTagException.
				throw new JspTagException(e);
			}
		}
		else
			throw new JspTagException("LanguageTag must be inside a ResourceTag");

		return SKIP_BODY;
	}
}
