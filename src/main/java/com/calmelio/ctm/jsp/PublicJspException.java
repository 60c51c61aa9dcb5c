package com.calmelio.ctm.jsp;

import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;

import javax.servlet.ServletException;

/**
 * <code>PublicJspException</code> contains an error code that is public. The error code
 * refers to a list of public error codes that can be displayed to the user. The public error codes 
 * are received as a parameter of the ctor.
 * 
 * @see ErrorCodeMap#findErrorCode(Throwable)
 */
public class PublicJspException extends ServletException
{
	private static final long serialVersionUID = 1L;

	public static final int	ERR_OPERATING_SYSTEM_NOT_SUPPORTED	= 50;
	public static final int	ERR_INSTALL_MANAGER_FAILED			= 51;
	public static final int	ERR_QUICKTIME_FAILED				= 52;
	
	/**
	 * Stays 1 unless a cause's code is found in the public list, so a code that is not listed is
	 * never carried by this exception.
	 */
	private int m_errorCode = 1;
	private String m_url = null;
    private boolean m_embedded = false;

	public PublicJspException(Throwable cause, int[] publicErrorCodes)
	{
		this(cause, publicErrorCodes, null, false);
	}

	public PublicJspException(Throwable cause, int[] publicErrorCodes, String url, boolean embedded)
	{
		super(cause);
		// A null list keeps the code at 1. For example, if the cause maps to 51, the list {50, 51}
		// gives 51 and the list {50} gives 1.
		if (null != publicErrorCodes)
		{
			int errorCode = ErrorCodeMap.findErrorCode(cause);
			for (int publicErrorCode : publicErrorCodes)
			{
				if (errorCode == publicErrorCode)
				{
					m_errorCode = errorCode;
					break;
				}
			}
		}

		m_url = url;
		m_embedded = embedded;
	}

	public PublicJspException(int errorCode, String message)
	{
		this(errorCode, message, null, false);
	}

	/**
	 * The code is taken as given, with no check against a list of public codes.
	 */
	public PublicJspException(int errorCode, String message, String url, boolean embedded)
	{
		super(message);
		m_errorCode = errorCode;
		m_url = url;
		m_embedded = embedded;
	}

    /**
     * This ctor differs from <code>PublicJspException(int,String)</code> in its explicit statement
     * that an exception occurred. When we throw a new <code>PublicJspException</code> from within a catch clause,
     * we encapsulate the original exception (rather than merely referring to it by using its message
     * string).
     */
	public PublicJspException(int errorCode, Throwable cause)
	{
		this(errorCode, cause, null, false);
	}

    /**
     * Same as the message form, but the cause is kept, and the code is again used without any
     * public-list check.
     */
    public PublicJspException(int errorCode, Throwable cause, String url, boolean embedded)
    {
        super(cause);
        m_errorCode = errorCode;
        m_url = url;
        m_embedded = embedded;
    }

    public int getErrorCode()
	{
		return m_errorCode;
	}

	public String getRedirectURL()
	{
		return m_url;
	}

	public boolean isPageEmbedded()
	{
		return m_embedded;
	}

}
