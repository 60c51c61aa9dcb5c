/*
 * Base for the requests in this package; each one starts with the inherited line separator set to
 * null.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.xmlapi.XMLRequest;

public abstract class Request extends XMLRequest
{
	public Request()
	{
		setLineSeparator(null);
	}
}
