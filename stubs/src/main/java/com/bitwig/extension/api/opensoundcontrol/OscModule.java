// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api.opensoundcontrol;

public interface OscModule {
	OscConnection connectToUdpServer(String host, int port, OscAddressSpace addressSpace);

	OscAddressSpace createAddressSpace();

	OscServer createUdpServer(OscAddressSpace addressSpace);
}
