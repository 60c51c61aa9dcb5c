package com.calmelio.ctm.logging;

import com.calmelio.ctm.cs.telnet.errors.InsufficientLicenseException;
import com.calmelio.ctm.util.logging.DebugFileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The server's log files: those that the file handlers of the logging configuration write, the
 * error log of java.util.logging.FileHandler and the debug log of DebugFileHandler. Each is found
 * by its "&lt;handler class&gt;.pattern" property, with the pattern's rules (%t temporary folder,
 * %h home folder, %g generation, %u unique number, %% percent sign; a relative pattern is taken
 * from the working folder).
 */
public class EnhancedLogging {

	private static final String[] FILE_HANDLERS = { FileHandler.class.getName(), DebugFileHandler.class.getName() };

	/**
	 * How a Conference Server licence error is recorded: the connection to a CS that lacks a
	 * required licensed option fails with InsufficientLicenseException, whose trace the connector
	 * logs ("Asynchronous connect ... failed").
	 */
	private static final String CS_LICENSE_ERROR = InsufficientLicenseException.class.getName() + ": ";

	/**
	 * Writes a zip of every log file to the stream; the stream is finished, not closed.
	 */
	public static void zipLogsToStream(OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		for (File file : listLogFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			Files.copy(file.toPath(), zip);
			zip.closeEntry();
		}
		zip.finish();
		zip.flush();
	}

	/**
	 * Returns the last Conference Server licence error recorded in the logs (the newest log that
	 * has one), or null when none is recorded.
	 */
	public static String checkCSLicenseError() {
		List<File> files = listLogFiles();
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			String error = null;
			try (BufferedReader reader = Files.newBufferedReader(file.toPath(), Charset.defaultCharset())) {
				for (String line; null != (line = reader.readLine());) {
					int index = line.indexOf(CS_LICENSE_ERROR);
					if (index >= 0) {
						error = line.substring(index + CS_LICENSE_ERROR.length()).trim();
					}
				}
			}
			catch (IOException e) {
				// a log that cannot be read (or is not text) records nothing
			}
			if (null != error) {
				return error;
			}
		}
		return null;
	}

	private static List<File> listLogFiles() {
		List<File> files = new ArrayList<File>();
		LogManager manager = LogManager.getLogManager();
		for (String handler : FILE_HANDLERS) {
			String pattern = manager.getProperty(handler + ".pattern");
			if (null == pattern) {
				continue;
			}
			File folder = new File(expandFolders(pattern)).getAbsoluteFile().getParentFile();
			Pattern name = toFileNamePattern(new File(pattern).getName());
			File[] found = null != folder ? folder.listFiles() : null;
			if (null != found) {
				Arrays.sort(found);
				for (File file : found) {
					if (file.isFile() && name.matcher(file.getName()).matches() && !files.contains(file)) {
						files.add(file);
					}
				}
			}
		}
		return files;
	}

	private static String expandFolders(String pattern) {
		return pattern.replace("%t", System.getProperty("java.io.tmpdir")).replace("%h", System.getProperty("user.home"));
	}

	/**
	 * %g and %u stand for numbers; FileHandler appends ".&lt;number&gt;" for those the pattern
	 * lacks.
	 */
	private static Pattern toFileNamePattern(String pattern) {
		StringBuilder regex = new StringBuilder();
		Matcher matcher = Pattern.compile("%[gu%]").matcher(pattern);
		int start = 0;
		while (matcher.find()) {
			regex.append(Pattern.quote(pattern.substring(start, matcher.start())));
			regex.append(matcher.group().equals("%%") ? "%" : "\\d+");
			start = matcher.end();
		}
		regex.append(Pattern.quote(pattern.substring(start))).append("(\\.\\d+)*");
		return Pattern.compile(regex.toString());
	}
}
