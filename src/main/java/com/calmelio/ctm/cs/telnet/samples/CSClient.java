package com.calmelio.ctm.cs.telnet.samples;

import com.calmelio.ctm.cs.telnet.ITelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.ITelnetEventHandler;
import com.calmelio.ctm.cs.telnet.NIOTelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.NIOTelnetEventHandler;
import com.calmelio.ctm.cs.telnet.TelnetCommandHandler;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.cs.telnet.TelnetEventHandler;
import com.calmelio.ctm.cs.telnet.TelnetResponses;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.nio.channels.MultiThreadSelectorManager;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.SafeThread;
import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * CSClient is an example of using the telnet library.
 *
 * CSClient provides support for a basic load tester for your CS installations.
 *
 * The usage is:
 *
 * java com.calmelio.ctm.cs.telnet.samples.CSClient [address[:port]] [minutes=] [threads=] [async=] [nio=] [singlethreadselector=] [debug=]
 *
 * <ul>
 * <li>minutes - defines the number of minutes to run for (default is 1)
 * <li>threads - defines the number of client threads (default is 1)
 * <li>async - An asynchronous connect will return immediately even if the connect has not been established, which could take some time (default is false)
 * <li>nio - Use NIO or Blocking IO (default is false)
 * <li>singlethreadselector - Use a SingleThreadSelectorManager or MultiThreadSelectorManager (default is true)
 * <li>debug - Show debug messages (default is false)
 * </ul>
 *
 * Examples:
 * <pre>
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641 debug=true
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641 minutes=1 threads=10
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641 debug=true minutes=5 threads=10
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641 nio=true threads=50
 * java com.calmelio.ctm.cs.telnet.samples.CSClient localhost:7641 nio=true singlethreadselector=false threads=50
 * </pre>
 */
public class CSClient {

	//*********************************************************************************
	//Inner class that represents a CS Control by means of a CommandHandler & EventHandler combination
	//*********************************************************************************
	private class CSControl implements ITelnetEventHandler.ITelnetEventConsumer {
		/**
		 * This category is the one init registers for, and it drives the events counter.
		 */
		final static int CATEGORY_CS_CONFERENCE = 0x00000004;
		ITelnetCommandHandler commandHandler;
		ITelnetEventHandler eventHandler;

		/**
		 * In async mode both connects return before the link is up. Readiness is signalled through
		 * onEventHandlerConnected.
		 */
		CSControl(String address, int port, boolean async, boolean nio) throws TelnetException {
			if (nio) {
				NIOTelnetCommandHandler nioCommandHandler = new NIOTelnetCommandHandler();
				nioCommandHandler.setSelectorManager(selector);
				NIOTelnetEventHandler nioEventHandler = new NIOTelnetEventHandler(this);
				nioEventHandler.setSelectorManager(selector);

				commandHandler = nioCommandHandler;
				eventHandler = nioEventHandler;
			}
			else {
				commandHandler = new TelnetCommandHandler();
				eventHandler = new TelnetEventHandler(this);
			}

			commandHandler.setDebug(debug);
			eventHandler.setDebug(debug);

			if (async) {
				commandHandler.connectAsynchronously(address, port, null);
			}
			else {
				commandHandler.connect(address, port, null);
			}
			boolean eventConnected = false;
			try {
				if (async) {
					eventHandler.connectAsynchronously(address, port, null);
				}
				else {
					eventHandler.connect(address, port, null);
				}
				eventConnected = true;
			}
			finally {
				if (!eventConnected) {
					commandHandler.disconnect();
				}
			}
		}

		public void onEventHandlerConnected() {
			// Only event handler connects are counted, one per control. init waits on
			// connectionLock until the count reaches controls.size().
			synchronized (connectionLock) {
				connections++;
				connectionLock.notify();
			}
		}

		public void onEventHandlerDisconnected(Throwable error) {
		}

		public void onEventReceived(TelnetEvent event) {
			// Many handlers may call this concurrently, so the counter is updated under
			// eventsLock.
			synchronized (eventsLock) {
				events++;
			}
		}

		void init() {
			// Leftover test conferences are removed before subscribing. A registration failure is
			// counted as an error rather than thrown.
			clearConferences();
			try {
				eventHandler.addEventCategory(CATEGORY_CS_CONFERENCE);
			}
			catch (Throwable e) {
				DebugHelper.writeDebugMessage("Error while registering for CS events: " + e.toString());
				synchronized (errorsLock) {
					errors++;
				}
			}
		}

		void sendCommands(List<String> commandList) {
			long start = System.currentTimeMillis();
			long end = 0;
			try {
				List<String> responses = commandHandler.sendCommands(commandList);
				// Timing stops before error checking. If the send throws, end stays 0 and the
				// catch sets it, so failed requests are still timed.
				end = System.currentTimeMillis();
				TelnetResponses.checkForErrors(responses);

			}
			catch (TelnetException e) {
				if (end == 0) {
					end = System.currentTimeMillis();
				}
				synchronized (errorsLock) {
					errors++;
				}
				e.printStackTrace();
			}
			synchronized (requestsLock) {
				requests++;
				totaltime += end - start;
				// In non-debug mode one progress marker is printed per batch.
				if (!debug) {
					if (0 == (requests % 80)) {
						DebugHelper.writeDebugMessage("*");
					}
					else {
						DebugHelper.writeDebugMessage("*");
					}
				}
			}
		}

		void clearConferences() {
			List<String> cmds = new ArrayList<String>();
			try {
				String sResp = commandHandler.sendCommand(TelnetCommands.confListQCmd());
				Collection<String> confIDs = TelnetResponses.confIDListQuery(sResp);
				for (String confID : confIDs) {
					int id = Integer.parseInt(confID);
					// Only IDs from 60000 up are deleted, which matches the range Client assigns.
					// A non-numeric ID aborts the remaining deletes and counts one error.
					if (id > 59999) {
						cmds.add(TelnetCommands.confDeleteCmd(id));
					}
				}
				if (!cmds.isEmpty()) {
					sendCommands(cmds);
				}
			}
			catch (Throwable e) {
				synchronized (errorsLock) {
					errors++;
				}
				e.printStackTrace();
			}
		}

		void cleanup() {
			// The event handler is closed first. The command handler stays open long enough to
			// delete test conferences.
			if (eventHandler.getConnectionStatus().isConnected()) {
				eventHandler.disconnect();
			}
			if (commandHandler.getConnectionStatus().isConnected()) {
				clearConferences();
				commandHandler.disconnect();
			}
		}

	}

	//*********************************************************************************
	//Inner class that represents a thread that executes stress on a set of command
	//*********************************************************************************
	private class Client extends SafeThread {
		int run = 0;

		Client() {
		}

		protected void perform() {
			int total = commands.size();
			// Each call takes a prefix of commands whose length cycles 1..total. With 7 commands,
			// run 1 uses 1, run 7 uses 7 and run 8 uses 1 again.
			int count = (++run) % total;//run through the list differently each time
			if (count == 0) {
				count = total;
			}

			List<Integer> reserved = new ArrayList<Integer>();
			List<String> cmds = new ArrayList<String>(count);
			for (int i = 0; i < count; i++) {
				String cmd = commands.get(i);

				if (cmd.equals("conf -a ")) {
					Integer id;
					synchronized (reservedids) {
						if (reservedids.isEmpty()) {
							id = null;
						}
						else {
							// IDs advance from the last one reserved by any thread and wrap from
							// 65534 back to 60000. reservedids only grows until cleanup.
							id = reservedids.get(reservedids.size() - 1);//keep advancing
						}

						if (id != null && id != 65534) {
							id++;
						}
						else {
							id = 60000;//start over
						}

						reservedids.add(id);//reserve so that other threads pick a different ID
					}

					cmd += id + " test";
					reserved.add(id);
				}
				else if (cmd.equals("conf -d ")) {
					synchronized (usedids) {
						if (usedids.isEmpty()) {
							if ((count) < total) {
								// With nothing to delete, the batch reaches one command further so
								// it keeps its size. For example, count 2 (version, delete)
								// becomes 3 and yields version and license.
								count++;//add an extra to avoid hitting an empty set of deletes
							}
							continue;//skip and advance the loop
						}
						else {
							cmd += usedids.remove(0);
						}
					}
				}
				cmds.add(cmd);

			}

			for (CSControl control : controls) {
				// Every CS receives the same batch, one control after another.
				control.sendCommands(cmds);
			}

			if (!reserved.isEmpty()) {
				synchronized (usedids) {
					// Added IDs become deletable only after the batch has reached every CS.
					usedids.addAll(reserved);//now available for delete
				}
			}

		}
	}

	//*********************************************************************************

	List<Client> clients = new ArrayList<Client>();
	List<CSControl> controls = new ArrayList<CSControl>();
	List<String> commands = new ArrayList<String>();
	List<Integer> reservedids = new ArrayList<Integer>();
	List<Integer> usedids = new ArrayList<Integer>();
	SelectorManager selector = null;
	boolean debug = false;

	/**
	 * Each counter is guarded by its matching lock object below.
	 */
	int connections = 0;
	int requests = 0;
	int errors = 0;
	int events = 0;
	long totaltime = 0;
	Object connectionLock = new Object();
	Object requestsLock = new Object();
	Object errorsLock = new Object();
	Object eventsLock = new Object();

	public static void main(String args[]) {

		long time = 60000;
		List<String> addresses = new ArrayList<String>();
		int threads = 1;
		boolean async = false;
		boolean nio = false;
		boolean singleThreadSelector = true;
		boolean debug = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("threads=")) {
				try {
					threads = Integer.parseInt(args[i].substring(8));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (args[i].startsWith("minutes=")) {
				try {
					// Minutes become milliseconds, so minutes=5 gives 300000. A bad value keeps
					// the default of one minute.
					time = 60000 * Integer.parseInt(args[i].substring(8));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (args[i].startsWith("debug=")) {
				try {
					debug = StringUtils.getBooleanFromString(args[i].substring(6));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (args[i].startsWith("async=")) {
				try {
					async = StringUtils.getBooleanFromString(args[i].substring(6));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (args[i].startsWith("nio=")) {
				try {
					nio = StringUtils.getBooleanFromString(args[i].substring(4));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (args[i].startsWith("singlethreadselector=")) {
				try {
					singleThreadSelector = StringUtils.getBooleanFromString(args[i].substring(21));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else {
				// Any unrecognised argument is taken as an address. With no addresses, no controls
				// are created.
				addresses.add(args[i]);
			}
		}

		CSClient csClient = new CSClient(debug);
		try {
			csClient.init(addresses.toArray(new String[0]), threads, async, nio, singleThreadSelector);
			try {
				Thread.sleep(time);//simply wait for however much time the test wants to stress
			}
			catch (InterruptedException e) {
				// Clears the interrupt status so cleanup runs normally.
				Thread.interrupted();
			}
		}
		catch (Throwable e) {
			synchronized (csClient.errorsLock) {
				csClient.errors++;
			}
			e.printStackTrace();
		}
		finally {
			// Cleanup always runs and prints the totals, even when init failed.
			csClient.cleanup();
		}
	}

	protected CSClient(boolean debug) {
		super();

		this.debug = debug;

		commands.add(TelnetCommands.versionQCmd());
		commands.add("conf -d ");	//safe to delete
		commands.add(TelnetCommands.licenseQCmd());
		commands.add("conf -a ");	//safe to add
		commands.add(TelnetCommands.confListQCmd());
		commands.add(TelnetCommands.whoQCmd(-1));
		commands.add(TelnetCommands.serverInfoQCmd());

	}

	protected void init(String addresses[], int threads, boolean async, boolean nio, boolean singleThreadSelector) throws Exception {
		DebugHelper.writeDebugMessage("Starting CSClient...");
		if (nio) {
			if (singleThreadSelector) {
				DebugHelper.writeDebugMessage("IO mode: NIO with singlethread selector manager");
				selector = new SingleThreadSelectorManager();
			}
			else {
				DebugHelper.writeDebugMessage("IO mode: NIO with multithread selector manager");
				selector = new MultiThreadSelectorManager();
			}
			// The selector must exist before the controls are built, since NIO handlers take it in
			// CSControl.
			selector.init();
		}
		else {
			DebugHelper.writeDebugMessage("IO mode: blocking IO");
		}

		DebugHelper.writeDebugMessage("Connect mode: " + (async ? "asynchronous" : "synchronous"));
		DebugHelper.writeDebugMessage("Number of CS client threads:  " + threads);
		DebugHelper.writeDebugMessage("Number of Conference Servers: " + addresses.length);
		DebugHelper.writeDebugMessage("Connecting to Conference Servers...");
		for (int i = 0; i < addresses.length; i++) {
			int ind = addresses[i].indexOf(':');
			if (ind < 0) {
				// Without a port, 7641 is used. Otherwise the text is split at the first colon,
				// and a non-numeric port throws out of init.
				controls.add(new CSControl(addresses[i], 7641, async, nio));
			}
			else {
				controls.add(new CSControl(addresses[i].substring(0, ind), Integer.parseInt(addresses[i].substring(++ind)), async, nio));
			}
		}

		boolean start = false;
		synchronized (connectionLock) {//use this as a lock for signaling entire connection state
			if (connections < controls.size()) {//not yet proceed
				// The wait lasts at most 10 × 3 s = 30 s in total. A command handler connect error
				// aborts at once instead of waiting out the time.
				for (int i = 0; i < 10; i++) {//10 attempts at waiting for the connections
					try {
						connectionLock.wait(3000);//3 seconds per pass
					}
					catch (InterruptedException e) {
						// An interrupt only ends the current pass. The remaining passes still run.
						Thread.interrupted();
					}
					if (connections >= controls.size()) {//if the last one just connected
						start = true;
						break;
					}
					else {
						//connections still pending, check to see if some have exceptions and fail immediately, otherwise wait
						for (CSControl control : controls) {
							Throwable error = control.commandHandler.getConnectionStatus().getConnectionError();
							if (error != null) {
								throw new TelnetException("Could not connect to CS at " + control.commandHandler.getServerAddress(), error);
							}
						}
					}
				}
			}
			else {//entire set of connections already set
				start = true;
			}
		}

		if (start) {
			DebugHelper.writeDebugMessage("Initializing Conference Server controls...");
			for (CSControl control : controls) {
				control.init();
			}
			DebugHelper.writeDebugMessage("Starting client threads...");
			for (int i = 0; i < threads; i++) {
				Client client = new Client();
				clients.add(client);
				client.start();
			}
		}
		else {
			// Reached when not every event handler connected within the 30 s.
			throw new Exception("Timed out while connecting to Conference Server(s)");
		}

	}

	protected void cleanup() {
		boolean wait = false;
		for (Client client : clients) {
			// Clients are stopped first. The 3 s pause lets in-flight replies arrive before the
			// conferences are deleted.
			client.stop();
			wait = true;
		}
		clients.clear();

		if (wait) {
			try {
				Thread.sleep(3000);//cheap way to get any remaining commands on the wire to come back before we nuke their servers
			}
			catch (InterruptedException e) {
				Thread.interrupted();
			}
		}

		for (CSControl control : controls) {
			control.cleanup();
		}
		if (selector != null) {
			// The selector is destroyed only after every control is cleaned up, because NIO
			// handlers use it.
			selector.destroy();
		}
		controls.clear();
		reservedids.clear();
		usedids.clear();

		DebugHelper.writeDebugMessage("");
		DebugHelper.writeDebugMessage("Total requests:\t\t" + requests);
		DebugHelper.writeDebugMessage("Total requests time:\t" + totaltime);
		// The average is whole milliseconds, and zero requests prints 0.
		DebugHelper.writeDebugMessage("Average request time:\t" + (requests > 0 ? (totaltime / requests) : 0));
		DebugHelper.writeDebugMessage("Total events:\t\t" + events);
		DebugHelper.writeDebugMessage("Total errors:\t\t" + errors);
	}

}
