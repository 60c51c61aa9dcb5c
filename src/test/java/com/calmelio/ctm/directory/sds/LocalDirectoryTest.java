/*
 * Runs the server with deploymenttype BASIC and a members.xml of four terminals, written into the
 * data folder before start. It then queries terminals, users and global settings through Helper
 * and the HTTP API. Terminals come from that file, user lookups find nothing, and guests are
 * allowed.
 */
package com.calmelio.ctm.directory.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.util.ListUtils;

/** deploymenttype=BASIC: the directory is members.xml of the data folder. */
public class LocalDirectoryTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("settings", "deploymenttype", "BASIC");
		// The names are chosen so that "al" starts three of them, Alice Room, Alan Lobby and Alpha
		// Lab, and not Board Room.
		Files.write(new File(TestServer.dataDir(), "members.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<members>\n"
				+ member("t1", "Alice Room", "5001") + member("t2", "Alan Lobby", "5002") + member("t3", "Board Room", "5003")
				+ member("t4", "Alpha Lab", "6001") + "</members>\n").getBytes(StandardCharsets.UTF_8));
		TestServer.start();
	}

	private static String member(String id, String name, String address) {
		// Values are joined in without XML escaping, so they must not hold markup characters.
		return "<member><id>" + id + "</id><displayName>" + name + "</displayName><e164Address>" + address
				+ "</e164Address></member>\n";
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void terminalsComeFromMembersXml() throws Exception {
		// what directory.listterminals runs: tokens start names or dial strings, sorted, cut at the maximum
		ListUtils.PagedList<Terminal> terminals = Helper.getTerminalList(null, "al", 2);
		// getTotalCount counts all three matches, while the page holds only the maximum of 2.
		assertEquals(3, terminals.getTotalCount());
		// Sorted by name, Alan Lobby comes before Alice Room, and Alpha Lab is the one cut off.
		assertEquals("Alan Lobby,Alice Room", names(terminals));
		// Each semicolon-separated part matches on its own: "5001" finds Alice Room by its dial
		// string and "Bo" finds Board Room by name.
		assertEquals("Alice Room,Board Room", names(Helper.getTerminalList(null, "5001; Bo", 50)));
		assertEquals("Board Room", Helper.Directory.getTerminalByAddress(null, new String[] { "5003" }).getName());
		// An unknown address gives null, not an exception.
		assertNull(Helper.Directory.getTerminalByAddress(null, new String[] { "7777" }));
	}

	@Test
	public void basicDirectoryHasNoUsersAndOpenGuestAccess() throws Exception {
		String reply = TestServer.get("/httpapi?command=general.getglobalsettings");
		assertTrue(reply, reply.contains("allowGuestsAccessMeeting=\"true\""));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		// BASIC has no users, so even the terminal ID t1 finds no user.
		assertNull(Helper.Directory.getUser(null, "t1"));
		assertEquals(0, Helper.getUserList(null, "al", true, true, true, 50).size());
	}

	private static String names(List<Terminal> terminals) {
		List<String> names = new ArrayList<String>();
		for (Terminal terminal : terminals) {
			names.add(terminal.getName());
		}
		// The names are joined in list order, so the assertions also check the sort.
		return String.join(",", names);
	}
}
