package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.localization.EncodedData;
import com.calmelio.ctm.localization.ILocalizationMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Writes one XML file per supported locale. Only "zh-tw" keeps its full LCID; any other is cut to
 * its first two characters, so "en-us" gives "<context>_en.xml".
 */
public class LocalizationCompiler
{
	/**
	 * Returns the absolute path to the folder the compiled strings are stored into.
	 * 
	 * @return the absolute path to the folder the compiled strings are stored into.
	 */
	public static String getStringsDirectory() {
		// No default exists, so an unset property fails here instead of resolving against the
		// working directory.
		final String sDataDir = System.getProperty("ctm.data.dir");
		if (null == sDataDir) {
			throw new IllegalStateException("System property 'ctm.data.dir' has not been set.");
		}
		
		// The result ends with a separator, e.g. "/data" gives "/data/strings/".
		final StringBuilder sb = new StringBuilder(sDataDir);
		sb.append(File.separatorChar);
		sb.append("strings");
		sb.append(File.separatorChar);
		
		return sb.toString();
	}
	
	/**
	 * Compiles the XML strings for the given context URI and stores the contents in the appropriate XML files.
	 * 
	 * @param context the prefix of the names of the XML files that are written.
	 * @param contextURI the context to extract resources for.
	 */
	public static void compileStrings(final String context, final String contextURI)
	throws Exception
	{
		// make sure the directory exists
		final File directory = new File(getStringsDirectory());
		// mkdir creates only the last level, so the data directory itself must already exist.
		if (!directory.exists()) {
			directory.mkdir();
		}
		
		// get the localization manager
		final ILocalizationMgr localizationMgr = com.calmelio.ctm.httpapi.sds.Helper.Tools.getLocalizationMgr();
		// get the list of supported locales
		final List<Locale> locales = localizationMgr.getLocales();
		
		// iterate over all the supported locales and store the data to the appropriate files 
		for (Locale locale : locales) {
			// get the LCID for the current locale
			final String lcid = localizationMgr.getLcid(locale);
			// get the encoded data
			final EncodedData data = localizationMgr.getStrings(contextURI, lcid);
			// format the output filename
			final String filename = context + "_" + (lcid.equals("zh-tw") ? lcid : lcid.substring(0, 2)) + ".xml";
			// create a file object
			final File file = new File(directory, filename);
			// make sure we start with a clean slate
			if (file.exists()) {
				// An earlier file is removed so the content written below fully replaces it.
				file.delete();
			}
			// create the file
			file.createNewFile();
			// open an output stream
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				// store the data in the file
				fileOutputStream.write(data.getDecodedBytes());
			} finally {
				// close stream
				fileOutputStream.close();
			}
		}
	}
}
