package com.calmelio.ctm.ldap;

/**
 * Directory error codes
 */
public enum ErrorCodes {

	/** Server Error */
	SERVER_ERROR(1),

	/** Invalid Parameter */
	MIDDLEWARE_INVALID_PARAMETER(503),

	/** Unknown User */
	AUTHENTICATION_UNKNOWN_USER(1030),

	/** Invalid Password */
	DIRECTORY_INVALID_PASSWORD(8004),

	/** Member Not Found */
	GLOBAL_DIRECTORY_MEMBER_NOT_FOUND(8101),

	/** Error to return containers */
	EXTERNAL_DIRECTORY_GET_CONTAINERS(8301),

	/** The server does not exist */
	EXTERNAL_DIRECTORY_INVALID_SERVER(8302),

	/** The user ID is null */
	EXTERNAL_DIRECTORY_USER_ID_NULL(8305),

	/** The password is null */
	EXTERNAL_DIRECTORY_PASSWORD_NULL(8306),

	/** No context has been defined */
	EXTERNAL_DIRECTORY_NO_CONTEXT(8307),

	/** The context is not a valid LDAP */
	EXTERNAL_DIRECTORY_BAD_CONTEXT(8308),

	/** Error retrieving contexts */
	EXTERNAL_DIRECTORY_GET_CONTEXTS(8309),

	/** LDAP Unknown Exception */
	LDAP_UNKNOWN_EXCEPTION(8400),

	/** LDAP Communication Exception */
	LDAP_COMMUNICATION_EXCEPTION(8401),

	/** LDAP Time Limit Exception */
	LDAP_TIME_LIMIT_EXCEEDED_EXCEPTION(8402),

	/** LDAP Size Limit Exception */
	LDAP_SIZE_LIMIT_EXCEEDED_EXCEPTION(8403),

	/** LDAP Authentication not supported Exception */
	LDAP_AUTHENTICATION_NOT_SUPPORTED_EXCEPTION(8404),

	/** LDAP Partial Result Exception */
	LDAP_PARTIAL_RESULT_EXCEPTION(8405),

	/** LDAP Referral Result Exception */
	LDAP_REFERRAL_EXCEPTION(8406),

	/** LDAP Limit Exceeded Exception */
	LDAP_LIMIT_EXCEEDED_EXCEPTION(8407),

	/** LDAP Operation not supported Exception */
	LDAP_OPERATION_NOT_SUPPORTED_EXCEPTION(8408),

	/** LDAP No Such Attribute Exception */
	LDAP_NO_SUCH_ATTRIBUTE_EXCEPTION(8409),

	/** LDAP Invalid Attribute Identifier Exception */
	LDAP_INVALID_ATTRIBUTE_IDENTIFIER_EXCEPTION(8410),

	/** LDAP Invalid Search Filter Exception */
	LDAP_INVALID_SEARCH_FILTER_EXCEPTION(8411),

	/** LDAP Invalid Attribuste Value Exception */
	LDAP_INVALID_ATTRIBUTE_VALUE_EXCEPTION(8412),

	/** LDAP Attribute In Use Exception */
	LDAP_ATTRIBUTE_IN_USE_EXCEPTION(8413),

	/** LDAP Name not found Exception */
	LDAP_NAME_NOT_FOUND_EXCEPTION(8414),

	/** LDAP Invalid Name Exception */
	LDAP_INVALID_NAME_EXCEPTION(8415),

	/** LDAP Authentication Exception */
	LDAP_AUTHENTICATION_EXCEPTION(8416),

	/** LDAP No Permission Exception */
	LDAP_NO_PERMISSION_EXCEPTION(8417),

	/** LDAP Service Unavailable Exception */
	LDAP_SERVICE_UNAVAILABLE_EXCEPTION(8418),

	/** LDAP Schema Violation Exception */
	LDAP_SCHEMA_VIOLATION_EXCEPTION(8419),

	/** LDAP Context Not Empty Exception */
	LDAP_CONTEXT_NOT_EMPTY_EXCEPTION(8420),

	/** LDAP Name Already Bound Exception */
	LDAP_NAME_ALREADY_BOUND_EXCEPTION(8421),

	/** Security certificate exception */
	DIRECTORY_INVALID_CERTIFICATE(8430),

	/** The IP address is not allowed. */
	ADS_MD5_IP_NOT_ALLOWED(8450),

	/** Unable to communicate with the ADS. */
	ADS_MD5_SERVER_CONNECTIVITY(8451);
	
	/** The error code. */
	private final int code;

	/**
	 * Each constant carries a fixed numeric code that is independent of its ordinal. Reordering
	 * the constants does not change what getErrorCode returns, and nothing in this enum maps a
	 * number back to a constant.
	 */
	ErrorCodes(final int code) {
		this.code = code;
	}

	/**
	 * @return the error code
	 */
	public int getErrorCode() {
		// Returns the numeric code, not the ordinal. The codes are grouped by range: 83xx for
		// external directory errors, 84xx for LDAP exception kinds, 845x for the ADS MD5 errors.
		return code;
	}

}
