package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.license.ILicense;

/**
 * License figures reported by a Conference Server, with a separate user count for each user type.
 */
public interface ICSLicense extends ILicense
{
	/** Conference Server user type */
	enum UserType
	{
        /** H.323 user type */
		H323,

		/** Conferencing user type */
		CU
	};

	/** Returns number of users of the specified type available by license */
	int getUsers(UserType type);

	/** Returns Vega license hash */
	int getVegaLicenseHash();
}
