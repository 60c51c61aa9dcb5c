// Stand-in for the Sametime SDK (com.lotus.sametime): a session holding the loaded components; each
// component class is built with this session and found again by its class name.
package com.lotus.sametime.core.comparch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class STSession {
	private static final Map<String, STSession> SESSIONS = new ConcurrentHashMap<String, STSession>();

	private final String m_name;
	private final Map<String, Object> m_components = new ConcurrentHashMap<String, Object>();

	public STSession(String name) throws DuplicateObjectException {
		if (null != SESSIONS.putIfAbsent(name, this)) {
			throw new DuplicateObjectException("A session named " + name + " exists already");
		}
		m_name = name;
	}

	public void loadComponents(String[] classNames) throws DuplicateObjectException {
		for (String className : classNames) {
			if (m_components.containsKey(className)) {
				throw new DuplicateObjectException("Component " + className + " is loaded already");
			}
			try {
				m_components.put(className, Class.forName(className).getConstructor(STSession.class).newInstance(this));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot load component " + className, e);
			}
		}
	}

	/**
	 * Empty in this stub, unlike the Sametime SDK, where start starts the loaded components; here
	 * they work once constructed.
	 */
	public void start() {
	}

	public Object getCompApi(String className) {
		return m_components.get(className);
	}

	public void stop() {
		standin.sametime.CommunityClient.of(this).logout();
	}

	public void unloadSession() {
		m_components.clear();
		SESSIONS.remove(m_name, this);
	}
}
