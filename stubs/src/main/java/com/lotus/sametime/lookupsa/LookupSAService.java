// Stand-in for the Sametime SDK (com.lotus.sametime): the lookup service of server applications.
package com.lotus.sametime.lookupsa;

public interface LookupSAService {

	SAResolver createResolver(String name, boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers,
			boolean resolveGroups);
}
