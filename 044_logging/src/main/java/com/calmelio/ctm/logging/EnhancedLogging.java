package com.calmelio.ctm.logging;

import java.io.IOException;
import java.io.OutputStream;

// PLACEHOLDER (issue 9): real log zipping to be written.
public class EnhancedLogging {

	public static String checkCSLicenseError() {
		return null;
	}

	public static void zipLogsToStream(OutputStream out) throws IOException {
	}
}
