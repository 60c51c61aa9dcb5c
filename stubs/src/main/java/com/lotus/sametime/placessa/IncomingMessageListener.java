// Stand-in for the Sametime SDK (com.lotus.sametime): told of messages sent to the application's activity.
package com.lotus.sametime.placessa;

import java.util.EventListener;

public interface IncomingMessageListener extends EventListener {

	void textReceived(MessageEvent event);

	void dataReceived(MessageEvent event);
}
