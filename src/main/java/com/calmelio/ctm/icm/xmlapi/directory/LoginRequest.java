package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Directory authentication request message.
 */
public class LoginRequest extends DirectoryRequest {
 	
	/**
	 * Sets login name. This method must be called before converting the request to byte array.
	 * @param loginName the login name
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	/**
	 * Sets password. It is sent Base64 encoded; <code>null</code> is sent as an empty password.
	 * @param password password
	 */
	public void setPassword(char[] password) {
		// A null password becomes an empty string, so only a missing call leaves pwd null.
		this.pwd = (password != null) ? String.valueOf(password) : "";
	}
	
	public LoginRequest() {
		setMessageName("Login_Request");
	}
	
	/**
	 * LoginID and Password are appended to m_RequestBuilder before the base class prepends the
	 * header. pwd is null only when setPassword was never called.
	 */
	@Override
	protected byte[] getMessageBody() {
		if (null != loginName && null != pwd) {
			m_RequestBuilder.writeNode("LoginID",	loginName);
			XMLAPIHelper.writeBase64EncodedValue("Password", pwd, m_RequestBuilder);
			return super.getMessageBody();
		} else {
			throw new IllegalStateException("Login name and password must be set before converting request to the byte array");
		}
	}

	private String loginName;
	private String pwd;

}
