package standin.mcu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the MCU and iCM XML APIs: helpers that read the DOM of a received document or of
 * the iCM stand-in's data file, and write the compact XML (no line separators) the clients parse.
 */
final class Xml {

	private Xml() {
	}

	static Document parse(byte[] data) throws Exception {
		return builder().parse(new ByteArrayInputStream(data));
	}

	static Document parse(File file) throws Exception {
		return builder().parse(file);
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Appends {@code <name>value</name>}; a null value writes nothing. */
	static StringBuilder node(StringBuilder sb, String name, Object value) {
		if (null != value) {
			sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
		}
		return sb;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (null != parent) {
			for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element && (null == name || name.equals(n.getNodeName()))) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Trimmed text of the first direct child of that name; null when absent or empty. */
	static String text(Element parent, String name) {
		Element e = child(parent, name);
		if (null == e) {
			return null;
		}
		String s = e.getTextContent().trim();
		return s.isEmpty() ? null : s;
	}

	static boolean flag(Element parent, String name) {
		String s = text(parent, name);
		return null != s && (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("on"));
	}

	static String attr(Element e, String name) {
		String s = e.getAttribute(name);
		return s.isEmpty() ? null : s;
	}

	/** Writes an element with its children and text but without its attributes. */
	static StringBuilder write(StringBuilder sb, Element e) {
		sb.append('<').append(e.getNodeName()).append('>');
		boolean hasElements = !children(e, null).isEmpty();
		for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				write(sb, (Element) n);
			} else if (!hasElements && n.getNodeType() == Node.TEXT_NODE) {
				sb.append(esc(n.getNodeValue().trim()));
			}
		}
		return sb.append("</").append(e.getNodeName()).append('>');
	}

	static String write(Element e) {
		return write(new StringBuilder(), e).toString();
	}

	static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static String unbase64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
