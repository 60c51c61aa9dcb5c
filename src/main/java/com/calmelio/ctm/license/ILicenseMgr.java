package com.calmelio.ctm.license;

import com.calmelio.ctm.license.errors.LicenseException;

/**
 * @ingroup license
 */
public interface ILicenseMgr {
	
    /**
     * Retrieve a license object representing the current license data.
     * @return current license data
     * @throws LicenseException if there is an issue retrieving license data
     * @throws LicenseNotFoundException if no license information exists
     */
    public ILicense getLicense() throws LicenseException;
	
}
