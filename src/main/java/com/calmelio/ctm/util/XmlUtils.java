/*
 * Turns SAX events from message documents into Message objects. The outermost element whose name
 * is Request, Response or Notification sets the type. The next element's name picks a Message
 * subclass via getMessageClass, and the parser instantiates it. Deeper elements go to that
 * message's startElement, processElement and endElement, together with a stack of their ancestor
 * names below the message element. When the message element closes, the message is appended to
 * parsedMessages, which removeMessages drains.
 */
package com.calmelio.ctm.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides methods and classes related to XML message parsing
 * 
 */
public class XmlUtils {

    public static enum MessageType {
        Request,
        Response,
        Notification
    }
    
    /**
     * Holds the raw message bytes along with the name and type that the parser sets after
     * instantiation.
     */
    public abstract static class Message	 {
	
		protected byte[] m_Message;
		protected String m_sMessageName;
		protected MessageType m_MessageType;

		public abstract void startElement(String elementName, LinkedList<String> elementStack);
		
		public abstract void processElement(String elementName, String elementValue, LinkedList<String> elementStack);
		
		public abstract void endElement(String elementName, LinkedList<String> elementStack);
		
		public String getMessageName() {
			return m_sMessageName;
		}
		
		public MessageType getMessageType() {
			return m_MessageType;
		}

		/**
		 * Returns the fully created xml as a byte array.
		 */
		public byte[] toByteArray() {
			return m_Message;
		}
		
		/**
		 * Returns the xml as a string.
		 */
		public String toString() {
			byte[] bytes = toByteArray();
			if (null != bytes) {
				try {
					return new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {}				
			}
			// Returns an empty string when there are no bytes, whereas toString(String) returns
			// null in that case.
			return "";
		}

		/**
		 * Returns the xml as an encoded string.
		 */
		public String toString(String encoding) throws UnsupportedEncodingException {
			byte[] bytes = toByteArray();
			if (null != bytes) {
				return new String(bytes, encoding);
			} else {
				return null;
			}
		}
		
		protected void setMessageName(String sName) {
			m_sMessageName = sName;
		}
		
		protected void setMessageType(MessageType type) {
			m_MessageType = type;
		}
		
		protected void setMessage(byte[] message) {
			m_Message = message;
		}
		
    }

    public static abstract class MessageParser extends DefaultHandler {
		
		private static Map<String, MessageType> messageTypes;
		static {
			// Keys are the enum constant names, so a document's top element must match "Request",
			// "Response" or "Notification" exactly. The capacity of 3 with load factor 1.0 fits
			// the three entries without a rehash.
			messageTypes = new HashMap<String, MessageType>(3, 1.0f);
			messageTypes.put(MessageType.Request.toString(), MessageType.Request);
			messageTypes.put(MessageType.Response.toString(), MessageType.Response);
			messageTypes.put(MessageType.Notification.toString(), MessageType.Notification);
		}
		
		protected LinkedList<Message> parsedMessages;
		protected LinkedList<String> elementStack;
		protected String messageName;
		protected String currElementName;
		protected StringBuilder currElementValue;
		protected MessageType messageType;
		protected Message currMessage;

		public MessageParser() {
			parsedMessages = new LinkedList<Message>();
			elementStack = new LinkedList<String>();
		}
		
		public Message [] removeMessages() {
			// clear(true) also resets any half-parsed message state, not just the list.
			Message [] messages = parsedMessages.toArray(new Message[0]);
			clear(true);
			return messages;
		}

		/**
		 * Number of message types this parser knows; subclasses with a message table override it.
		 */
		protected int getMessageCount() {
			return 0;
		}
		

		public void startElement(String uri, String name, String elem, Attributes attributes)
				throws SAXException {
			
			if (null == messageType) {
				// An unknown top element leaves messageType null, so the following element is
				// tried as a type again.
				messageType = messageTypes.get(name);
				
			} else {
				// messageType != null
				if (null == messageName) {
					messageName = name;
					// A null class logs a warning, and currMessage stays null, so that message's
					// body is ignored until its element closes.
					Class<? extends Message> messageClass = getMessageClass(messageType, messageName);
					if (null != messageClass) {
						try {
							currMessage = messageClass.newInstance();
							currMessage.setMessageType(messageType);
							currMessage.setMessageName(messageName);
							
						} catch (InstantiationException e) {
							Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not process " + name + " message - error while instantiating message class", e);
						} catch (IllegalAccessException e) {
							Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Could not process " + name + " message - error while accessing message class", e);
						}
						
					} else {
						Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING, "Could not process " + name + " message - implementing class not found");
					}
					
				} else if (null != currMessage) {
					// messageName != null
					if (null != currElementName) {
						// For a Request containing Login, User and Name, Name starts with stack
						// [User] and currElementName Name. Login is the message element and is
						// never pushed.
						elementStack.addLast(currElementName);
					}
					currElementName = name;
					currElementValue = null;
					currMessage.startElement(currElementName, elementStack);
				}
			}

			super.startElement(uri, name, elem, attributes);
		}

		public void endElement(String uri, String name, String qName) throws SAXException {
			String value = null;
			if (null != currElementValue) {
				// Trimming turns whitespace-only text into null, so processElement is skipped for
				// it. The buffer holds text gathered since the latest start or end tag.
				value = currElementValue.toString().trim();
				if (value.length() == 0) value = null;
				currElementValue = null;
			}
			if (elementStack.isEmpty()) {
				currElementName = null;
				// Closing the message element stores the message and resets type and name. The
				// enclosing type element's own end tag then matches nothing, because messageName
				// is null.
				if (name.equals(messageName)) {
					// while the messageName != null and last element name matches it
					if (null != currMessage) {
						parsedMessages.addLast(currMessage);
						currMessage = null;
					}
					messageName = null;
					messageType = null;
				} else if (null != currMessage) {
					if (null != value) {
						currMessage.processElement(name, value, elementStack);
					}
					currMessage.endElement(name, elementStack);
				}
			} else {
				try {
					if (null != currMessage) {
						if (null != value) {
							currMessage.processElement(name, value, elementStack);
						}
						currMessage.endElement(name, elementStack);
					}
				} finally {
					// The finally block pops the stack even if a message callback throws,
					// restoring the parent as the current element.
					currElementName = elementStack.removeLast();
				}
			}
			super.endElement(uri, name, qName);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (null != currMessage) {				
				if (null == currElementValue) {
					currElementValue = new StringBuilder();
				}
				// Text is collected only while a message object exists.
				currElementValue.append(new String(ch, start, length));
			}
			super.characters(ch, start, length);
		}

		public void error(SAXParseException exception) throws SAXException {
			Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING, "XML parser reported recoverable error", exception);
			super.error(exception);
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "XML parser reported fatal error", exception);
			// A fatal error discards in-progress state but keeps messages already completed.
			clear(false);
			super.fatalError(exception);
		}

		public void warning(SAXParseException exception) throws SAXException {
			Logger.getLogger(this.getClass().getPackage().getName()).log(Level.WARNING, "XML parser reported warning", exception);
			super.warning(exception);
		}
		
		protected abstract Class<? extends Message> getMessageClass(MessageType messageType, String messageName);

		private void clear(boolean bClearParsedMessages) {
			if (bClearParsedMessages) {
				parsedMessages.clear();
			}
			elementStack.clear();
			currElementName = null;
			currElementValue = null;
			currMessage = null;
			messageName = null;
			messageType = null;
		}

    }
	
}
