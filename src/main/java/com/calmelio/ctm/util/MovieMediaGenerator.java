/*
 * Wraps two native methods that return the bytes of a generated movie reference file and a
 * streaming reference file. The native library is loaded once when the class is initialised. The
 * single instance is reached through getInstance.
 */
package com.calmelio.ctm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MovieMediaGenerator
{
	/**
	 * This is created before the static block below runs, which is possible because native methods
	 * are only linked when they are first called.
	 */
	private static MovieMediaGenerator s_this = new MovieMediaGenerator();
	
	/**
	 * When ctm.data.dir is set, its backslashes become slashes and bin/ is appended, so "C:\data"
	 * gives "C:/data/bin/". The library is loaded there by its platform file name, with the system
	 * library path as a fallback. Load failures are only logged, so the class still initialises,
	 * but calls to the native methods then throw UnsatisfiedLinkError.
	 */
	static
	{
		String sPath = System.getProperty("ctm.data.dir");
		if (null != sPath)
		{
			sPath = sPath.replace('\\', '/');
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
				System.load(sPath + System.mapLibraryName("MovieMediaGenerator"));
			}
			catch (UnsatisfiedLinkError e)
			{
				final Logger logger = Logger.getLogger(MovieMediaGenerator.class.getPackage().getName());
				logger.log(Level.WARNING, "Failed to load MovieMediaGenerator library from " + sPath + ". Trying to load from the system path...");
				try
				{
					System.loadLibrary("MovieMediaGenerator");
					logger.log(Level.INFO, "Successfully loaded MovieMediaGenerator library from the system path");
				}
				catch (UnsatisfiedLinkError e2)
				{
					logger.log(Level.SEVERE, "Failed to load MovieMediaGenerator library from the system path", e2);					
				}								
			}
		}
		else
		{
			try
			{
				System.loadLibrary("MovieMediaGenerator");
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger.getLogger(MovieMediaGenerator.class.getPackage().getName()).log(Level.SEVERE, "Failed to load MovieMediaGenerator library from the system path", e);					
			}			
		}
	}	
	
	public static MovieMediaGenerator getInstance()
	{
		return s_this;
	}
	
	/**
	 * Runs each native method once with sample arguments and prints the size of each result.
	 */
	public static void main(String[] argv)
	{
		byte [] bytes = s_this.generateMovieMediaFile("rtsp://127.0.0.1/recordings", "avc", true, true, true, 87, 0, 352, 288, 1024, 768);
		DebugHelper.writeDebugMessage("Generated " + bytes.length + " bytes of movie reference file.");
		
		bytes = s_this.generateStreamingFile("rtsp://127.0.0.1/streaming/12345/12345_AV.sdp", "rtsp://127.0.0.1/streaming/12345/12345_D.sdp", 352, 288, 1024, 768);
		DebugHelper.writeDebugMessage("Generated " + bytes.length + " bytes of streaming reference file.");		
	}
	
	private MovieMediaGenerator()
	{		
	}
	
	public native byte [] generateMovieMediaFile(String url, String codec, boolean enableAudio, boolean enableVideo, boolean enableIndex, 
												 int quality, int startTime, int width, int height, int maxWidth, int maxHeight);
	
	public native byte [] generateStreamingFile(String avSdpUrl, String dataSdpUrl, int width, int height, int maxWidth, int maxHeight);
}
