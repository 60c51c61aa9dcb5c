/*
 * Keeps a telnet connection subscribed to server event categories and turns each received event
 * line into a TelnetEvent for the consumer. Category changes update local masks and, while
 * connected, are sent to the server at once. On connect, afterConnect resends the combined mask
 * plus the watch-dog bit and starts an asynchronous read loop that renews itself. Each packet goes
 * through parseEvent, which splits it into name=value pairs, drops lines lacking an id or
 * category, and filters watch-dog events. The consumer hears of connect and disconnect, and of
 * disconnect before the superclass teardown.
 */
package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.ConnectionException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.nio.channels.NIOChannel;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.PacketReadListener;
import com.calmelio.ctm.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class NIOTelnetEventHandler extends NIOTelnetCommunicate implements ITelnetEventHandler {

	/*---------------------------------------------------------------------------------------------
	 * Public Interface
	 *-------------------------------------------------------------------------------------------*/
	public NIOTelnetEventHandler(ITelnetEventConsumer eventConsumer) {
		m_EventConsumer = eventConsumer;
	}

	public void addEventCategory(int iCategory) throws TelnetException {
		// Masks are kept even while disconnected so afterConnect can replay them; the live command
		// uses op "or" so the server adds bits instead of replacing its mask, e.g. category 0x4
		// sends "telnet-event or 4".
		m_lCategoryMask |= iCategory;
		if (getConnectionStatus().isConnected()) write(composeTelnetEventCmd(iCategory, "or", null));
	}

	public void addEventCategory(int iCategory, int iQueryID) throws TelnetException {
		m_lCategoryMask |= iCategory;
		// The category also enters the catch-up mask, and the query ID goes out as -k, e.g.
		// category 2 with query 7 sends "telnet-event or 2 -k 7 -u 2"; a later reconnect replays
		// it with -k 0.
		m_lCatchUpMask |= iCategory;
		if (getConnectionStatus().isConnected()) write(composeTelnetEventCmd(iCategory, "or", String.valueOf(iQueryID)));
	}

	public void removeEventCategory(int iCategory) {
		m_lCategoryMask &= ~iCategory;
		m_lCatchUpMask &= ~iCategory;
		// "andnot" clears the bits on the server; write failures are swallowed, so the local masks
		// change even if the server was not told.
		if (getConnectionStatus().isConnected()) try {write(composeTelnetEventCmd(iCategory, "andnot", null));} catch (Exception ex) {/* Nothing to do */}
	}

	// QUERY COMMANDS
	public void sendEventHandlerRequest(int iEventID) throws TelnetException {
		write(composeEventHandlerRequestCmd(iEventID));
	}

	public void sendEventHandlerResponse(int iEventID, String sSeqID, String sResponse, String sDestinationCS) throws TelnetException {
		write(composeEventHandlerResponseCmd(iEventID, sSeqID, sResponse, sDestinationCS));
	}

	/*---------------------------------------------------------------------------------------------
	 * Implementation
	 *-------------------------------------------------------------------------------------------*/
	// Constants...
	private static final int CATEGORY_CS_WATCH_DOG		= 0x00000100;
	/**
	 * Event id whose hex-encoded "UName" parameter parseEvent decodes into "Name" when unicode is
	 * set.
	 */
	private static final int EVENT_CLIENT_JOINED		= 4001;

	// Variables...
	private ITelnetEventConsumer 	m_EventConsumer;
	/**
	 * Bits the application subscribed to; the watch-dog bit is added only on the wire, never
	 * stored here.
	 */
	private long					m_lCategoryMask;
	/**
	 * Subset of categories subscribed with a query ID; cleared together with the category mask on
	 * removal.
	 */
	private long					m_lCatchUpMask;

	protected void afterConnect() throws TelnetException {
		super.afterConnect();
		StringBuilder sb = new StringBuilder();
		// The watch-dog bit is always subscribed, and parseEvent filters it unless the application
		// asked for it. With no op the command sets the whole mask. Example: category mask 0x1 and
		// catch-up mask 0x2 give 0x103, sent as "telnet-event 259 -k 0 -u 2".
		if (0L != m_lCatchUpMask) sb.append("telnet-event ").append(m_lCategoryMask | m_lCatchUpMask | CATEGORY_CS_WATCH_DOG).append(" -k 0 -u ").append(m_lCatchUpMask).append("\n");
		else sb.append(composeTelnetEventCmd(m_lCategoryMask | CATEGORY_CS_WATCH_DOG, null, null));
		write(sb.toString());
		// The consumer is told after the subscription is written but before the read loop is
		// armed.
		m_EventConsumer.onEventHandlerConnected();

		// setup asynchronous receive
		final PacketParser parser = new NIOTelnetCommunicate.ResponseParser();
		final NIOChannel channel = getSocketChannel();
		// Each completed read re-arms the same listener, so one read stays outstanding until an
		// error ends the loop.
		channel.requestRead(parser, new PacketReadListener() {
			public void onReadCompleted(Packet[] packets) {
				for (int i = 0; i < packets.length; i++) {
					parseEvent(packets[i].getString());
				}
				channel.requestRead(parser, this);
			}
			public void onReadError(Packet[] packets, Throwable error) {
				// Packets delivered together with the error are still parsed before the connection
				// is dropped.
				if (null != packets) {
					for (int i = 0; i < packets.length; i++) {
						parseEvent(packets[i].getString());
					}
				}
				String sMsg = "Asynchronous read" + buildAddressTag(" from ") + " failed";
				logger.log(Level.FINE, sMsg, error);
				// Disconnect only if this channel is still the current one, so a failing read from
				// an earlier connection cannot tear down a newer one.
				if (channel == getSocketChannel()) disconnect(new ConnectionException(sMsg, error));
			}
		});
	}

	protected void beforeDisconnect(Exception error) {
		m_EventConsumer.onEventHandlerDisconnected(error);
		super.beforeDisconnect(error);
	}

	protected String buildAddressTag(String sPrefix) {
		return super.buildAddressTag(sPrefix);
	}

	/*---------------------------------------------------------------------------------------------
	 * Private Interface
	 *-------------------------------------------------------------------------------------------*/
	final void parseEvent(String data) {
		// Stays true on every early return or exception so the finally block dumps the raw line;
		// cleared only after the category-filtered dump has run.
		boolean dump = true;
		try {
			int curr = 0, next;
			String sToken;

			// Am I a supported telnet event? (supposedly I am at this stage)
			if ((next = data.indexOf(unitSeparator)) < 0) {
				// A line with no unit separator is not treated as an event and yields nothing.
				return;
			}

			// Parse the event - extract parameters
			int ind, category = 0, id = 0, queryID = 0;
			String sName, sValue;
			Map<String, Object> params = new HashMap<String, Object>();
			String sMsg = null;
			boolean catchUp = false;
			do {
				// extract the token between unit separators
				next = data.indexOf(unitSeparator, curr);
				if (next < 0) {
					sToken = data.substring(curr);
					curr = data.length();
				}
				else {
					sToken = data.substring(curr, next);
					curr = next + 1;
				}

				// extract a parameter name/value pair from the token
				if ((ind = sToken.indexOf('=')) <= 0 || ind >= sToken.length() - 1) continue;
				sName = sToken.substring(0, ind).trim();
				sValue = sToken.substring(ind + 1).trim();
				if (sName.length() == 0 || sValue.length() == 0) continue;

				// handle special parameters
				if (sName.equals("Id") || sName.equals("Re")) {
					// Id and Re fill the same id, the later one winning; a bad number abandons the
					// whole event.
					try {id = Integer.parseInt(sValue);}catch(NumberFormatException ex) {logger.log(Level.FINE, "Error while parsing CS event", ex); return;}
				}
				else if (sName.equals("Cat")) {
					// Cat is hexadecimal, e.g. "Cat=100" gives 256, the watch-dog category.
					try {category = Integer.parseInt(sValue, 16);}catch(NumberFormatException ex) {logger.log(Level.FINE, "Error while parsing CS event", ex); return;}
				}
				else if (sName.equals("QueryId")) {
					// Any valid QueryId marks the event as a catch-up reply.
					try {queryID = Integer.parseInt(sValue); catchUp = true;}catch(NumberFormatException ex) {logger.log(Level.FINE, "Error while parsing CS event", ex); return;}
				}
				else if (sName.equals("Msg")) sMsg = sValue;
				else {
					// repeated parameter names are collected into a list
					Object obj = params.get(sName);
					// The first value is stored as a String; a repeat turns it into a list, e.g.
					// "P=a" then "P=b" gives [a, b], and further repeats append.
					if (null != obj) {
						if (obj instanceof Collection<?>) ((Collection<String>)obj).add(sValue);
						else {
							ArrayList<Object> al = new ArrayList<Object>(2);
							al.add(obj);
							al.add(sValue);
							params.put(sName, al);
						}
					}
					else params.put(sName, sValue);
				}
			}
			while (curr < data.length());

			// no event ID or category? ignore event...
			if (0 == id || 0 == category) return;

			// dump received data (if enabled)
			if (dump) {
				// Dumps only if the category has a bit outside the excluded set, e.g. category 0x3
				// with exclusion 0x1 gives (0x3|0x1)^0x1 = 0x2, so it is dumped.
				if (0 != ((category | debugExcludeCategories) ^ debugExcludeCategories)) dumpReceivedData(new String[] {data});
				dump = false;
			}

			// dispatch CS Watch Dog event only if explicitly requested by application
			if (CATEGORY_CS_WATCH_DOG == category && 0 != ((m_lCategoryMask | CATEGORY_CS_WATCH_DOG) ^ m_lCategoryMask)) return;

			// Decode Unicoded names, if required
			if (unicode && EVENT_CLIENT_JOINED == id) {
				// UName is removed even if decoding fails, leaving any plain Name parameter as
				// sent.
				String hex = (String) params.remove("UName");
				if (null != hex) {
					try {
						String decoded = new String(StringUtils.hexStringToBytes(hex), "UTF-16LE");
						params.put("Name", decoded);
					}
					catch (UnsupportedEncodingException e) {
						logger.log(Level.WARNING, "Could not decode participant name in CS event - using ASCII string", e);
					}
				}
			}

			// Add MCU address if available
			String sAddressTag = buildAddressTag("");
			if (sAddressTag.length() > 0) params.put("MCU", sAddressTag);

			// Notify CS Events consumer
			m_EventConsumer.onEventReceived(new TelnetEvent(id, category, sMsg, params, catchUp, queryID));
		}
		finally {if (dump) dumpReceivedData(new String[] {data});}
	}

	/**
	 * With op null the command replaces the server's whole mask; with a query ID the same category
	 * value is repeated after -u.
	 */
	private String composeTelnetEventCmd(long category, String op, String queryID) {
		StringBuilder sb = new StringBuilder("telnet-event ");
		if (null != op) sb.append(op).append(" ");
		sb.append(category);
		if (null != queryID) sb.append(" -k ").append(queryID).append(" -u ").append(category);
		sb.append("\n");
		return sb.toString();
	}

	private String composeEventHandlerRequestCmd(long eventID) {
		StringBuilder sb = new StringBuilder("event-handler-request -a ");
		sb.append(eventID);
		sb.append("\n");
		return sb.toString();
	}

	private String composeEventHandlerResponseCmd(long eventID, String seqID, String response, String destinationCS) {
		StringBuilder sb = new StringBuilder("event-handler-response ");
		sb.append(eventID);
		sb.append(" Seq=");
		sb.append(seqID);
		if (null != response && response.length() > 0) {
			sb.append(";Response=");
			sb.append(response);
		}
		if (null != destinationCS && destinationCS.length() > 0) {
			sb.append(";DestCS=");
			sb.append(destinationCS);
		}
		sb.append("\n");
		return sb.toString();
	}
}
