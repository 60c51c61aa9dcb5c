package com.calmelio.ctm.meetings.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Dial-out rewriting: the rules of dial_string_manipulators.xml in the data folder. */
public class DialStringMgrTest {

	private static DialStringMgr mgr;

	@BeforeClass
	public static void load() throws Exception {
		File dir = Files.createTempDirectory("ctm-dial").toFile();
		Files.write(new File(dir, "dial_string_manipulators.xml").toPath(), ("<dialStringManipulators>"
				+ "<dialStringManipulator match=\"9\" replacement=\"\"/>"
				+ "<dialStringManipulator match=\"91xxx\" replacement=\"0\" suffix=\"#\"/>"
				+ "<dialStringManipulator match=\"00\" replacement=\"+OUT\"/>"
				+ "<replacementVariables><replacementVariable name=\"OUT\" value=\"7\"/></replacementVariables>"
				+ "</dialStringManipulators>").getBytes(StandardCharsets.UTF_8));
		// the manager is one per JVM and reads the data folder when first used
		System.setProperty("ctm.data.dir", dir.getAbsolutePath());
		mgr = new DialStringMgr();
		mgr.init();
	}

	@Test
	public void theBestMatchingRuleRewritesTheNormalizedNumber() {
		assertEquals("5551234", mgr.manipulateDialString("9 (555) 123-4"));
		// "91xxx" is longer than "9" and needs exactly three more digits
		assertEquals("0234#", mgr.manipulateDialString("91234"));
		assertEquals("12345", mgr.manipulateDialString("912345"));
		// replacement variables apply after a match; a leading '+' is dropped
		assertEquals("7123", mgr.manipulateDialString("00123"));
		assertEquals("4455", mgr.manipulateDialString("4455"));
	}

	@Test
	public void replacingWithTheMatchOfAnotherRuleKeepsTheOldRule() throws Exception {
		assertFalse(mgr.replaceDialStringManipulator(mgr.createDialStringManipulator("9", ""),
				mgr.createDialStringManipulator("00", "1")));
		assertEquals(3, mgr.getDialStringManipulators().length);
		assertEquals("5551234", mgr.manipulateDialString("95551234"));
	}

	@Test
	public void addressesThatAreNoPhoneNumbersStayAsTheyAre() {
		assertEquals("10.0.0.9", mgr.manipulateDialString("10.0.0.9"));
		assertEquals("sip:9001@example.com", mgr.manipulateDialString("sip:9001@example.com"));
		assertEquals("room9", mgr.manipulateDialString("room9"));
	}
}
