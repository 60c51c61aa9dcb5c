package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/** 
 * Telnet event handler opens a dedicated telnet connection to the
 * Conference Server for the purpose of retrieving event notifications
 * and to track the status of the server.
 * 
 * Note that in order to receive events, the EventConsumer must add
 * event categories using {@link #addEventCategory(int)} or 
 * {@link #addEventCategory(int, int)}. The latter allows to catch up 
 * with previous events.
 * 
 * Event notifications are received as asynchronous TelnetEvent objects 
 * delivered via the {@link ITelnetEventHandler.ITelnetEventConsumer} interface. 
 */
public class TelnetEventHandler extends TelnetCommunicate implements ITelnetEventHandler {

	/** IP category; used for periodic CS watchdog. */
	private static final int CATEGORY_CS_WATCH_DOG		= 0x00000100;

	/** IP event ID, CS client has joined a conference; used for receiving participant name from users with extended character set. */
	private static final int EVENT_CLIENT_JOINED = 4001;


	/** Current events category bitmask. */
	private int	m_iCategoryMask;

	/** Category bitmask to catch up events for. */
	private int	m_iCatchUpMask;

  /** Event consumer for this event handler. */
  private ITelnetEventConsumer m_EventConsumer;
	

  /** 
   * Creates a telnet event handler. 
   * Note that the CS host and port are specified in a call
   * to {@link #connect(String, int, String)}.
   * 
   * @param eventConsumer event consumer for this event handler
   */
  public TelnetEventHandler(ITelnetEventConsumer eventConsumer) {
    m_EventConsumer = eventConsumer;
    // Overrides the inherited input buffer size for this handler before any connection is made.
    m_iInputBufferSize = 32768;
  }


  /** 
   * Adds the specified event category to this telnet event handler
   * and starts receiving events for that category. <i>Will not</i> 
   * catch up to previous events.
   * 
   * @param category event category
   * @throws TelnetException in case of I/O error while sending the request
   */
  public void addEventCategory(int category)
    throws TelnetException {
    // The mask is updated even when not connected, so onConnect subscribes to the category later.
    // The command goes out only on a live connection.
    m_iCategoryMask = m_iCategoryMask | category;
    if (getConnectionStatus().isConnected()) {
      send(composeTelnetEventCmd(category, "or", null));
    }
  }


  /** 
   * Adds the specified event category to this telnet event handler
   * and starts receiving events for that category. <i>Will</i> 
   * catch up to previous events.
   * 
   * @param category event category
   * @param queryID  query ID
   * @throws TelnetException in case of I/O error while sending the request
   */
  public void addEventCategory(int category, int queryID)
    throws TelnetException {
    m_iCategoryMask = m_iCategoryMask | category;
    // Recording the category in the catch-up mask makes every later onConnect request catch-up as
    // well, with query ID 0.
    m_iCatchUpMask = m_iCatchUpMask | category;
    if (getConnectionStatus().isConnected()) {
      send(composeTelnetEventCmd(category, "or", String.valueOf(queryID)));
    }
  }


  /** 
   * Removes the specified event category from this telnet event handler
   * and stop receiving events for that category.
   * 
   * @param category event category to remove
   */
  public void removeEventCategory(int category) {
    // Both masks lose the bits so a reconnect does not resubscribe or catch up on this category. A
    // failed send is ignored because the masks are already updated.
    m_iCategoryMask = m_iCategoryMask & (~category);
    m_iCatchUpMask = m_iCatchUpMask & (~category);
    if (getConnectionStatus().isConnected()) {
      try {
        send(composeTelnetEventCmd(category, "andnot", null));
      }
      catch (Exception ex) {
      }
    }
  }


  /** 
   * Sends event handler request for event with the specified event ID.
   * 
   * @param iEventID event ID
   * @throws TelnetException in case of I/O error while sending the request
   */
  public void sendEventHandlerRequest(int iEventID)
    throws TelnetException {
    send(composeEventHandlerRequestCmd(iEventID));
  }


  /** 
   * Sends event handler response for event with the specified event ID, 
   * sequence ID, response string, and destination CS.
   * 
   * @param iEventID event ID
   * @param sSeqID  event sequence ID
   * @param sResponse  event response
   * @param sDestinationCS destination CS for the event
   * @throws TelnetException in case of I/O error while sending the response
   */
  public void sendEventHandlerResponse(int iEventID, String sSeqID, String sResponse, String sDestinationCS)
    throws TelnetException {
    send(composeEventHandlerResponseCmd(iEventID, sSeqID, sResponse, sDestinationCS));
  }


  /** 
   * Gets another event.
   * Implements the abstract method inherited from TelnetCommunicate.
   */
  protected void internalRead()
    throws TelnetException {
    processEvent(readSingleResponse());
  }


  /** 
   * This method is called when telnet connection is established.
   * Subscribes for receiving events and notifies the event consumer of
   * the connection. In case requested, catches up with previous events.
   */
  protected void onConnect()
    throws TelnetException {
    // A single subscription line covers every requested category plus the watchdog. For example,
    // mask 0x4 gives "telnet-event 260\n" (0x4|0x100 = 260). With 0x4 also in the catch-up mask it
    // gives "telnet-event 260 -k 0 -u 4\n".
    StringBuilder sb = new StringBuilder();
    // Notice the CS Watchdog added here
    if (0 != m_iCatchUpMask)
      sb.append("telnet-event ").append(m_iCategoryMask | m_iCatchUpMask | CATEGORY_CS_WATCH_DOG)
        .append(" -k 0 -u ").append(m_iCatchUpMask).append("\n");
    else
      sb.append(composeTelnetEventCmd(m_iCategoryMask | CATEGORY_CS_WATCH_DOG, null, null));
    send(sb.toString());

    //always eat 2 lines after new connection
    readSingleResponse();
    // Both reply lines are consumed before the consumer is told, so internalRead starts on event
    // lines.
    readSingleResponse();

    // The watchdog timestamp starts at connect time. Watchdog events refresh it later in
    // processEvent.
    m_lLastTS = System.currentTimeMillis();
    
    // The consumer is notified only after the subscription is sent and its replies are read.
    m_EventConsumer.onEventHandlerConnected();
  }


  /** 
   * This method is called when telnet connection is terminated.
   */
  protected void onDisconnect() {
    if (m_bConnected) {
      m_EventConsumer.onEventHandlerDisconnected(m_ConnectionError);
    }
  }


  /** 
   * Processes the incoming response from CS.
   * 
   * @param event  response to process
   */
  private void processEvent(String event) {
    // A line is a list of name=value tokens split by m_separator. "Id" or "Re" gives the ID, "Cat"
    // gives a hex category, "QueryId" marks a catch-up event and "Msg" gives the text. All other
    // names go to params. A null line is ignored.
    if (null != event) {
      int curr = 0;
      int next = event.indexOf(m_separator);
      // A line with no separator is not an event. It is dumped in debug mode and dropped.
      if (next < 0) {
        if (m_bDebug)
          dumpHeader(true, event);
        return;
      }
      int iCategory = 0;
      int iID = 0;
      int iQueryID = 0;
      Map<String,Object> params = new HashMap<String,Object>();
      String sMsg = null;
      boolean bCatchUp = false;
      do {
        String sToken;
        // The first pass searches again from index 0, so the first token is taken whole.
        next = event.indexOf(m_separator, curr);
        if (next < 0) {
          sToken = event.substring(curr);
          curr = event.length();
        }
        else {
          sToken = event.substring(curr, next);
          curr = next + 1;
        }
        int ind = sToken.indexOf('=');
        // A token needs an '=' that is neither first nor last, and both trimmed parts must be
        // nonempty. Other tokens are skipped silently.
        if (ind > 0 && ind < sToken.length() - 1) {
          String sName = sToken.substring(0, ind).trim();
          String sValue = sToken.substring(++ind).trim();
          if (sName.length() > 0 && sValue.length() > 0) {
            // "Id" and "Re" both set the event ID. If both appear, the later one wins.
            if (sName.equals("Id") || sName.equals("Re")) {
              try {
                iID = Integer.parseInt(sValue);
              }
              catch (NumberFormatException ex) {
                // Discard the invalid event
                if (m_bDebug)
                  dumpHeader(true, event);
                logger.log(Level.FINE, "Error while parsing CS event", ex);
                return;
              }
            }
            else if (sName.equals("Cat")) {
              try {
                // The category is hexadecimal: "100" parses to 256, which is
                // CATEGORY_CS_WATCH_DOG.
                iCategory = Integer.parseInt(sValue, 16);
              }
              catch (NumberFormatException ex) {
                // Discard the invalid event
                if (m_bDebug)
                  dumpHeader(true, event);
                logger.log(Level.FINE, "Error while parsing CS event", ex);
                return;
              }
            }
            else if (sName.equals("QueryId")) {
              try {
                iQueryID = Integer.parseInt(sValue);
                // Only a parseable QueryId marks the event as catch-up. A bad one drops the whole
                // event.
                bCatchUp = true;
              }
              catch (NumberFormatException ex) {
                // Discard the invalid event
                if (m_bDebug)
                  dumpHeader(true, event);
                logger.log(Level.FINE, "Error while parsing CS event", ex);
                return;
              }
            }
            else if (sName.equals("Msg")) {
              sMsg = sValue;
            }
            else {
              // The first value for a name is stored as a String. A second value turns the entry
              // into a list of both, and later values are appended. Consumers must accept either
              // type.
              Object obj = params.get(sName);
              if (null != obj) {
                if (obj instanceof Collection) {
                  ((Collection)obj).add(sValue);
                }
                else {
                  ArrayList<Object> al = new ArrayList<Object>(2);
                  al.add(obj);
                  al.add(sValue);
                  params.put(sName, al);
                }
              }
              else {
                params.put(sName, sValue);
              }
            }
          }
        }
      } while (curr < event.length());

      // A zero value cannot be told apart from a missing token. Either way the event is dropped.
      if (0 == iID || 0 == iCategory) {
        // Discard the invalid event
        if (m_bDebug)
          dumpHeader(true, event);
        return;
      }

			// The event is dumped unless every bit of iCategory is in the exclude mask. With
			// exclude 0x104, category 0x4 gives (0x104|0x4)^0x104 = 0 and is not dumped, while 0x8
			// gives 0x8 and is dumped.
			if (m_bDebug && (0 == m_iDebugExcludeCategories || 0 != ((m_iDebugExcludeCategories | iCategory) ^ m_iDebugExcludeCategories))) {
        dumpHeader(true, event);
      }

      if (CATEGORY_CS_WATCH_DOG == iCategory) {
        // Any watchdog event refreshes the liveness timestamp before the interest check. onConnect
        // always subscribes the watchdog, but its events reach the consumer only if the consumer
        // added CATEGORY_CS_WATCH_DOG itself.
        m_lLastTS = System.currentTimeMillis();
				// Discard the event, unless interested
				if (0 != ((m_iCategoryMask | CATEGORY_CS_WATCH_DOG) ^ m_iCategoryMask)) {
					return;	// not interested in this event, discard
				}
			}

      // check if this is EVENT_CLIENT_JOINED and if so, replace user name to decode extended characters
      if (m_bUnicode && EVENT_CLIENT_JOINED == iID) {
        // UName is removed before decoding, so it never reaches the consumer. If decoding fails,
        // the event keeps its original Name. UTF-16LE is a charset every Java platform must
        // support.
        String hex = (String)params.remove("UName");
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

      // add MCU address as additional parameter to the event
      params.put("MCU", m_host + ":" + m_port);

      // params also carries "MCU" as host:port at this point, replacing any MCU token sent in the
      // event.
      m_EventConsumer.onEventReceived(new TelnetEvent(iID, iCategory, sMsg, params,
                                                      bCatchUp, iQueryID));
    }
  }


  // ---------- Methods for composing events-related commands ----------


  /** 
   * Composes the event notification Telnet command for the specified
   * category, operator, and query ID (used to catch up with events).
   * 
   * @param category event category 
   * @param op       command operator ("or", "andnot"), or null
   * @param queryID  queryID to catch up with previous events since that queryID
   * @return the command text
   */
  private String composeTelnetEventCmd(long category, String op, String queryID) {
    // The category is written in decimal. For example, 4 with "or" and no query ID gives
    // "telnet-event or 4\n". A query ID adds " -k <id> -u <category>".
    StringBuilder sb = new StringBuilder();
    sb.append("telnet-event ");
    if (null != op) {
      sb.append(op);
      sb.append(" ");
    }
    sb.append(category);
    if (null != queryID) {
      sb.append(" -k ");
      sb.append(queryID);
      sb.append(" -u ");
      sb.append(category);
    }
    sb.append("\n");
    return sb.toString();
  }


  /** 
   * Composes the event handler request Telnet command for the specified
   * event ID.
   * 
   * @param eventID ID of the event 
   * @return the command text
   */
  private String composeEventHandlerRequestCmd(long eventID) {
    StringBuilder sb = new StringBuilder();
    // Event ID 4001 gives "event-handler-request -a 4001\n".
    sb.append("event-handler-request -a ");
    sb.append(eventID);
    sb.append("\n");
    return sb.toString();
  }


  /** 
   * Composes the event handler response Telnet command for the specified
   * event ID, sequence ID, response text, and destination CS.
   * 
   * @param eventID ID of the event 
   * @param seqID sequence ID of the event
   * @param response text of the response (can be null)
   * @param destinationCS destination CS (can be null)
   * @return the command text
   */
  private String composeEventHandlerResponseCmd(long eventID, String seqID, String response, String destinationCS) {
    // Seq is always written, and a null seqID appears as the text null. Response and DestCS are
    // added only when nonempty. For example, 4001, "7", "ok", null gives "event-handler-response
    // 4001 Seq=7;Response=ok\n".
    StringBuilder sb = new StringBuilder();
    sb.append("event-handler-response ");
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
