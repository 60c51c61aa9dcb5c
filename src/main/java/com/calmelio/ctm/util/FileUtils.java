package com.calmelio.ctm.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Centralized Default Path Provider.
 * The static class that provides Deploy Data Path.
 * @see #getDeployDataPath
 *
 */
public class FileUtils {

	public final static String SEP_FILE		= System.getProperty("file.separator");

	/**
	 * Taken from the ctm.data.dir system property when it is set. Otherwise getDeployDataPath()
	 * derives it on first use and keeps it.
	 */
	private static String s_strDeployDataPath	= System.getProperty("ctm.data.dir");
	private static String s_strDeployPath		= null;

	/**
	 * Get a full path to the deploy data directory.
	 * @return Full path to deploy data directory
	 */
	public static String getDeployDataPath() {
        if (s_strDeployDataPath == null) {
        	// Without the property, the data folder is found relative to the folder of package
        	// com.calmelio.ctm on the class path. Example: .../WEB-INF/classes/com/calmelio/ctm
        	// goes up four levels to .../WEB-INF and gives .../WEB-INF/data.
        	File fDir =  getFile("com.calmelio.ctm","");
			String strAbsDeployPath = fDir.getAbsolutePath();
			s_strDeployDataPath = composeAbsolutePath(strAbsDeployPath, "../../../../data");
        }
        return s_strDeployDataPath;
    }
	
	/**
	 * Get a full path to the deploy root folder.
	 * @return Full path to the deploy root folder
	 */
	public static String getDeployPath() {
		if (s_strDeployPath == null) {
			// The deploy root is the parent of the data folder, so it follows whichever way that
			// folder was found.
			s_strDeployPath = composeAbsolutePath(getDeployDataPath(), "..");
        }

		return s_strDeployPath;
	}

	
	/**
	 * Construct an absolute path from a path relative to the deploy data directory.
	 * @param sRelativePath Path relative to the deploy data directory
	 * @return Absolute path, or null if <i>sRelativePath</i> is null or zero length
	 */
	public static String composeAbsolutePath(String sRelativePath) {
		return composeAbsolutePath(getDeployDataPath(), sRelativePath, false);
	}

	/**
	 * Construct an absolute path from a relative path (and base).
	 * If <i>sBase</i> is null or zero length, getDeployDataPath() is used as base.
	 * @see #composeAbsolutePath(String)
	 */
	public static String composeAbsolutePath(String sBase, String sRelativePath) {
		return composeAbsolutePath(sBase, sRelativePath, false); 
	}
	
	/**
	 * Construct an absolute path from a relative path (and base).
	 * The same as composeAbsolutePath(String, String) with optional
	 * automatic creation of intermediate directories.
	 * @see #composeAbsolutePath(String, String)
	 * @param bCreateFolderIfNotExists Optinal. If true, creates the directory.
	 */
	public static String composeAbsolutePath(String sRelativePath, boolean bCreateFolderIfNotExists) {
		return composeAbsolutePath(getDeployDataPath(), sRelativePath, bCreateFolderIfNotExists);
	}
	
	/**
	 * Construct an absolute path from a relative path (and base).
	 * The same as composeAbsolutePath(String, String) with optional
	 * automatic creation of intermediate directories.
	 * @see #composeAbsolutePath(String, String)
	 * @param bCreateFolderIfNotExists Optinal. If true, creates the directory.
	 */
	public static String composeAbsolutePath(String sBase, String sRelativePath, boolean bCreateFolderIfNotExists) {
		if ((null == sRelativePath) || (0 == sRelativePath.length()))
			return null;
		
		
		if ((null == sBase) || (0 == sBase.length()))
			sBase = getDeployDataPath();

		// Both slash kinds split the relative path on every platform. Consecutive separators give
		// no empty tokens.
		StringTokenizer stPath = new StringTokenizer(sRelativePath, "\\/");

		String res = sBase;

		// Only one trailing separator is dropped, so every appended token gets exactly one
		// separator before it.
		if (res.endsWith(SEP_FILE))
			res = res.substring(0, res.length() - 1);

		while (stPath.hasMoreTokens()) {
			String token = stPath.nextToken();
			if (token.equals("..")) {
				// ".." strips the last segment of the result built so far, base included. When no
				// separator is left it is ignored, so the path never goes above its first segment.
				int ind = res.lastIndexOf(SEP_FILE);
				if (ind < 0)
					continue;

				res = res.substring(0, ind);
			} else if (token.equals(".")) {
				; // ignore: same directory
			} else {
        		// The last token is treated as a file name: only its parent folder is created, and
        		// only when the path ends with a plain name. Example: base /tmp/out and
        		// a/../b/c.txt give /tmp/out/b/c.txt and create /tmp/out/b.
        		if (!stPath.hasMoreTokens() && bCreateFolderIfNotExists) {
        			File file = new File(res);
        			if (!file.isDirectory())
        				file.mkdirs();
        		}
				res += FileUtils.SEP_FILE + token;
			}
		}

		return res;
	}

	/**
	 * Returns a File which contains the file data.
	 *
	 * @param sFileName string contains a full path to a file or a file name relative to the class path root
	 * @return null if file not exists, otherwise abstract representation of the  file name in local file system 
	 */
	public static File getFile(String sFileName) {
		if (null == sFileName)
			return null;

		File file = new File(sFileName);
		// An absolute path is used as it is and must exist. Anything else is looked up on the
		// class path from its root.
		if (file.isAbsolute()) { // full path is received
			return (file.exists()) ? file : null;
		}
	   
		return FileUtils.getFile(null /*package*/, sFileName);
	}

	/**
	 * Provides file access with the same location "flexibility" as <code>java.lang.Class</code>.
	 * To avoid ambiguity, the method does not allow absolute path to the file. 
	 * @param sPackage Package to use as a base location to look for the file. 
	 * Dot (not slash) is used as path delimiter, e.g. "com.calmelio.ctm".
	 *     Ignored in case it is null or zero-length.
	 * @param sFileName File name. If starts with slash (/), the file search starts from the root
	 *        of class path. Otherwise, the file location is relative to <i>sPackage</i>.
	 * @return If found, File object for the requested file, otherwise null.
	 */
	public static File getFile(String sPackage, String sFileName) {
		return getFile(sPackage, sFileName, null);
	}

	public static File getFile(String sPackage, String sFileName, ClassLoader loader) {
		File file = null;
		String sPath = FileUtils.getPath(sPackage, sFileName);

		if (null != sPath) {
			try {
				// The path from getPath() always starts with a slash, which Class.getResource()
				// reads as relative to the class path root.
				URL url = (null != loader)? loader.getResource(sPath) : Class.forName("com.calmelio.ctm.util.FileUtils").getResource(sPath);
				// The URL is decoded so escapes such as %20 become real characters. When the
				// decoded path does not exist as a file, null is returned.
				if ((null != url) && (null != (sPath = FileUtils.getFileNameFromURL(url)))) {
					file = new File(sPath);
					if ((null != file) && !file.exists())
						file = null;
				}
			}
			catch (ClassNotFoundException e) {
				// A failed lookup of this class is treated like a missing resource, and null is
				// returned.
				;
			}
		}

		return file;
	}

	/**
	 * Returns an InputStream which contains the file data.
	 *
	 * @param sFileName string contains a full path to a file or a file name relative to the class path root
	 * @return null if file not exists, otherwise opened stream
	 */
	public static InputStream getInputStream(String sFileName) {
		InputStream stream = null;

		if (null != sFileName) {
			File file = new File(sFileName);
			if (file.isAbsolute()) {
				if (file.exists()) {
					try {
						stream = new FileInputStream(file);
					} catch (IOException e) { ; }
				}
			}
			else {
				stream = FileUtils.getInputStream(null /*package*/, sFileName);
	        }
		}

		return stream;
	}

	/**
	 * Provides file access with the same location "flexibility" as <code>java.lang.Class</code>.
	 * To avoid ambiguity, the method does not allow absolute path to the file. 
	 * @param sPackage Package to use as a base location to look for the file. 
	 * Dot (not slash) is used as path delimiter, e.g. "com.calmelio.ctm".
	 *     Ignored in case it is null or zero-length.
	 * @param sFileName File name. If starts with slash (/), the file search starts from the root
	 *        of class path. Otherwise, the file location is relative to <i>sPackage</i>.
	 * @return If found, an InputStream for the requested file, otherwise null.
	 */
	public static InputStream getInputStream(String sPackage, String sFileName) {
		return getInputStream(sPackage, sFileName, null);
	}
	
	public static InputStream getInputStream(String sPackage, String sFileName, ClassLoader loader) {
		InputStream stream = null;
		String sPath = FileUtils.getPath(sPackage, sFileName);

		if (null != sPath) {
			try {
				// Unlike getFile(), this also reaches resources that are not plain files, because
				// the stream is opened through the class or loader.
				stream = (null != loader) ? loader.getResourceAsStream(sPath) : Class.forName("com.calmelio.ctm.util.FileUtils").getResourceAsStream(sPath);
			}
			catch (ClassNotFoundException e) {
				;
			}
		}

		return stream;
	}

	/**
	 * Construct a path with slash for the file.
	 * @param sPackage Package to use as a base location to look for the file. 
	 *        Dot (not slash) is used as path delimiter, e.g. "com.calmelio.ctm".
	 *        Ignored in case it is null or zero-length.
	 * @param sFileName File name. If starts with slash (/), the  path points 
	 *        to the root directory. Otherwise, the file location is relative
	 *        to <i>sPackage</i>.
	 * @return Path to the file (always start with slash), or null if both arguments are empty.
	 */
	private static String getPath(String sPackage, String sFileName) {
		// Example: ("com.calmelio.ctm", "conf.xml") gives /com/calmelio/ctm/conf.xml, and (null,
		// "a/b") gives /a/b.
		StringBuilder sb = new StringBuilder();

		if ((null != sPackage) && (sPackage.length() > 0))
			sb.append(sPackage.replace('.', '/'));

		boolean bStarts, bEnds;
		if ((null != sFileName) && (sFileName.length() > 0)) {
			int len = sb.length();
			if (len > 0) {
				bEnds = sb.charAt(len - 1) == '/';
				bStarts = sFileName.startsWith("/");
				// Exactly one slash joins package and file name. A leading slash on the file name
				// only avoids a doubled separator; the package prefix is kept.
				if (bEnds && bStarts) {
					sb.append(sFileName.substring(1));
				}
				else if (!bEnds && ! bStarts) {
					sb.append('/');
					sb.append(sFileName);
				}
				else {
					sb.append(sFileName);
				}
			}
			else
				sb.append(sFileName);
		}

		if (sb.length() > 0) {
			// A leading slash is forced so the result always names a path from the class path
			// root.
			if (sb.charAt(0) != '/')
				sb.insert(0, '/');

			return sb.toString();
		}

		return null;
	}

	/**
	 * Normalizes the given path, replacing "/" slashes with the default OS file separator (if different).
	 * @param sPath The path to normalize.
	 * @return The normalized path.
	 */
	public static String normalizePath(String sPath) {
		// On a backslash platform, forward slashes become backslashes. Otherwise the separator is
		// '/' and backslashes become slashes.
		if (File.separatorChar != '/')
			return sPath.replace('/', File.separatorChar);
		else if (File.separatorChar != '\\')
			return sPath.replace('\\', File.separatorChar);
		return sPath;
	}

    /**
     * Remove whole tree under directory.
     * File recurse the directory.
     * @param directory File object pointed to the directory that should be removed.
     * @return true if operation succeed.
     */
    public static boolean clear(File directory){
    	// A missing directory counts as already removed. Children are removed depth first. The
    	// directory itself is deleted only when every child is gone; a single failure keeps it and
    	// yields false.
    	if (directory.exists()){
    		File[] files = directory.listFiles();
    		boolean bEmpty = true;
    		for (int i = 0; i < files.length; i++) {
    			if (files[i].isDirectory()) {
    				if (!clear(files[i]))
    					bEmpty = false;
    			}
    			else {
    				if (!files[i].delete())
    					bEmpty = false;
    			}
    		}
    			    		
    		if (bEmpty)
    			return directory.delete();
    		else
    			return false;
    	}
    	
    	return true;
    }

	/**
	 * Unzips the specified ZIP archive into the specified folder.
	 * @param fZipArchive The ZIP file to unzip. Nothing is done if it is null.
	 * @param sBaseFolder The folder to which the ZIP archive is extracted. If null or empty, the entry names are used as they are.
	 * @throws IOException if the archive can not be read or an extracted file can not be written.
	 */
	public static void unzip(File fZipArchive, String sBaseFolder) throws IOException {
		if (null != fZipArchive) {
			String strName;
			InputStream in = null;
			OutputStream out = null;
			boolean bHasBase = ((null != sBaseFolder) && (sBaseFolder.length() > 0)); 
			ZipFile zipFile = null;

			try {
				zipFile = new ZipFile(fZipArchive, ZipFile.OPEN_READ);
				final byte[] buffer = new byte[4096];
				int nByteReads;
		        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
		            ZipEntry entry = e.nextElement();
		        	// Directory entries are skipped and folders come only from file parents, so
		        	// empty folders are not restored.
		        	if (!entry.isDirectory()) {
		        		if (bHasBase) {
		        			// The entry path is first resolved without creating anything and
		        			// checked against the target folder, so no folder is made outside it.
		        			// Only then is it resolved again to create the parent folders.
		        			strName = FileUtils.composeAbsolutePath(sBaseFolder, entry.getName(), false);
		        			if (!isInsideFolder(new File(sBaseFolder), new File(strName)))
		        				throw new IOException("ZIP entry is outside of the target folder: " + entry.getName());
		        			strName = FileUtils.composeAbsolutePath(sBaseFolder, entry.getName(), true);
		        		}
		        		else {
		        			strName = entry.getName();
		        			// Without a base, names are checked against the working directory and
		        			// no parent folders are created, so those folders must already exist.
		        			if (!isInsideFolder(new File(""), new File(strName)))
		        				throw new IOException("ZIP entry is outside of the target folder: " + entry.getName());
		        		}

		        		in = zipFile.getInputStream(entry);
		        		out = new BufferedOutputStream(new FileOutputStream(strName));

	        			while ((nByteReads = in.read(buffer)) != -1) {
	        				out.write(buffer, 0, nByteReads);
	        			}
	        			// Streams are set to null after closing so the finally block closes only
	        			// what an exception left open.
	        			in.close();
	        			in = null;

	        			out.close();
	        			out = null;
		        	}
		       }
			} finally {
				if (null != in)
					try { in.close(); } catch (IOException e) { ; }

				if (null != out)
					try { out.close(); } catch (IOException e) { ; }

				if (null != zipFile)
					try { zipFile.close(); } catch (IOException e) { ; }
			}
		}
	}

	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String sFolder = folder.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/outside from matching /data/out.
		// Canonical paths resolve ".." first. The folder itself does not count as inside.
		if (!sFolder.endsWith(File.separator))
			sFolder += File.separator;
		return target.getCanonicalPath().startsWith(sFolder);
	}

	/**
	 * Archive all files which belong to the folder <i>sBaseFolder</i>.
	 * @param sZipArchive Path to ZIP archive.
	 * @param sBaseFolder Path to existing folder.
	 */
	public static void zip(String sZipArchive, String sBaseFolder) throws IOException {
		zip(sZipArchive, sBaseFolder, (ArrayList<String>) null);
	}

	/**
	 * Create the ZIP archive that contains the files located in the specified folder.
	 * Optionally zip contaits only specified files.
	 * If <i>Files</i> is null, the whole <i>BaseFolder</i> content is zipped.
	 * Note that is case where the explicit collection of files is specified, the subfolder notation is allowed for the
	 * filenames, so that "{doesturl}/map.txt" means the "map.txt" in the sub-folder "{doesturl}" of the <i>BaseFolder</i>.
	 * @param sZipArchive Specifies path to the ZIP archive to be created. It should be available (such as it is not locked by any other process), otherwise IOException is raised.
	 * @param sBaseFolder	Specifies path to the folder, content of which is to be archived.
	 * 						If the resulting archive is to cantain folders themselves, the parent folder should be provided as <i>sBaseFolder</i>.
	 * @param Files		Optionally constraints the ZIP archive to designated files; relative paths are resolved against <i>sBaseFolder</i>.
	 */
	public static void zip(String sZipArchive, String sBaseFolder, Collection<String> Files) throws IOException {
		
		if (null == sZipArchive || sZipArchive.length() ==0)
			return;
		
		// With no explicit list, the top-level names of the folder are taken. They are relative
		// and are resolved against sBaseFolder below. An empty or missing folder leaves the list
		// null, and an empty archive is still written.
		if (null == Files && null != sBaseFolder) {
			File Base = new File(sBaseFolder);
			if (Base.isDirectory()) {
			   File[] List = Base.listFiles();
		   
			   int iCount = List.length;
			   if (iCount > 0) {
				   Files = new ArrayList<String>(iCount);
		   	
				   for (int i = 0; i < iCount; i++)
					   Files.add(List[i].getName());
			   }
			 }
		}
		

		ZipOutputStream out = null;
		File f;
		try {
			final byte[] buffer = new byte[4096];
			// The archive is created or overwritten before any entry is added.
			out = new ZipOutputStream(new FileOutputStream(sZipArchive));

			if (null != Files) {
				String sFileName;
				for (Iterator<String> it = Files.iterator(); it.hasNext(); ) {
					sFileName = it.next();
					f = new File(sFileName);
					// Relative names go through composeAbsolutePath, so ".." and either slash kind
					// are accepted.
					if (!f.isAbsolute())
						f = new File(FileUtils.composeAbsolutePath(sBaseFolder, sFileName, false));

					addZipEntry(out, null, f, buffer);
				}
			}
		
			out.close();
			out = null;
		} finally {
			if (null != out)
				try { out.close(); } catch (IOException e) { ; }
		}
   }

   private static void addZipEntry(ZipOutputStream out, String sPath, File file, byte[] buffer) throws IOException {
	   int nByteReads;
	   if (file.isDirectory()) {
		   // When the entry is a folder, add all of its files to the ZIP archive under the folder's path.
		   sPath = (null != sPath) ? sPath + "/" + file.getName() : file.getName();
		   File[] files = file.listFiles();
		   for (int i = 0; i < files.length; i++)
               addZipEntry(out, sPath, files[i], buffer);
	   }
	   else {
		   // When the entry is a file, create a new ZIP entry for it and copy the content of the file into it.
		   FileInputStream in = new FileInputStream(file);
		   try {
           ZipEntry entry = new ZipEntry((null != sPath) ? sPath + "/" + file.getName() : file.getName());
           // putNextEntry closes the previous entry, so no explicit closeEntry is needed between
           // files.
           out.putNextEntry(entry);
	       while ((nByteReads = in.read(buffer)) != -1) 
	           out.write(buffer, 0, nByteReads);
		   } finally {
           in.close();
		   }
	      }
   }
   

	/**
	 * Build a "file:" URL from file path.
	 * @param sFilePath File path.
	 * @return URL as String.
	 */
	public static String buildFileURLString(String sFilePath) {
		StringBuilder sb = new StringBuilder();
		sb.append("file:");
		// Example: C:/dir/a.txt gives file:/C:/dir/a.txt and /opt/a.txt gives file:/opt/a.txt. No
		// characters are escaped.
		if (!sFilePath.startsWith("/"))
			sb.append('/');
		sb.append(sFilePath);

		return sb.toString();
	}
	
	public static String getFileNameFromURL(URL url) {
		try {
			// UTF-8 is supported on every Java platform, so the undecoded fallback is not expected
			// to run.
			return URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			return url.getFile();
		}
	}
}
