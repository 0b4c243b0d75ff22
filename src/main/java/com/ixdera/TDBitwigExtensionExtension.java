/*
 * Boots the controller extension: init builds the OSC configuration, outbound client, DAW model,
 * handler set and inbound server in dependency order, then reports completion over OSC and in a
 * popup. Exit sends a final OSC notice.
 */
package com.ixdera;

import com.bitwig.extension.controller.ControllerExtension;
import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.bitwig.daw.DawHandlers;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.bitwig.osc.OscServerImpl;
import com.ixdera.controller.OscConfig;

public class TDBitwigExtensionExtension extends ControllerExtension {
	private OscClient oscClient;
	private OscConfig oscConfig;
	private DawModel dawModel;
	private DawHandlers dawHandlers;
	private OscServerImpl oscServer;

	protected TDBitwigExtensionExtension(final TDBitwigExtensionExtensionDefinition definition, final ControllerHost host) {
		super(definition, host);
	}

	@Override
	public void init() {
		final ControllerHost host = getHost();
		final ControllerExtensionDefinition definition = getExtensionDefinition();

		// Config comes first because the client reads its send address, ping signal and cursor
		// counts from it, and the server reads its receive port.
		oscConfig = new OscConfig(host, definition);
		oscClient = new OscClient(host, oscConfig);
		
		dawModel = new DawModel(host, oscClient, definition);
		dawHandlers = new DawHandlers(dawModel, oscClient, oscConfig);
		// The server is built last, after every handler exists, so incoming messages can be
		// dispatched as soon as it starts listening.
		oscServer = new OscServerImpl(dawModel, dawHandlers, oscClient, oscConfig);
		
		oscClient.sendOSC("/info/extension/init", "complete");
        host.showPopupNotification("TD Bitwig Initialized!");
	}

	@Override
	public void exit() {
		// The exit notice carries an empty string as its only argument.
		oscClient.sendOSC("/info/extension/exit", "");
		getHost().showPopupNotification("TDBitwig Exited");
	}

	@Override
	public void flush() {
	}

}
