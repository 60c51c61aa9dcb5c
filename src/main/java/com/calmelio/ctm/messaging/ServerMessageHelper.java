package com.calmelio.ctm.messaging;

import com.calmelio.ctm.messaging.errors.MessageExchangeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Contains common methods, used when creating server message.
 */
public final class ServerMessageHelper
{
   /**
    * One parser and one transformer are shared by all callers. Parser use goes only through the
    * synchronized methods below.
    */
   private static final DocumentBuilder parser;
   private static final Transformer transformer;

   static
   {
      try
      {
         final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Received messages must not resolve external entities or DTDs
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         factory.setExpandEntityReferences(false);
         try
         {
            // This rejects any DOCTYPE. Parsers that do not know the feature throw
            // ParserConfigurationException, which is ignored so the other settings still apply.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         }
         catch (ParserConfigurationException e)
         {
            /* Feature not supported by this parser */
         }
         parser = factory.newDocumentBuilder();

         transformer = TransformerFactory.newInstance().newTransformer();
         // Output starts directly with the root element, with no XML declaration.
         transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
      }
      catch (ParserConfigurationException e)
      {
         // A failure here aborts class loading, and later uses of the class then fail with
         // NoClassDefFoundError.
         throw new RuntimeException("Could not instantiate message parser", e);
      }
      catch (TransformerConfigurationException e)
      {
         throw new RuntimeException("Could not instantiate message transformer", e);
      }
   }

   /**
    * Create new server message.
    * 
    * @param messageClass Implementation class for the {@link ServerMessage} interface.
    * @return New server message object.
    * @throws MessageExchangeException if the message could not be created.
    */
   public static final <T extends AbstractServerMessage> T createMessage(Class<T> messageClass) throws MessageExchangeException
   {
      try
      {
         // Requires an accessible no-argument constructor. Any failure, including one thrown by
         // that constructor, is wrapped.
         final T message = messageClass.newInstance();
         message.setDocument(createDocument()); // documents are NOT thread-safe
         return message;
      }
      catch (Throwable e)
      {
         throw new MessageExchangeException("Could not create server message", e);
      }
   }

   /**
    * Parses a server message from the specified binary data.
    * 
    * @param messageClass Implementation class for the {@link ServerMessage} interface.
    * @param messageData Binary data to parse.
    * @return Parsed server message.
    * @throws MessageExchangeException if parse error occurs.
    */
   public static final <T extends AbstractServerMessage> T parseMessage(Class<T> messageClass, byte[] messageData)
      throws MessageExchangeException
   {
      try
      {
         final T message = messageClass.newInstance();
         message.setDocument(parseDocument(new ByteArrayInputStream(messageData))); // documents are NOT thread-safe
         return message;
      }
      catch (Throwable e)
      {
         throw new MessageExchangeException("Could not parse server message", e);
      }
   }

   /**
    * Transforms the specified message into a binary stream of bytes.
    * 
    * @param message The message object being transformed.
    * @return Creates a binary stream that represents a message object.
    * @throws MessageExchangeException if transformation error occurs.
    */
   public static final byte[] transformsMessage(AbstractServerMessage message) throws MessageExchangeException
   {
      try
      {
         final Source domSource = new DOMSource(message.getDocument());
         // 512 is only the initial buffer size; the stream grows as needed.
         final ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
         final Result result = new StreamResult(stream);

         synchronized (transformer)
         {
            transformer.transform(domSource, result);
         }

         return stream.toByteArray();
      }
      catch (Throwable e)
      {
         throw new MessageExchangeException("Could not transform server message to string", e);
      }
   }

   /**
    * Synchronized because a DocumentBuilder is not guaranteed to be thread-safe.
    */
   private final static synchronized Document createDocument()
   {
      try
      {
         return parser.newDocument();
      }
      finally
      {
         // Resetting in finally restores the configured state even when the call throws, so the
         // next caller starts clean.
         parser.reset();
      }
   }

   private final static synchronized Document parseDocument(InputStream in) throws IOException, SAXException
   {
      try
      {
         return parser.parse(in);
      }
      finally
      {
         parser.reset();
      }
   }

   /**
    * The class has only static members and is never instantiated.
    */
   private ServerMessageHelper()
   {
      /* Do nothing */
   }
}
