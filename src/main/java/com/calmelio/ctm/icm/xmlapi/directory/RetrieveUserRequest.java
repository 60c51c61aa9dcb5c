package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Represents a request for the server which retrieves user information. Each request must be instantiated and filled with relevant data before
 * it is sent to the server.
 * 
 */
public class RetrieveUserRequest extends DirectoryRequest {

	/**
	 * loginName and userID are mutually exclusive. Each setter throws IllegalStateException once
	 * the other is non-null; setting one back to null lifts the block.
	 */
	private String loginName;
	private String userID;
	private XMLAPIConstants.UserQueryType queryType = XMLAPIConstants.UserQueryType.ALL;

	/**
	 * Creates default request instance.
	 */
	public RetrieveUserRequest() {
		setMessageName("Retrieve_User_Request");
	}

	/**
	 * Sets the user's login name. Should be specified if user ID is not set.
	 * 
	 * @param theName
	 *            the user's login name.
	 */
	public void setLoginName(String theName) {
		if (null != userID) {
			throw new IllegalStateException("Cannot set login name - user ID was already added to the request");
		}

		loginName = theName;
	}

	/**
	 * Sets the desired query type for the response.
	 * 
	 * @param theQueryType
	 *            the desired query type.
	 */
	public void setQueryType(XMLAPIConstants.UserQueryType theQueryType) {
		queryType = theQueryType;
	}

	/**
	 * Sets the user's ID. Should be specified if user's login name is not set.
	 * 
	 * @param theId
	 *            the user's ID.
	 */
	public void setUserID(String theId) {
		if (null != loginName) {
			throw new IllegalStateException("Cannot set user ID - login name was already added to the request");
		}

		userID = theId;
	}

	@Override
	protected byte[] getMessageBody() {
		// Login name takes precedence. With neither set, serialization fails instead of sending a
		// request with no user key.
		if (null != loginName) {
			m_RequestBuilder.writeNode("LoginID", loginName);
		} else if (null != userID) {
			m_RequestBuilder.writeNode("UserID", userID);
		} else {
			throw new IllegalStateException(
					"Either login name or user ID must be set before converting request to the byte array");
		}

		// Always written, defaulting to ALL when setQueryType was never called.
		m_RequestBuilder.writeNode("QueryType", queryType.toString());

		return super.getMessageBody();
	}

}
