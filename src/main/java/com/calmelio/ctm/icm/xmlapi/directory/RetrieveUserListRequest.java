package com.calmelio.ctm.icm.xmlapi.directory;

/**
 *	Request to retrieve the list of configured users
 *	from the ICM database.
 *
 */
public class RetrieveUserListRequest extends DirectoryRequest {
	
	/**
	 * Defaults to ALL, so a request without setQueryType asks for every user.
	 */
	private XMLAPIConstants.UserQueryType queryType = XMLAPIConstants.UserQueryType.ALL;
	private long snapshotTimestamp;
	
	/**
	 * Constructor.
	 * Simply sets the request name.
	 */
	public RetrieveUserListRequest() {
		setMessageName("Retrieve_User_List_Request");
	}

	/**
	 * Specifies type of the retrieve results. 
	 * 
	 * @param queryType
	 */
	public void setQueryType(XMLAPIConstants.UserQueryType queryType) {
		this.queryType = queryType;
	}
	
	/**
	 * Sets snapshot timestamp for the request.
	 * This value is used in the delta queries
	 * to determine which changes have already
	 * happened since this timestamp. 
	 * Negative values are replaced with 0.
	 * 
	 * @see XMLAPIConstants.UserQueryType
	 * 
	 * @param snapshotTimestamp
	 */
	public void setSnapshotTimestamp(long snapshotTimestamp) {
		// Negative input is clamped, e.g. -5 is sent as 0; an unset value is also 0.
		this.snapshotTimestamp = snapshotTimestamp > 0 ? snapshotTimestamp : 0;
	}

	@Override
	protected byte[] getMessageBody() {
		// Both nodes go into the shared builder before super returns the bytes. A null query type
		// makes toString throw here.
		m_RequestBuilder.writeNode("QueryType", queryType.toString());
		m_RequestBuilder.writeNode("SnapshotTimestamp", snapshotTimestamp);
		return super.getMessageBody();
	}
}
