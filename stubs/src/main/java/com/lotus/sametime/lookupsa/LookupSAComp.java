// Stand-in for the Sametime SDK (com.lotus.sametime): the lookup component.
package com.lotus.sametime.lookupsa;

import com.lotus.sametime.core.comparch.STSession;

import standin.sametime.CommunityClient;

public class LookupSAComp implements LookupSAService {
	private final CommunityClient m_client;

	public LookupSAComp(STSession session) {
		m_client = CommunityClient.of(session);
	}

	/**
	 * This stub ignores every argument here; the SDK's resolver honours the uniqueness,
	 * exhaustive, user and group lookup flags.
	 */
	public SAResolver createResolver(String name, boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers,
			boolean resolveGroups) {
		SAResolver resolver = new SAResolver(m_client);
		m_client.resolvers.add(resolver);
		return resolver;
	}
}
