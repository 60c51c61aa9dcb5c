/*
 * Wraps the base MCU configuration as a server config; copy constructors pass an existing config
 * to the base.
 */
package com.calmelio.ctm.servers.aethra;

import com.calmelio.ctm.servers.IServerConfig;

public class MCUConfig
	extends com.calmelio.ctm.aethra.MCUConfig
	implements IServerConfig {

	public MCUConfig() {
		super();
	}

	public MCUConfig(com.calmelio.ctm.aethra.MCUConfig config) {
		super(config);
	}

	public MCUConfig(MCUConfig config) {
		super(config);
	}
}
