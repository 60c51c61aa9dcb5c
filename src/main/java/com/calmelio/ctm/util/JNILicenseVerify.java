package com.calmelio.ctm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The JNILicenseVerify class is the JNI bridge to the native product license
 * verification library.
 */
public class JNILicenseVerify
{
	/** The class instance. Used to force singleton behavior */
	private static final JNILicenseVerify INSTANCE = new JNILicenseVerify();

	/**
	 * Load the license verification native library
	 */
	static
	{
		// Names a data directory whose bin subfolder is expected to hold the native library.
		String sPath = System.getProperty("ctm.data.dir");
		
		/*
		 * Code to load the library from the local bin folder
		 */
		if (null != sPath)
		{
			// Normalize to forward slashes
			sPath = sPath.replace('\\', '/');
			
			// Makes sure exactly one slash separates the directory from "bin/".
			if (sPath.endsWith("/"))
			{
				sPath += "bin/";
			}
			else
			{
				sPath += "/bin/";
			}
			
			try
			{
				// System.load needs a full file path; mapLibraryName supplies the platform file
				// name, such as "libJNILicenseVerify.so" on Linux or "JNILicenseVerify.dll" on
				// Windows.
				System.load(sPath + System.mapLibraryName("JNILicenseVerify"));
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger logger = Logger.getLogger(JNILicenseVerify.class.getPackage().getName());
				logger.log(Level.WARNING, "Failed to load JNILicenseVerify library from "
						+ sPath + ". Trying to load from the system path...", e);
				
				try
				{
					// Falls back to searching java.library.path by plain library name.
					System.loadLibrary("JNILicenseVerify");
					logger.log(Level.INFO, "Successfully loaded JNILicenseVerify library from the system path");
				}
				catch (UnsatisfiedLinkError e2)
				{
					// The error is only logged, so the class still loads; calls to its native
					// methods will then fail with UnsatisfiedLinkError.
					logger.log(Level.SEVERE, "Failed to load JNILicenseVerify library from the system path", e2);
					// At this point, just accept that there's no library and the license
					// verification will be useless...
				}
			}
		}
		/*
		 * Fallback code to load the library from the system default path
		 */
		else
		{
			try
			{
				System.loadLibrary("JNILicenseVerify");
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger.getLogger(JNILicenseVerify.class.getPackage().getName())
						.log(Level.SEVERE, "Failed to load JNILicenseVerify library from the system path", e);
				// At this point, just accept that there's no library and the license
				// verification will be useless...
			}
		}
	}

	/** A native method that verifies a product license */
	public native boolean isLicenseValid(String sLicense);
	
	/** A native method that verifies that product bits are set in the license */
	public native boolean isProductBitsSet(String sLicense, int iProductBits);
	
	/** obtain the product key from the registry */
	public native String getLicenseFromRegistry(String sRegistryKey, String sValueName);

	/**
	 * Singleton method for retrieving the class instance. This ensures that always
	 * the same class instance is being referenced.
	 *              
	 * @return the only class instance
	 */
	public static JNILicenseVerify getInstance()
	{
		// The instance exists even when the library failed to load; only its native calls depend
		// on the library.
		return INSTANCE;
	}

	/** Used to force singleton behavior */
	private JNILicenseVerify()
	{
	}
}
