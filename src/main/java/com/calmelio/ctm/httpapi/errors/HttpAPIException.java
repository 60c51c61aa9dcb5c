package com.calmelio.ctm.httpapi.errors;

/**
 * Base for all API errors. errorCode is the value written to STATUS/CODE. responseData is set only
 * by the (int, String, String) constructor.
 */
public class HttpAPIException extends Exception
{
	private static final long serialVersionUID = 364888708056468219L;
	
	
	private final int errorCode;
	private final String responseData;
	public int getErrorCode() 
	{
		return errorCode;
	}

	public HttpAPIException(int iErrorCode)
	{
		super();
		errorCode = iErrorCode;
		responseData = null;
	}

	public HttpAPIException(int iErrorCode, String sMsg)
	{
		super(sMsg);
		errorCode = iErrorCode;
		responseData = null;
	}

	public HttpAPIException(int iErrorCode, Throwable e)
	{
		super(e);
		errorCode = iErrorCode;
		responseData = null;
	}

	public HttpAPIException(int iErrorCode, String sMsg, Throwable e)
	{
		super(sMsg, e);
		errorCode = iErrorCode;
		responseData = null;
	}
	
	public HttpAPIException(int iErrorCode, String sErrorMsg, String sResponseData)
	{
		super(sErrorMsg);
		errorCode = iErrorCode;
		responseData = sResponseData;
	}
	
	/**
	 * If the exception has real error message, returns it.<br/>
	 * Otherwise:<br/>
	 * The function gets the error message for the deepest level of the exception.<br/>
	 * meaning, for example, if this exception's message is empty, it walks down
	 * the stack to get the error message of the base exception.<br/>
	 * If the deepest level doesn't have an error message either,
	 * the function returns this class's name.
	 */
	@Override
	public String getMessage() 
	{
		String msg = super.getMessage();
		
		if (null != msg && msg.length() > 0)
		{
			return msg;
		}
		
		Throwable error = this;
		Throwable cause;
		// Walks down the cause chain until some cause gives a non-empty message. A cause that is
		// itself an HttpAPIException applies this same fallback.
		while (null == msg || 0 == msg.length())
		{
			cause = error.getCause();
			if (null != cause)
			{
				error = cause;
				msg = error.getMessage();
			}
			else
			{
				//get the last portion of the class's name (without package prefix)
				msg = error.getClass().getName();
				int ind = msg.lastIndexOf('.');
				if (ind >= 0)
				{
					// ++ind steps past the dot. A name ending in '.' is kept whole.
					if (++ind < msg.length())
					{
						msg = msg.substring(ind);
					}
				}
				break;
			}
		}
		
		return msg;
	}
	
	/** returns any extra data this exception wants to report in the Http Response.
	 * The definition of data, and its validation is up to the caller
	 * returns null if no data needs to be written in the Http Response */
	public String getResponseData()
	{
		return responseData;
	}

}
