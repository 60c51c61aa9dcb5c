package com.calmelio.ctm.messaging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the base server message, backed by a DOM document.
 * 
 * Derived classes keep their content below the body node and access it with
 * {@link #findChildNode(String, Node, boolean)} and {@link #addTextNode(String, Node)}.
 * 
 * A typical implementation may look as follows:
 * 
 * <code>
 * public class RaiseHand extends AbstractServerMessage
 * {
 *    public static final String NODE_NAME = "RaiseHand";
 * 
 *    public boolean get ()
 *    {
 *       Node node = findChildNode ( NODE_NAME, getBodyNode (), false );
 *   
 *      if ( null != node )
 *         return Boolean.parseBoolean ( node.getTextContent () ) ;
 *      else
 *         return false;
 *   }
 *   
 *   public void set ( boolean value )
 *   {
 *      addTextNode ( String.valueOf ( value ), findChildNode ( NODE_NAME, getBodyNode (), true ) );
 *   }
 * }
 * </code>
 */
public abstract class AbstractServerMessage implements ServerMessage
{
   /** Pointer to the message body node. */
   private Node bodyNode;

   /** The representing document. */
   private Document document;

   /** Pointer to the scope node. */
   private Node scopeNode;

   /** Pointer to the source node. */
   private Node sourceNode;

   /** Pointer to the state node. */
   private Node stateNode;

   /** Pointer to the timestamp node. */
   private Node timestampNode;

   /**
    * Protected constructor.
    */
   protected AbstractServerMessage()
   {
      /* Do nothing */
   }

   /*******************************************************************************
    * Public
    ******************************************************************************/

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage#getScope()
    */
   public ServerMessage.Scope getScope()
   {
      // A scope exists only when ScopeID is present. A Scope node holding only ScopeValue reads as
      // null.
      if (null != scopeNode)
      {
         String id = null;
         String value = null;

         final NodeList list = scopeNode.getChildNodes();
         final int count = list.getLength();
         // Parsed input may contain whitespace text nodes. The name checks skip them.
         for (int i = 0; i < count; i++)
         {
            final Node node = list.item(i);
            final String nodeName = node.getNodeName();
            if (null != nodeName)
            {
               if (nodeName.equals("ScopeID"))
                  id = node.getFirstChild().getNodeValue();
               else if (nodeName.equals("ScopeValue"))
                  value = node.getFirstChild().getNodeValue();
            }
         }

         if (null != id)
            return new MessageScope(id, value);
      }

      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage#getSource()
    */
   public String getSource()
   {
      return null != sourceNode ? sourceNode.getTextContent() : null;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage#getState()
    */
   public ServerMessage.State getState()
   {
      if (null != stateNode)
      {
         String id = null;
         // Expires stays 0, meaning undefined expiry, when the element is absent.
         long expires = 0;

         final NodeList list = stateNode.getChildNodes();
         final int count = list.getLength();
         for (int i = 0; i < count; i++)
         {
            final Node node = list.item(i);
            final String nodeName = node.getNodeName();
            if (null != nodeName)
            {
               if (nodeName.equals("StateID"))
                  id = node.getFirstChild().getNodeValue();
               else if (nodeName.equals("Expires"))
                  expires = Long.parseLong(node.getFirstChild().getNodeValue());
            }
         }

         if (null != id)
            return new MessageState(id, expires);
      }

      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage#getTimestamp()
    */
   public long getTimestamp()
   {
      // A missing node yields 0, which sendMessage treats as unset. Non-numeric text throws
      // NumberFormatException.
      return null != timestampNode ? Long.parseLong(timestampNode.getTextContent()) : 0;
   }

   /**
    * Sets the scope of the message.
    * 
    * @param scope The message scope.
    */
   public void setScope(ServerMessage.Scope scope)
   {
      // Setters need a non-null argument and a document already set through setDocument.
      final String id = scope.getID();
      final String value = scope.getValue();

      if (null == scopeNode)
      {
         // New header elements are appended to the root, so element order follows the order in
         // which setters are first called.
         Node node = document.createElement("Scope");

         Node child = document.createElement("ScopeID");
         child.appendChild(document.createTextNode(id));
         node.appendChild(child);

         if (null != value)
         {
            child = document.createElement("ScopeValue");
            child.appendChild(document.createTextNode(value));
            node.appendChild(child);
         }

         Element documentElement = document.getDocumentElement();

         scopeNode = node;
         documentElement.appendChild(node);
      }
      else
      {
         final NodeList list = scopeNode.getChildNodes();
         final int count = list.getLength();

         Node node;

         // Updates go by child count. With 0 both elements are built. Otherwise children are
         // matched by name and a missing element is added.
         switch (count)
         {
            case 0:
               node = document.createElement("ScopeID");
               node.appendChild(document.createTextNode(id));
               scopeNode.appendChild(node);

               if (null != value)
               {
                  node = document.createElement("ScopeValue");
                  node.appendChild(document.createTextNode(value));
                  scopeNode.appendChild(node);
               }

               break;

            default:
               addTextNode(id, findChildNode("ScopeID", scopeNode, true));

               node = findChildNode("ScopeValue", scopeNode, null != value);
               if (null != value)
                  addTextNode(value, node);
               else if (null != node)
                  scopeNode.removeChild(node);
               break;
         }
      }
   }

   /**
    * Sets the source of the message.
    * 
    * @param source The message source.
    */
   public void setSource(String source)
   {
      // The first call creates the Source element. Later calls only replace the text of its first
      // child.
      if (null == sourceNode)
      {
         Node node = document.createElement("Source");
         node.appendChild(document.createTextNode(source));

         Element documentElement = document.getDocumentElement();

         sourceNode = node;
         documentElement.appendChild(node);
      }
      else
         sourceNode.getFirstChild().setNodeValue(source);
   }

   /**
    * Sets the state of the message.
    * 
    * @param state The message state.
    */
   public void setState(ServerMessage.State state)
   {
      final String id = state.getID();
      final long expires = state.getExpiration();

      if (null == stateNode)
      {
         Node node = document.createElement("State");

         Node child = document.createElement("StateID");
         child.appendChild(document.createTextNode(id));
         node.appendChild(child);

         // An expiration of 0 or less means undefined and is not written. In the update path an
         // existing Expires element is removed.
         if (expires > 0)
         {
            child = document.createElement("Expires");
            child.appendChild(document.createTextNode(String.valueOf(expires)));
            node.appendChild(child);
         }

         Element documentElement = document.getDocumentElement();

         stateNode = node;
         documentElement.appendChild(node);
      }
      else
      {
         final NodeList list = stateNode.getChildNodes();
         final int count = list.getLength();

         Node node;

         switch (count)
         {
            case 0:
               node = document.createElement("StateID");
               node.appendChild(document.createTextNode(id));
               stateNode.appendChild(node);

               if (expires > 0)
               {
                  node = document.createElement("Expires");
                  node.appendChild(document.createTextNode(String.valueOf(expires)));
                  stateNode.appendChild(node);
               }

               break;

            default:
               addTextNode(id, findChildNode("StateID", stateNode, true));

               node = findChildNode("Expires", stateNode, expires > 0);
               if (expires > 0)
                  addTextNode(String.valueOf(expires), node);
               else if (null != node)
                  stateNode.removeChild(node);
               break;
         }
      }
   }

   /**
    * Sets the time at which the message was originated.
    * 
    * @param timestamp The message timestamp.
    */
   public void setTimestamp(long timestamp)
   {
      if (null == timestampNode)
      {
         Node node = document.createElement("Timestamp");
         node.appendChild(document.createTextNode(String.valueOf(timestamp)));

         Element documentElement = document.getDocumentElement();

         timestampNode = node;
         documentElement.appendChild(node);
      }
      else
         timestampNode.getFirstChild().setNodeValue(String.valueOf(timestamp));
   }

   /*
    * (non-Javadoc)
    * @see com.calmelio.ctm.messaging.ServerMessage#toByteArray()
    */
   public byte[] toByteArray()
   {
      // DOM-backed messages are sent through ServerMessageHelper.transformsMessage, which
      // sendMessage uses for this type.
      throw new UnsupportedOperationException("Not implemented in " + getClass().getName());
   }

   /*******************************************************************************
    * Protected
    ******************************************************************************/

   /**
    * Adds a text node to the requested parent node.
    * 
    * @param value Node to set.
    * @param parent Parent for the requested node.
    */
   protected void addTextNode(String value, Node parent)
   {
      // The first child's value is replaced whatever its node type. A text node is appended only
      // when the parent is empty.
      final Node textNode = parent.getFirstChild();
      if (null == textNode)
         parent.appendChild(document.createTextNode(value));
      else
         textNode.setNodeValue(value);
   }

   /**
    * Finds or creates a direct child node with the given name.
    * 
    * @param name Node name.
    * @param parent Parent node for the target node.
    * @param bCreate Shall non-existing node be created (NULL shall be returned by default).
    * @return Target node or NULL if node was not found and creation was not requested.
    */
   protected Node findChildNode(String name, Node parent, boolean bCreate)
   {
      final NodeList list = parent.getChildNodes();
      final int count = list.getLength();
      // Only direct children are searched, and the first match wins.
      for (int i = 0; i < count; i++)
      {
         final Node node = list.item(i);
         if (name.equals(node.getNodeName()))
            return node;
      }

      if (bCreate)
      {
         // A created element is appended as the parent's last child.
         final Node node = document.createElement(name);
         parent.appendChild(node);

         return node;
      }

      return null;
   }

   /**
    * Retrieves the message body node, creating it if it does not exist yet.
    * 
    * @return The top level message body node (i.e., the child node of the root node).
    */
   protected Node getBodyNode()
   {
      if (null == bodyNode)
      {
         // Body is created on first access and appended after any header elements already present.
         document.getDocumentElement().appendChild(bodyNode = document.createElement("Body"));
      }

      return bodyNode;
   }

   /**
    * Retrieves the underlying document.
    * 
    * @return The underlying document.
    */
   protected Document getDocument()
   {
      return document;
   }

   /**
    * Sets the representing document for the message.
    * 
    * @param document The requested document.
    */
   void setDocument(Document document)
   {
      // Must run before any getter or setter, since they all use this document.
      this.document = document;

      final Element documentElement = document.getDocumentElement();
      // For a parsed document the header nodes are cached by name. With duplicate names the last
      // one wins. Unknown names are ignored.
      if (null != documentElement)
      {
         NodeList list = documentElement.getChildNodes();
         int count = list.getLength();
         for (int i = 0; i < count; i++)
         {
            final Node node = list.item(i);
            final String nodeName = node.getNodeName();
            if (null != nodeName)
            {
               if (nodeName.equals("Body"))
                  bodyNode = node;
               else if (nodeName.equals("Scope"))
                  scopeNode = node;
               else if (nodeName.equals("Source"))
                  sourceNode = node;
               else if (nodeName.equals("State"))
                  stateNode = node;
               else if (nodeName.equals("Timestamp"))
                  timestampNode = node;
            }
         }
      }
      else
      {
         // For an empty document the root and Name element are built. The name is written only
         // here and never updated.
         Node documentNode = document.createElement("Message");
         document.appendChild(documentNode);

         Node nameNode = document.createElement("Name");
         nameNode.appendChild(document.createTextNode(getName()));
         documentNode.appendChild(nameNode);
      }
   }
}
