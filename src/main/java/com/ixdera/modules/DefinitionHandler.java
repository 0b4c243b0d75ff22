/*
 * Reports the extension definition to the OSC client. The constructor reads the version, id and
 * required API version from the definition once, and flush sends only the version under the
 * info/extensionDefinition prefix. Sending here checks no listen flag, so flush always sends.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class DefinitionHandler {

	public OscClient oscClient;
	public ControllerHost host;
	public ControllerExtensionDefinition definition;
	public String version;
	public UUID id;
	public int requiredVersion;
	
	public ArrayList<String> extensionPrefix = new ArrayList<>(Arrays.asList("info", "extensionDefinition"));
	
	public DefinitionHandler(DawModel dawModel, OscClient oscClient) {
				
		this.host = dawModel.getHost();
		this.definition = dawModel.getDefinition();
		this.oscClient = oscClient;
		
		this.version = definition.getVersion();
		this.id = definition.getId();
		this.requiredVersion = definition.getRequiredAPIVersion();
		
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public UUID getId() {
		return this.id;
	}
	
	public int getRequiredAPIVersion() {
		return this.requiredVersion;
	}
	
	public void flush() {
		// A String is not an Object[], so this call picks the single-argument overload, which
		// wraps the version in a one-element array.
		this.sendOSC("version", this.getVersion());
	}
	
	public String formatPath(String tag) {
		
		// Returns a formatted address, including tag parameter "tag"
		ArrayList<String> addressTags = new ArrayList<String>(this.extensionPrefix);
		// Appending to a copy keeps extensionPrefix unchanged between calls.
		addressTags.add(tag);		
		return StringUtils.formatAddress(addressTags);
	
	}
	
	public void sendOSC(String property, Object[] args) {
		
		// Sends a message at the specified property path.												
		// Path format: [/info][/extensionDefinition][/property]										
		
		String address = this.formatPath(property);
		
		try {	
			this.oscClient.sendOSCMessage(address, args);
		} 
		
		catch (IOException e) {
			// Failures are printed and not rethrown.
			e.printStackTrace();		
		}	
	}
	
	public void sendOSC(String property, Object arg) {
		Object[] args = new Object[] {arg};
		this.sendOSC(property, args);
	}
}
