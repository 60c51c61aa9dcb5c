package com.calmelio.ctm.servers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.net.ConnectionStatus;

/**
 * Test helper for the server controls: the control the server pool made for a server type, the
 * notifications the event manager passes on, and waiting for either.
 */
public final class ControlTestSupport implements EventListener<Object> {

	private final List<Object> m_Received = new CopyOnWriteArrayList<Object>();

	/** Collects every notification of that type from the event manager. */
	public static ControlTestSupport listen(Class<?> type) throws Exception {
		ControlTestSupport support = new ControlTestSupport();
		((EventMgr) ObjectFactory.getObject(ObjectFactory.TOOL_EVENTS)).addEventListener(support, type);
		return support;
	}

	@SuppressWarnings("unchecked")
	public static <T extends IServerControl> T control(IServer.Type type) throws Exception {
		IServerPool pool = (IServerPool) ObjectFactory.getObject(ObjectFactory.TOOL_SERVERPOOL);
		return (T) pool.listServers(type).iterator().next().getServerControl();
	}

	public static boolean connected(IServerControl control) {
		return control.getConnectionStatus().getConnectionState() == ConnectionStatus.State.CONNECTED;
	}

	public void onEvent(Object notification) {
		m_Received.add(notification);
	}

	/** Waits for a notification of that type that matches, and takes it from the received list. */
	public <T> T await(Class<T> type, Predicate<T> match) throws Exception {
		Object[] found = new Object[1];
		TestServer.await(type.getSimpleName(), () -> {
			for (Object o : m_Received) {
				if (type.isInstance(o) && match.test(type.cast(o))) {
					m_Received.remove(o);
					found[0] = o;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}
}
