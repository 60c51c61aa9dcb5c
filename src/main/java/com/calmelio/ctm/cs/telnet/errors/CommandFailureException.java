package com.calmelio.ctm.cs.telnet.errors;

import java.util.ArrayList;
import java.util.List;

/** 
 * CommandFailureException is thrown in case of general telnet command failure
 * (returned status is "ERROR"). 
 */
public class CommandFailureException extends TelnetException {

  private static final long serialVersionUID = 1L;
	
	private List<String> responseList;


  /** 
   * Creates a CommandFailureException with the specified details message.
   * 
   * @param message  error details
   * @param response one of the response strings that triggered the exception
   */
  public CommandFailureException(String message, String response) {
    super(message);
    // The single response is wrapped in a one-element list, so getResponseList has the same shape
    // for both constructors.
    responseList = new ArrayList<String>(1);
    responseList.add(response);
  }

  
  /** 
   * Creates a CommandFailureException with the specified details message.
   * 
   * @param message  error details
   * @param responseList list of response strings that triggered the exception
   */
  public CommandFailureException(String message, List<String> responseList) {
    super(message);
    // The list is stored as given, so later changes by the caller show through. It may be null,
    // which getFirstError handles.
    this.responseList = responseList;
  }

	
	/**
	 * Gets the list of response strings that triggered the exception.
	 * 
	 * @return list of responses that triggered the exception
	 */
	public List<String> getResponseList() {
		return responseList;
	}
	
	
	/**
	 * Gets the first of the response strings that starts with "ERROR".
	 * Note that there could be several response strings ("ERROR" or "OK").
	 * 
	 * @return the first response that starts with "ERROR", or the exception message if there is none
	 */
	public String getFirstError() {
		String sError = null;
		if (null != responseList) {
			for (String response: responseList) {
				// The match is a case-sensitive prefix test. When no response matches, the
				// exception message is returned.
				if (response.startsWith("ERROR")) {
					sError = response;
					break;
				}
			}
		}
    return null != sError ? sError : getMessage();
	}
	
}
