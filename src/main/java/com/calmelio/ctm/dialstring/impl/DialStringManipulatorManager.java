/*
 * Keeps the process-wide set of dial string manipulators and named replacement variables. Both are
 * loaded from an XML file in the directory named by the ctm.data.dir system property when the
 * singleton is built, and the whole file is rewritten after every successful change. A
 * ReentrantReadWriteLock guards the state: mutators hold the write lock across both the change and
 * the save, and readers take the read lock. manipulateDialString passes address-like or
 * non-phone-like strings through untouched. It normalizes the rest, picks the best matching rule,
 * applies at most one replacement variable and drops a leading '+'.
 */
package com.calmelio.ctm.dialstring.impl;

import com.calmelio.ctm.dialstring.IDialStringManipulator;
import com.calmelio.ctm.dialstring.IDialStringManipulatorManager;
import com.calmelio.ctm.dialstring.errors.DialStringManipulatorException;
import com.calmelio.ctm.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The DialStringManipulatorManager is responsible for storing the set of manipulators used
 * to rewrite dial strings. There should be at most one instance of this class running at
 * any given time and the instance is retrieved via a call to getManager
 * 
 *
 */
public final class DialStringManipulatorManager implements IDialStringManipulatorManager {
	private static final Logger LOGGER = Logger.getLogger(DialStringManipulatorManager.class.getPackage().getName());
	/**
	 * Created eagerly at class initialization, so ctm.data.dir must be set before this class is
	 * first used; the file is read at that moment and at no other time.
	 */
	private static final DialStringManipulatorManager INSTANCE = new DialStringManipulatorManager();
	private static final String FILE_NAME = "dial_string_manipulators.xml";
	
	/**
	 * Holds at most one DialStringManipulator per match text, since their equality rests on match.
	 * After a failed load this is an immutable empty set whose add throws
	 * UnsupportedOperationException.
	 */
	final Set<IDialStringManipulator> dialStringManipulatorDB;
	final ReadWriteLock lock;
	final String dataDirectory;
	/**
	 * Maps a variable name to the text that replaces it; it is filled during loading and otherwise
	 * changed only under the write lock.
	 */
	Map<String, String> replacementVariables = new HashMap<String, String>();

	/**
	 * Return the dialStringManipulatorManager singleton.
	 *
	 * @return the singleton dial string manipulator manager instance
	 */
	public static IDialStringManipulatorManager getManager() {
		return INSTANCE;
	}

	private DialStringManipulatorManager() {
		this.lock = new ReentrantReadWriteLock();
		// Read once; System.getProperty gives null when the property is unset, and every later
		// save uses this same value.
		this.dataDirectory = System.getProperty("ctm.data.dir");
		Set<IDialStringManipulator> ds;
		try {
			ds = loadDialStringManipulators();
		}
		catch (DialStringManipulatorException e) {
			LOGGER
					.log(
							Level.SEVERE,
							"Error loading the dial string manipulator database, dial string manipulator access is disabled until the error is resolved.",
							e);
			// On a load failure the manager still starts, but with an empty immutable set, so
			// lookups find no rules and additions fail for the life of this instance.
			ds = Collections.emptySet();
		}
		this.dialStringManipulatorDB = ds;
	}

	@Override
	public boolean addDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException {
		boolean success = false;
		lock.writeLock().lock();
		try {
			// add returns false when an equal manipulator is already stored, which for
			// DialStringManipulator means the same match, and the file is then left untouched.
			success = dialStringManipulatorDB.add(dialStringManipulator);
			if (success)
				saveDialStringManipulators();
		}
		finally {
			lock.writeLock().unlock();
		}
		return success;
	}

	@Override
	public boolean addDialStringManipulators(IDialStringManipulator[] dialStringsManipulators)
			throws DialStringManipulatorException {
		boolean modified = false;
		lock.writeLock().lock();
		try {
			for (IDialStringManipulator dialStringManipulator : dialStringsManipulators) {
				// The |= keeps true once any element was added, and one save covers the whole
				// batch; duplicates inside the array are stored once.
				modified |= dialStringManipulatorDB.add(dialStringManipulator);
			}
			if (modified)
				saveDialStringManipulators();
		}
		finally {
			lock.writeLock().unlock();
		}
		return modified;
	}

	@Override
	public IDialStringManipulator createDialStringManipulator(String match, String replacement) {
		return createDialStringManipulator(match, replacement, null, null);
	}

	@Override
	public IDialStringManipulator createDialStringManipulator(String match, String replacement, String suffix) {
		return createDialStringManipulator(match, replacement, suffix, null);
	}

	@Override
	public IDialStringManipulator createDialStringManipulator(String match, String replacement, String suffix,
			String comment) {
		return new DialStringManipulator(match, replacement, suffix, comment);
	}

	@Override
	public IDialStringManipulator[] getDialStringManipulators() {
		IDialStringManipulator[] result;
		lock.readLock().lock();
		try {
			// Copies the set into a new array under the read lock, so callers can iterate the
			// result while other threads change the store.
			result = dialStringManipulatorDB.toArray(new IDialStringManipulator[dialStringManipulatorDB.size()]);
		}
		finally {
			lock.readLock().unlock();
		}
		return result;
	}

	@Override
	public boolean removeDialStringManipulator(IDialStringManipulator dialStringManipulator)
			throws DialStringManipulatorException {
		boolean success = false;
		lock.writeLock().lock();
		try {
			success = dialStringManipulatorDB.remove(dialStringManipulator);
			if (success)
				saveDialStringManipulators();
		}
		finally {
			lock.writeLock().unlock();
		}
		return success;
	}
	
	public boolean removeDialStringManipulators(IDialStringManipulator[] dialStringManipulators)
			throws DialStringManipulatorException {
		boolean modified = false;
		lock.writeLock().lock();
		try {
			for (IDialStringManipulator dialStringManipulator : dialStringManipulators) {
				modified |= dialStringManipulatorDB.remove(dialStringManipulator);
			}
			if (modified)
				saveDialStringManipulators();
		}
		finally {
			lock.writeLock().unlock();
		}
		return modified;
	}	

	public boolean replaceDialStringManipulator(IDialStringManipulator oldDialStringManipulator,
			IDialStringManipulator newDialStringManipulator) throws DialStringManipulatorException {
		boolean success = false;
		lock.writeLock().lock();
		try {
			// Removing first and re-adding the old rule when the new one is rejected leaves the
			// set as it was on failure. Because the old entry is gone before the add, the new rule
			// may share the old rule's match text.
			success = dialStringManipulatorDB.remove(oldDialStringManipulator);
			if (success && !dialStringManipulatorDB.add(newDialStringManipulator)) {
				dialStringManipulatorDB.add(oldDialStringManipulator);
				success = false;
			}
			if (success)
				saveDialStringManipulators();
		}
		finally {
			lock.writeLock().unlock();
		}
		return success;
	}

	@Override
	public String manipulateDialString(String dialString) {
		// Works on a snapshot taken under the read lock, so rules added while this call runs are
		// not seen.
		return manipulateDialString(dialString, getDialStringManipulators());
	}

	@Override
	public String manipulateDialString(String dialString, IDialStringManipulator[] manipulators) {
		if (manipulators == null)
			throw new IllegalArgumentException("manipulators cannot be null");
		// Returns the input unchanged when StringUtils.isValidIP accepts it, when it starts with
		// "sip:" in any letter case, when it contains '@', or when phoneNumberHeuristic rejects
		// it; only the remaining phone-like strings are rewritten.
		if (!(StringUtils.isValidIP(dialString) ||
				(dialString.toLowerCase().startsWith("sip:")) ||
				(dialString.indexOf('@') != -1) ||
				!phoneNumberHeuristic(dialString))) {
			// A leading '+' is kept only when there are rules to match, so a rule can target it;
			// with no rules it is dropped along with the punctuation.
			String normalizedDialString = normalizeDialString(dialString, (manipulators.length != 0));
			String manipulatedDialString = normalizedDialString;
			IDialStringManipulator currentManipulator = null;
			// Each matching rule is compared only with the best one found so far. When
			// isMatchBetter ranks neither higher, the earlier rule in the array stays, and
			// manipulate's result is replaced whenever a new leader appears.
			for (IDialStringManipulator manipulator : manipulators) {
				if (manipulator.matches(normalizedDialString)) {
					if ((currentManipulator == null) || (isMatchBetter(currentManipulator, manipulator))) {
						manipulatedDialString = manipulator.manipulate(normalizedDialString);
						currentManipulator = manipulator;
					}
				}
			}
			// Replacement variables are applied only when some rule matched, so an unmatched
			// number comes back normalized but otherwise unchanged.
			if (currentManipulator != null)
				manipulatedDialString = applyReplacementVariable(manipulatedDialString);

			// One leading '+' is removed from the result, so "+15552345" becomes "15552345"; an
			// empty result is returned as is.
			return (manipulatedDialString.length() > 0 && manipulatedDialString.charAt(0) == '+')?
					manipulatedDialString.substring(1) : manipulatedDialString;
		}
		else {
			// Probably an IP or SIP URI
			return dialString;
		}
	}
	/**
	 * Only the longest variable name found in the string is substituted, and every occurrence of
	 * it is replaced. With names "AC" and "ACX" both present, only "ACX" is replaced. Among names
	 * of equal length, the first met in map iteration wins.
	 */
	private String applyReplacementVariable(String dialString) {
		int matchLength = 0;
		String tmp = dialString;
		lock.readLock().lock();
		try {
			for (String name : replacementVariables.keySet()) {
				if (dialString.contains(name)) {
					int length = name.length();
					if (length > matchLength) {
						tmp = dialString.replace(name, replacementVariables.get(name));
						matchLength = length;
					}
				}
			}
		}
		finally {
			lock.readLock().unlock();
		}
		
		return tmp;
	}

	/**
	 * Skips one leading '+' and all whitespace. Digits set the flag, and the characters # ( ) * -
	 * . are allowed. The first other character ends the scan and returns whether a digit came
	 * before it, so "12ab" counts as a number but "ab12", "--" and "" do not.
	 */
	private boolean phoneNumberHeuristic(String dialString) {
		final char[] chars = dialString.toCharArray();
		final int length = chars.length;
		if (length < 1)
			return false;
		boolean phoneNumber = false;
		for (int i = (chars[0] == '+' ? 1 : 0); i < length; i++) {
			if (!Character.isWhitespace(chars[i])) {
				if (Character.isDigit(chars[i]))
					phoneNumber = true;
				else {
					switch (chars[i]) {
					case '#':
					case '(':
					case ')':
					case '*':
					case '-':
					case '.':
						break;
					default:
						return phoneNumber;
					}
				}
			}
		}
		return phoneNumber;
	}

	/**
	 * Drops every character except digits, '*' and '#', copying the runs between dropped
	 * characters in chunks. With preservePlus, a leading '+' is skipped by the scan yet still
	 * copied, because lastPosition stays at 0, so "+1 (555) 12" gives "+155512". The only caller
	 * reaches this with a non-empty string, so chars[0] exists.
	 */
	private String normalizeDialString(String dialString, boolean preservePlus) {
		final char[] chars = dialString.toCharArray();
		final int length = chars.length;
		final StringBuilder sb = new StringBuilder(length);
		int lastPosition = 0;
		int position = 0;
		if (preservePlus && (chars[0] == '+'))
			position++;
		for (; position < length; position++) {
			final char c = chars[position];
			if ((!Character.isDigit(c)) && (c != '*') && (c != '#')) {
				sb.append(chars, lastPosition, position - lastPosition);
				lastPosition = position + 1;
			}
		}
		// Copies the run of kept characters after the last dropped one.
		if (lastPosition != position)
			sb.append(chars, lastPosition, position - lastPosition);
		return sb.toString();
	}

	/**
	 * Ranks rules by the literal part before the first 'x' (the whole match if there is none)
	 * using String.compareTo, and the larger prefix wins: "91" beats "9", and "8xx" beats "7". On
	 * equal prefixes a new rule with 'x' displaces an old rule without one, while an old rule with
	 * 'x' always stays.
	 */
	private boolean isMatchBetter(IDialStringManipulator oldMatch, IDialStringManipulator newMatch) {
		String oMatch = oldMatch.getMatch();
		int oIndex = oMatch.indexOf('x');
		String oPrefix = (oIndex != -1) ? oMatch.substring(0, oIndex) : oMatch;
		String nMatch = newMatch.getMatch();
		int nIndex = nMatch.indexOf('x');
		String nPrefix = (nIndex != -1) ? nMatch.substring(0, nIndex) : nMatch;
		int compare = nPrefix.compareTo(oPrefix);
		if (compare == 0) {
			if (oIndex != -1)
				compare = -1;
			else if (nIndex != -1)
				compare = 1;
		}
		return (compare > 0);
	}

	/**
	 * Every caller holds the write lock while this runs. The file is overwritten completely with
	 * the current set and variables. Attributes whose value is null are left out, and the loader
	 * reads those back as null.
	 */
	private void saveDialStringManipulators() throws DialStringManipulatorException {
		XMLOutputFactory of = null;
		Writer writer = null;
		XMLStreamWriter xml = null;
		final String NL = "\n";
		final String NL_INDENT = "\n    ";
		final String NL_INDENT_INDENT = "\n        ";
		try {
			of = XMLOutputFactory.newInstance();
			final File dataDir = new File(dataDirectory);
			// mkdir creates only the last directory level; if a parent is missing, opening the
			// file below throws, and that surfaces as DialStringManipulatorException.
			if (dataDir.mkdir())
				LOGGER.fine("Created directory: " + dataDir.getAbsolutePath());
			final File file = new File(dataDirectory + File.separator + FILE_NAME);
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			xml = of.createXMLStreamWriter(writer);
			xml.writeStartDocument("UTF-8", "1.0");
			// Newlines and indents are written by hand as character data to keep the file readable
			// line by line.
			xml.writeCharacters(NL);
			xml.writeStartElement("dialStringManipulators");
			for (IDialStringManipulator dialStringManipulator : dialStringManipulatorDB) {
				xml.writeCharacters(NL_INDENT);
				xml.writeEmptyElement("dialStringManipulator");
				xml.writeAttribute("match", dialStringManipulator.getMatch());
				String tmp = dialStringManipulator.getReplacement();
				if (tmp != null)
					xml.writeAttribute("replacement", tmp);
				tmp = dialStringManipulator.getSuffix();
				if (tmp != null)
					xml.writeAttribute("suffix", tmp);
				tmp = dialStringManipulator.getComment();
				if (tmp != null)
					xml.writeAttribute("comment", tmp);
			}
			// The replacementVariables element is written only when there is at least one
			// variable; the loader accepts its absence.
			if (!replacementVariables.isEmpty()) {
				xml.writeCharacters(NL_INDENT);
				xml.writeStartElement("replacementVariables");
				for (String name : replacementVariables.keySet()) {
					xml.writeCharacters(NL_INDENT_INDENT);
					xml.writeEmptyElement("replacementVariable");
					xml.writeAttribute("name", name);
					xml.writeAttribute("value", replacementVariables.get(name));
				}
				xml.writeCharacters(NL_INDENT);
				xml.writeEndElement();				
			}
			xml.writeCharacters(NL);
			xml.writeEndElement();
			xml.writeEndDocument();
			xml.flush();
			writer.flush();
		}
		catch (IOException ioe) {
			throw new DialStringManipulatorException("Error saving the dial string manipulator database", ioe);
		}
		catch (XMLStreamException se) {
			throw new DialStringManipulatorException("Error saving the dial string manipulator database", se);
		}
		finally {
			// Closing happens in finally so the file is released even when writing failed; close
			// errors are only logged, so an exception already in flight is the one that reaches
			// the caller.
			if (xml != null) {
				try {
					xml.flush();
					xml.close();
				}
				catch (XMLStreamException e) {
					LOGGER.log(Level.WARNING, "Error closing the dial string manipulator database", e);
				}
			}
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				}
				catch (IOException e) {
					LOGGER.log(Level.WARNING, "Error closing the dial string manipulator database", e);
				}
			}
		}
	}

	private Set<IDialStringManipulator> loadDialStringManipulators() throws DialStringManipulatorException {
		String name;
		final Set<IDialStringManipulator> ds = new HashSet<IDialStringManipulator>();
		// Check if data file exists
		final File f = new File(dataDirectory + File.separator + FILE_NAME);
		// Handle file nonexistence
		if (!f.exists()) {
			LOGGER.fine("File not found: " + f.getPath());
			// A missing file yields an empty set rather than an error, so a fresh data directory
			// starts with no rules.
			return ds;
		}
		// Parse the XML
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// The data file never contains a DOCTYPE; refuse one to keep external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.parse(f);
			final Element e = document.getDocumentElement();
			name = e.getNodeName();
			// Any other root element rejects the whole file, and the constructor then falls back
			// to the empty set.
			if (!"dialStringManipulators".equals(name))
				throw new DialStringManipulatorException("XML missing dialStringManipulators node");
			NodeList children = e.getChildNodes();
			// Only element children named dialStringManipulator or replacementVariables are read;
			// whitespace text nodes and other elements are passed over.
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				name = n.getNodeName();
				if ("dialStringManipulator".equals(name)) {
					final NamedNodeMap attributes = n.getAttributes();
					final String match = getAttribute(attributes, "match");
					final String replacement = getAttribute(attributes, "replacement");
					final String suffix = getAttribute(attributes, "suffix");
					final String comment = getAttribute(attributes, "comment");
					IDialStringManipulator dialString;
					try {
						dialString = createDialStringManipulator(match, replacement, suffix, comment);
					}
					catch (IllegalArgumentException iae) {
						LOGGER.log(Level.WARNING, "Unable to create dial string manipulator, skipping...", iae);
						continue;
					}
					// A later entry with an already-seen match is dropped, keeping the first one
					// in document order.
					if (!ds.add(dialString))
						LOGGER.warning("Unable to add dial string manipulator, skipping: " + dialString);
				}
				else if ("replacementVariables".equals(name)) {
					final NodeList rvChildren = n.getChildNodes();
					for (int j = 0; j < rvChildren.getLength(); j++) {
						final Node rv = rvChildren.item(j);
						name = rv.getNodeName(); 
						if ("replacementVariable".equals(name)) {
							final NamedNodeMap attributes = rv.getAttributes();
							name = getAttribute(attributes, "name");
							final String value = getAttribute(attributes, "value");
							// Variables go straight into the field rather than the returned set,
							// and a later entry with the same name overwrites an earlier one.
							replacementVariables.put(name, value);
						}
					}
				}
			}
			return ds;
		}
		catch (ParserConfigurationException pce) {
			throw new DialStringManipulatorException(pce);
		}
		catch (SAXException saxe) {
			throw new DialStringManipulatorException(saxe);
		}
		catch (IOException ioe) {
			throw new DialStringManipulatorException(ioe);
		}
	}

	/**
	 * Returns null for an absent attribute, "" for an attribute with no text, and otherwise the
	 * trimmed text, so a saved suffix " #" reloads as "#".
	 */
	private String getAttribute(NamedNodeMap attributes, String name) {
		final Node node = attributes.getNamedItem(name);
		if (node == null)
			return null;
		final Node firstChild = node.getFirstChild();
		if (firstChild != null) {
			String value = firstChild.getNodeValue();
			if (value != null)
				return value.trim();
		}
		return "";
	}

	@Override
	public boolean addReplacementVariable(String name, String value)
			throws DialStringManipulatorException {
		lock.writeLock().lock();
		try {
			// An existing name is refused rather than overwritten; replaceReplacementVariable is
			// the way to change a value.
			if (replacementVariables.containsKey(name))
				return false;
			replacementVariables.put(name, value);
			saveDialStringManipulators();
			return true;
			
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean removeReplacementVariable(String name)
			throws DialStringManipulatorException {
		lock.writeLock().lock();
		try {
			// Returns false without saving when the name is unknown.
			if (!replacementVariables.containsKey(name))
				return false;
			replacementVariables.remove(name);
			saveDialStringManipulators();
			return true;
			
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean replaceReplacementVariable(String name, String value)
			throws DialStringManipulatorException {
		lock.writeLock().lock();
		try {
			// Only an existing name can be replaced, so this never adds a variable.
			if (!replacementVariables.containsKey(name))
				return false;

			replacementVariables.put(name, value);
			saveDialStringManipulators();
			return true;
			
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public Map<String, String> getReplacementVariables() {
		lock.readLock().lock();
		try {
			// Returns a read-only view of the live map rather than a copy, so later additions and
			// removals show through it.
			return Collections.unmodifiableMap(replacementVariables);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public String getReplacementVariableValue(String name) {
		lock.readLock().lock();
		try {
			// Returns null for an unknown name.
			return replacementVariables.get(name);
		}
		finally {
			lock.readLock().unlock();
		}
	}
}
