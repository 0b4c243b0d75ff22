/*
 * Describes the extension to the host: its display identity, a fixed driver UUID, the API level it
 * needs and the fact that it uses no MIDI ports. It also creates the extension instance bound to
 * this definition.
 */
package com.ixdera;

import com.bitwig.extension.api.PlatformType;
import com.bitwig.extension.controller.AutoDetectionMidiPortNamesList;
import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.ControllerHost;

import java.util.UUID;

public class TDBitwigExtensionExtensionDefinition extends ControllerExtensionDefinition {
    /**
     * Fixed identifier the host uses to recognise this extension; changing it makes the host treat
     * it as a different controller.
     */
    private static final UUID DRIVER_ID = UUID.fromString("1120109f-67c9-48fa-9cb0-04866c7babc9");

    public TDBitwigExtensionExtensionDefinition() {
    }

    @Override
    public String getName() {
        return "TouchDesigner";
    }

    @Override
    public String getAuthor() {
        return "Example Vendor";
    }

    public String getVersion() {
        return "1.1.12";
    }

    @Override
    public UUID getId() {
        return DRIVER_ID;
    }

    @Override
    public String getHardwareVendor() {
        return "Example Vendor";
    }

    @Override
    public String getHardwareModel() {
        return "TouchDesigner";
    }

    @Override
    public int getRequiredAPIVersion() {
        // API level 18 is the minimum host API this extension declares it needs.
        return 18;
    }

    @Override
    public int getNumMidiInPorts() {
        // With zero MIDI inputs and outputs, all traffic goes over OSC and there are no port names
        // to register for auto-detection.
        return 0;
    }

    @Override
    public int getNumMidiOutPorts() {
        return 0;
    }

    @Override
    public void listAutoDetectionMidiPortNames(final AutoDetectionMidiPortNamesList list, final PlatformType platformType) {

    
    }

    @Override
    public TDBitwigExtensionExtension createInstance(final ControllerHost host) {
        return new TDBitwigExtensionExtension(this, host);
    }
    
    @Override
    public String getHelpFilePath() {
    	return "Controllers/Derivative/TouchDesigner.pdf";
    }
}
