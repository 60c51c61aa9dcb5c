/*
 * Configures java.util.logging from in-memory properties so that a FileHandler and a
 * DebugFileHandler write into a fresh temp folder, then writes one debug message. It then zips the
 * logs into memory with EnhancedLogging.zipLogsToStream and reads the zip back entry by entry.
 * Exactly ctm0.log and debug0.log are expected, in that order, so other.txt in the same folder
 * must be left out, and the debug log must hold the message.
 */
package com.calmelio.ctm.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogManager;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.logging.DebugFileHandler;

/** The log files of the logging configuration and their zip. */
public class EnhancedLoggingTest {

	@Test
	public void zipsTheLogFilesOfTheConfiguration() throws Exception {
		Path folder = Files.createTempDirectory("ctm-logs");
		// The %g in each pattern is the java.util.logging generation number, so the first files
		// are ctm0.log and debug0.log.
		String config = "handlers = java.util.logging.FileHandler\n"
				+ "com.calmelio.ctm.level = FINE\n"
				+ "java.util.logging.FileHandler.pattern = " + folder + "/ctm%g.log\n"
				+ "java.util.logging.FileHandler.level = INFO\n"
				+ "java.util.logging.FileHandler.formatter = java.util.logging.SimpleFormatter\n"
				+ DebugFileHandler.class.getName() + ".pattern = " + folder + "/debug%g.log\n";
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
		DebugHelper.logger.addHandler(new DebugFileHandler());
		Files.write(folder.resolve("other.txt"), new byte[] { 1 });

		DebugHelper.writeDebugMessage("a debug line");
		// Nothing here logs a CS licence error, so the check returns null.
		assertNull(EnhancedLogging.checkCSLicenseError());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		EnhancedLogging.zipLogsToStream(zip);
		List<String> names = new ArrayList<String>();
		String debugLog = null;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
			for (ZipEntry entry; null != (entry = in.getNextEntry());) {
				names.add(entry.getName());
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (entry.getName().equals("debug0.log")) {
					debugLog = text;
				}
			}
		}
		assertEquals(List.of("ctm0.log", "debug0.log"), names);
		assertTrue(debugLog, debugLog.contains("a debug line"));
	}
}
