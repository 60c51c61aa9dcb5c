/*
 * Carries settings from a backed-up recorder configuration into a freshly installed one when the
 * installed file's version attribute is newer. upgrade finds recorder_config.xml and its .bak copy
 * in the data directory and parses both into DOM trees through a lazily built parser factory. Only
 * when the installed version compares greater does doUpgrade copy a fixed set of old child
 * elements into the new tree, after which saveRecorderConfig writes it back over the installed
 * file. getFirstValue, setFirstValue and getChildNode are the small DOM helpers the copy step
 * relies on. The backup is removed at the end of a run that throws nothing, whether or not
 * anything was copied.
 */
package com.calmelio.ctm.recording.upgrade;

import com.calmelio.ctm.core.tools.UpgradeManager;
import com.calmelio.ctm.core.tools.errors.UpgradeException;
import com.calmelio.ctm.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements UpgradeManager for the recorder configuration file; its only state is the data
 * directory and the cached parser factory.
 */
public class RecorderUpgradeManager implements UpgradeManager {

    /**
     * The backup path is this name with the .bak extension appended, in the same directory.
     */
    private static final String RECORDER_CONFIG_FILE_NAME = "recorder_config.xml";
    private static final String RECORDER_CONFIG_BACKUP_EXTENSION = ".bak";

    private String dataDirectory;
    /**
     * Created on first parse and reused by every later parse on this instance.
     */
    private DocumentBuilderFactory factory;

    /**
     * The directory is stored as given; no file is located or checked until upgrade runs.
     */
    public RecorderUpgradeManager(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    @Override
    public void upgrade() throws UpgradeException {
        // Both paths are built from dataDirectory alone; the backup path is the config path with
        // .bak added.
        File recorderConfig = getRecorderConfigFile();
        File backup = getRecorderConfigBackupFile();

        // A missing config is an error, while a missing backup ends the run quietly, so the config
        // is checked first.
        if (!recorderConfig.exists()) {
            throw new UpgradeException("Missing recorder config: " + recorderConfig.getAbsolutePath());
        }
        if (!backup.exists()) {
            return; //If there is no backup, then we don't have to check anything
        }

        // Each file is parsed separately; getDocumentElement throws if either root is not
        // recorder_config, before any change is made.
        Element newRecorderConfig = getDocumentElement(recorderConfig);
        Element oldRecorderConfig = getDocumentElement(backup);

        String origVersion = oldRecorderConfig.getAttribute("version");
        String newVersion = newRecorderConfig.getAttribute("version");

        // The new tree is changed in memory and written back only in this branch; when the
        // versions compare equal or the installed one is older, the installed file is left
        // untouched.
        if (StringUtils.compareVersions(newVersion, origVersion) > 0) { //If the version of the config is newer than original version
            doUpgrade(newRecorderConfig, oldRecorderConfig);
            saveRecorderConfig(newRecorderConfig, recorderConfig);
        }

        // Reached only when nothing above threw, so a failed parse, copy or save leaves the backup
        // in place. If immediate deletion fails, deletion is requested again for when the JVM
        // exits.
        if (!backup.delete()) {
            backup.deleteOnExit();
        }
    }

    private File getRecorderConfigBackupFile() {
        // Yields dataDirectory, the platform separator, recorder_config.xml and .bak, e.g.
        // data/recorder_config.xml.bak on a system using a slash.
        String backupFileName = new StringBuilder().append(dataDirectory).append(File.separatorChar).append(
                RECORDER_CONFIG_FILE_NAME).append(RECORDER_CONFIG_BACKUP_EXTENSION).toString();
        return new File(backupFileName);
    }

    private File getRecorderConfigFile() {
        String recorderConfigFileName = dataDirectory + File.separatorChar + RECORDER_CONFIG_FILE_NAME;
        return new File(recorderConfigFileName);
    }

    /**
     * Parses one file and returns its root element after checking its name; every parser or I/O
     * failure is wrapped in an UpgradeException naming the file.
     */
    private Element getDocumentElement(File recorderConfigFile) throws UpgradeException {
        // The factory is built once, so both parses in upgrade share the same feature settings.
        if (factory == null) {
            factory = DocumentBuilderFactory.newInstance();
            try {
                // Turning these two features off stops the parser from pulling in external general
                // and parameter entities while reading. A parser that rejects a feature throws,
                // which is caught so that parsing still goes ahead with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features; keep its defaults
            }
        }

        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new UpgradeException("Error reading recorder configuration file: " + recorderConfigFile, e);
        }

        Document document;
        try {
            document = builder.parse(recorderConfigFile);
        } catch (SAXException e) {
            throw new UpgradeException("Error reading recorder configuration file: " + recorderConfigFile, e);
        } catch (IOException e) {
            throw new UpgradeException("Error reading recorder configuration file: " + recorderConfigFile, e);
        }

        //The root element must be recorder_config
        Element element = document.getDocumentElement();
        // The node name is compared exactly, so a different case or a namespace prefix on the root
        // makes the file invalid.
        String name = element.getNodeName();
        if (!"recorder_config".equals(name)) {
            throw new UpgradeException("Recorder configuration file is invalid: " + recorderConfigFile);
        }
        return element;
    }

    /**
     * <p>Copies known settings from the old config into the new config.</p>
     * <p>A setting is copied only if it has a value in the old config; it then replaces the matching
     * element of the new config, or is appended if there is none.</p>
     * Therefore, if the new config contains a value for e.g. audioCodec, but in the old config there was none,
     * then it is left unchanged.
     * Additional exception is the <code>videoCodec</code> element in case <code>maxBitRate</code> in the old
     * config was <code>RATE_512</code> or <code>RATE_384</code>. In this case the <code>videoCodec</code> is
     * set to <code>H264.L21</code>.
     */
    private void doUpgrade(Element newRecorderConfig, Element oldRecorderConfig) throws UpgradeException {
        boolean forceH264_L21 = false; //Set to TRUE if the old max bit rate requires videoCodec to be H264.L21

        // Only direct children of the old root are walked, in document order. Whitespace text
        // nodes and comments carry names such as #text that match no branch, so they are skipped.
        // Adjusted values are written into the old tree before import, so the copy carries the
        // adjusted text.
        NodeList children = oldRecorderConfig.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            String name = n.getNodeName();
            if ("audioCodec".equals(name)) {
                // getFirstValue returns the trimmed text of the first child, so an element holding
                // only spaces yields an empty string and is still copied, while an element with no
                // children is skipped.
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "audioCodec");
                    // importNode makes a deep copy owned by the new document and leaves the
                    // original in place, so the NodeList over the old root keeps its length and
                    // the loop index stays valid.
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        // Replacing keeps the setting at the position of the existing element;
                        // appending puts it at the end of the root instead.
                        newRecorderConfig.replaceChild(n, newNode); //If exists, then replace the old node with new value...
                    }
                    else {
                        newRecorderConfig.appendChild(n); //...else append it to config
                    }
                }
            }
            else if ("contentCodec".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    // A single old contentCodec is mapped onto the new config's contentCodecs list
                    // rather than onto an element of its own name.
                    Node newNode = getChildNode(newRecorderConfig, "contentCodecs");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) { //in case of an old config containing "contentCodec" element, we import it into the list (<contentCodecs> element)
                        NodeList contentCodecsNode = newNode.getChildNodes();
                        // Walking backwards lets removeChild shrink the live NodeList without
                        // shifting the indexes still to be visited. Example: with children at 0, 1
                        // and 2, children 2 and 1 are removed and 0 is replaced, leaving only the
                        // old codec. The first child may be a whitespace text node, and then that
                        // node is the one replaced. If the list has no children, the loop does not
                        // run and the imported codec is placed nowhere.
                        for (int index = contentCodecsNode.getLength() - 1; index >= 0; index--) {
                            Node contentCodecNode = contentCodecsNode.item(index);
                            if (index == 0) { //if it's the first item in the list - replace it with the one from old config
                                newNode.replaceChild(n, contentCodecNode);
                            }
                            else {
                                newNode.removeChild(contentCodecNode);
                            }
                        }
                    }
                    else {
                        // Without a contentCodecs list in the new config, the old element is
                        // appended under its old name contentCodec.
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("contentCodecs".equals(name)) {
                // Every child counts toward the length, whitespace text included, so a list
                // holding only whitespace is still imported.
                NodeList contentCodecsNode = n.getChildNodes();
                if (contentCodecsNode.getLength() > 0) { //only import to new config if there's something in the list
                    Node newNode = getChildNode(newRecorderConfig, "contentCodecs");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        // The whole old list takes the place of the new one, so any codecs listed
                        // only in the new config are dropped.
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("gateKeeperAddress".equals(name)) {
                // The address is copied whenever its first child has a value; the text itself is
                // not checked.
                if (getFirstValue(n) != null) {
                    Node newNode = getChildNode(newRecorderConfig, "gateKeeperAddress");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("mcuAddress".equals(name)) {
                if (getFirstValue(n) != null) {
                    Node newNode = getChildNode(newRecorderConfig, "mcuAddress");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("maxBitRate".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    // Example: RATE_512 becomes RATE_448 and sets the flag; RATE_384 keeps its
                    // value but also sets the flag; any other rate is copied unchanged. Since
                    // value is non-null, the node has a first child for setFirstValue to change.
                    if (value.equals("RATE_512")) {
                        setFirstValue(n, "RATE_448");
                        forceH264_L21 = true;
                    }
                    else if (value.equals("RATE_384")) {
                        forceH264_L21 = true;
                    }

                    Node newNode = getChildNode(newRecorderConfig, "maxBitRate");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("highDefinitionMaxBitRate".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "highDefinitionMaxBitRate");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("maxRecordingDuration".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    int maxDuration;
                    try {
                        // Example: 300 becomes 240, and non-numeric text such as abc is also set
                        // to 240, while 90 or a negative number is kept. The value was trimmed
                        // first, so surrounding spaces in the element do not make parsing fail.
                        maxDuration = Integer.parseInt(value);
                    }
                    catch (NumberFormatException e) {
                        maxDuration = Integer.MAX_VALUE; //An invalid old value is treated as exceeding the limit
                    }
                    if (maxDuration > 240) { //Cap the recording duration at 240 minutes
                        setFirstValue(n, Integer.toString(240));
                    }
                    Node newNode = getChildNode(newRecorderConfig, "maxRecordingDuration");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("recordingToneInterval".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "recordingToneInterval");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("videoCodec".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    // This only takes effect when maxBitRate comes before videoCodec among the old
                    // config's children, since the flag is set while walking them in document
                    // order. A videoCodec that appears earlier, or is missing, is handled after the
                    // loop, and a videoCodec that is already H264.L21 leaves the flag set.
                    if (forceH264_L21 && !value.equals("H264.L21")) { //An earlier maxBitRate was RATE_512 or RATE_384, so videoCodec must be H264.L21
                        // Clearing the flag stops the step after the loop from writing the codec a
                        // second time.
                        setFirstValue(n, "H264.L21");
                        forceH264_L21 = false;
                    }

                    Node newNode = getChildNode(newRecorderConfig, "videoCodec");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("highDefinitionVideoCodec".equals(name)) {
                // Unlike videoCodec, this codec is copied unchanged even when the flag is set.
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "highDefinitionVideoCodec");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("playRecordingAnnouncements".equals(name)) {
                // Like the addresses, this setting is copied as text without checking that it
                // holds a valid value.
                if (getFirstValue(n) != null) {
                    Node newNode = getChildNode(newRecorderConfig, "playRecordingAnnouncements");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("highDefinitionEnabled".equals(name)) {
                if (getFirstValue(n) != null) {
                    Node newNode = getChildNode(newRecorderConfig, "highDefinitionEnabled");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("totalPlaybackBandwidth".equals(name)) {
                // The total and minimum bandwidths are copied independently; nothing compares one
                // against the other.
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "totalPlaybackBandwidth");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("minimumPlaybackBandwidth".equals(name)) {
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "minimumPlaybackBandwidth");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("playbackAddress".equals(name)) {
                if (getFirstValue(n) != null) {
                    Node newNode = getChildNode(newRecorderConfig, "playbackAddress");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("playbackPort".equals(name)) {
                // The port text is copied as it stands, without being parsed as a number.
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "playbackPort");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
            else if ("maxContentRate".equals(name)) {
                // Old elements whose names match no branch are not copied, so the new config keeps
                // its own values for them.
                String value = getFirstValue(n);
                if (value != null) {
                    Node newNode = getChildNode(newRecorderConfig, "maxContentRate");
                    n = newRecorderConfig.getOwnerDocument().importNode(n, true);
                    if (newNode != null) {
                        newRecorderConfig.replaceChild(n, newNode);
                    }
                    else {
                        newRecorderConfig.appendChild(n);
                    }
                }
            }
        }

        if (forceH264_L21) { //The old max bit rate requires videoCodec to be H264.L21
            // Reached when the old maxBitRate was RATE_512 or RATE_384 but no later videoCodec was
            // changed: videoCodec came earlier, was absent or empty, or already read H264.L21. The
            // codec is written straight into the new tree.
            Node videoCodecNode = getChildNode(newRecorderConfig, "videoCodec");
            if (videoCodecNode == null) {
                // appendChild returns the appended node, which then receives the text below; the
                // new element goes at the end of the root.
                videoCodecNode = newRecorderConfig.appendChild(newRecorderConfig.getOwnerDocument().createElement("videoCodec"));
            }
            // setTextContent replaces all of the element's children with a single text node, so it
            // also works on an empty element, where setFirstValue would change nothing.
            videoCodecNode.setTextContent("H264.L21");
        }
    }

    /**
     * Writes the whole owner document, not just the root element, over the installed config file
     * through an identity Transformer with default output settings.
     */
    private void saveRecorderConfig(Element root, File recorderConfigFile) throws UpgradeException {
        Document document = root.getOwnerDocument();
        // normalizeDocument merges adjacent text nodes left behind by the replacements before
        // output.
        document.normalizeDocument();
        Source source = new DOMSource(document);
        Result result = new StreamResult(recorderConfigFile);
        Transformer transformer;
        try {
            // Both the checked configuration exception and the factory configuration Error are
            // wrapped, so callers only ever see UpgradeException.
            transformer = TransformerFactory.newInstance().newTransformer();
        }
        catch (TransformerConfigurationException e) {
            throw new UpgradeException("Unable to write new recorder configuration file: " + recorderConfigFile.getAbsolutePath(), e);
        }
        catch (TransformerFactoryConfigurationError e) {
            throw new UpgradeException("Unable to write new recorder configuration file: " + recorderConfigFile.getAbsolutePath(), e);
        }

        try {
            // StreamResult opens the file itself during the transform; any failure is reported
            // with the file's absolute path.
            transformer.transform(source, result);
        }
        catch (TransformerException e) {
            throw new UpgradeException("Unable to write new recorder configuration file: " + recorderConfigFile.getAbsolutePath(), e);
        }
    }

    /**
     * <code>String</code> value of accessed node is always a first node in its Node list 
     */
    private String getFirstValue(Node n) {
        // Only the first child is read, so if an element's content starts with a comment, that
        // comment's text is returned, and a leading child element gives null. Example: an element
        // with text " RATE_512 " yields RATE_512.
        Node firstChild = n.getFirstChild();
        if (firstChild != null) {
            String value = firstChild.getNodeValue();
            if (value != null) {
                return value.trim();
            }
        }
        return null;
    }

    /**
     * <code>String</code> value of accessed node is always a first node in its Node list 
     */
    private void setFirstValue(Node n, String value) {
        // Only the first child's node value is replaced: an element with no children stays as it
        // was, later text nodes are kept, and on an element child, setting the node value has no
        // effect.
        Node firstChild = n.getFirstChild();
        if (firstChild != null) {
            firstChild.setNodeValue(value);
        }
    }

    /**
     * Gets child node from parent with given name
     * @param config
     * @param nodeName
     * @return child node with given name or <code>null</code> if not exists
     */
    private Node getChildNode(Element config, String nodeName) {
        // Only direct children are searched and the first one with a matching node name is
        // returned, so any duplicates after it are never replaced.
        NodeList children = config.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            String name = n.getNodeName();
            if (nodeName.equals(name)) {
                return n;
            }
        }
        return null;
    }
}
