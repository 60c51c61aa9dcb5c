/*
 * Builds a server-side SliderSessionFailedNotification for a session that has a meeting ID but no
 * session ID. Its bytes are wrapped in a RECORDING_XML_API envelope with a Version element and
 * parsed by a namespace-aware SAX parser whose handler is a MessageParser. The first client-side
 * message taken from removeMessages must carry the same meeting ID and reason.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.xmlapi.client.MessageParser;
import com.calmelio.ctm.util.XmlUtils.Message;

/** A slider session that failed before it had an ID is named to the CTM by its meeting. */
public class SliderSessionFailedNotificationTest {

	@Test
	public void failureWithoutASessionIDCarriesTheMeetingID() throws Exception {
		SliderSession session = new SliderSession();
		session.setMeetingID("1001");
		com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionFailedNotification sent =
				new com.calmelio.ctm.recording.slider.xmlapi.server.notifications.SliderSessionFailedNotification();
		sent.setSliderSession(session);
		sent.setReason("REQUEST_FAILED");
		String xml = "<RECORDING_XML_API><Version>Version 1.0</Version>"
				+ new String(sent.toByteArray(), StandardCharsets.UTF_8) + "</RECORDING_XML_API>";
		// An empty anonymous subclass suffices, since it serves only as the SAX handler that
		// collects the parsed messages.
		MessageParser parser = new MessageParser() {
		};
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
		Message[] received = parser.removeMessages();
		assertEquals("1001", ((SliderSessionFailedNotification) received[0]).getMeetingID());
		assertEquals("REQUEST_FAILED", ((SliderSessionFailedNotification) received[0]).getReason());
	}
}
