package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Request to retrieve the global address book,
 * i.e. all of the terminals in the ICM.
 * 
 */
public class RetrieveGlobalAddressBookRequest extends DirectoryRequest {

	/**
	 * Defaults to ALL, so a request without setQueryType asks for every terminal.
	 */
	private XMLAPIConstants.GlobalAddressBookQueryType queryType = XMLAPIConstants.GlobalAddressBookQueryType.ALL;
	private long snapshotTimestamp;

	/**
	 * Constructor.
	 */
	public RetrieveGlobalAddressBookRequest() {
		setMessageName("Retrieve_Global_Address_Book_Request");
	}

	/**
	 * Specifies type of the retrieve results. 
	 * 
	 * @param queryType
	 */
	public void setQueryType(XMLAPIConstants.GlobalAddressBookQueryType queryType) {
		this.queryType = queryType;
	}

	/**
	 * Sets snapshot timestamp for the request.
	 * This value is used in the delta queries
	 * to determine which changes have already
	 * happened since this timestamp. 
	 * Negative values are replaced with 0.
	 * 
	 * @see XMLAPIConstants.GlobalAddressBookQueryType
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
