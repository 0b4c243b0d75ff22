// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller;

import com.bitwig.extension.controller.api.ControllerHost;

public abstract class ControllerExtension {
	private final ControllerExtensionDefinition extensionDefinition;
	private final ControllerHost host;

	protected ControllerExtension(final ControllerExtensionDefinition extensionDefinition, final ControllerHost host) {
		this.extensionDefinition = extensionDefinition;
		this.host = host;
	}

	public ControllerExtensionDefinition getExtensionDefinition() {
		return extensionDefinition;
	}

	public ControllerHost getHost() {
		return host;
	}

	public abstract void init();

	public abstract void exit();

	public abstract void flush();
}
