/*
 * Receives OSC over UDP and forwards every message to the parser. Only a default method is
 * registered in the address space, so all addresses fall through to it. The server starts on the
 * configured receive port and is started again on a new port when the setting changes.
 */
package com.ixdera.bitwig.osc;

import com.bitwig.extension.api.opensoundcontrol.OscAddressSpace;
import com.bitwig.extension.api.opensoundcontrol.OscModule;
import com.bitwig.extension.api.opensoundcontrol.OscServer;
import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.bitwig.daw.DawHandlers;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.controller.OscConfig;

import java.io.IOException;

public class OscServerImpl {
	public OscModule oscModule;
	public ControllerHost host;
	public OscAddressSpace oscAddressSpace;
	public OscClient oscClient;
	public DawModel dawModel;
	public DawHandlers dawHandlers;
	private OscParser oscParser;
	private OscConfig oscConfig;
	private OscServer oscServer;
	
	public OscServerImpl(
		DawModel dawModel,
		DawHandlers dawHandlers,
		OscClient oscClient,
		OscConfig oscConfig
	) {
		this.dawModel = dawModel;
		this.dawHandlers = dawHandlers;
		this.host = dawModel.getHost();
		this.oscModule = host.getOscModule();
		this.oscClient = oscClient;
		this.oscConfig = oscConfig;
		
		// restart the server whenever the receive port setting changes
		oscConfig.receivePortSetting.addRawValueObserver((newValue) -> {
			// The raw value is cast to int, dropping any fraction: 9001.0 becomes 9001.
			startOscServer((int) newValue);
		});
		
		// Create OSC address space
		oscAddressSpace = oscModule.createAddressSpace();
		// Built-in message logging is off; incoming messages are logged only through the parser's
		// show-incoming option.
		oscAddressSpace.setShouldLogMessages(false);
		
		// Create OSC parser
		this.oscParser = new OscParser(dawModel, dawHandlers, oscClient, oscConfig);
		
		oscAddressSpace
			// Handles messages that don't match or have a registered prefix
			.registerDefaultMethod((source, message) -> oscParser.handle(new OscMessageNode(message)));
		
		oscServer = oscModule.createUdpServer(oscAddressSpace);
		startOscServer(this.oscConfig.getReceivePort());
		host.println("OSC initialized!");
	}

	public void startOscServer(int port) {
		try {
			// A failed start, such as a port already in use, is only printed, so construction
			// continues without the server listening.
			this.oscServer.start(port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
