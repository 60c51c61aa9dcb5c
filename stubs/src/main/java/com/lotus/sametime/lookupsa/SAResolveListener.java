// Stand-in for the Sametime SDK (com.lotus.sametime): told of resolution results.
package com.lotus.sametime.lookupsa;

import java.util.EventListener;

public interface SAResolveListener extends EventListener {

	void resolved(SAResolveEvent event);

	void resolveConflict(SAResolveEvent event);

	void resolveFailed(SAResolveEvent event);
}
