/*
 * Changes OSC preferences on the running extension. Moving the Bitwig In Port must get a ping on
 * the new port answered. The two debug switches must print every message received and sent.
 */
package com.ixdera.controller;

import com.bitwig.extension.controller.api.Preferences;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.transport.OSCPortOut;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.net.InetAddress;

class OscConfigTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void inPortMovesTheServerAndPrintSettingsPrintEachMessage() throws Exception {
		Preferences preferences = rig.host.getPreferences();
		SettableRangedValue inPort = preferences.getNumberSetting("Bitwig In Port", "OSC", 1024, 65535, 1, null, 8088);
		rig.act(() -> inPort.setRaw(8090));
		OSCPortOut moved = new OSCPortOut(InetAddress.getLoopbackAddress(), 8090);
		moved.send(new OSCMessage("/ping"));
		moved.close();
		rig.expect("/ping", "Ping reply!");
		// This runs directly rather than through act. act syncs by pinging the rig's sender, which
		// still targets 8088 while the server listens on 8090. Restoring the port lets later acts
		// work.
		rig.host.run(() -> inPort.setRaw(ExtensionRig.IN_PORT));

		rig.act(() -> preferences.getBooleanSetting("Print Incoming Messages", "Debug", false).set(true));
		rig.act(() -> preferences.getBooleanSetting("Print Outgoing Messages", "Debug", false).set(true));
		rig.send("/ping");
		rig.expectPrinted("OSC Recevied: Address: /ping");
		rig.expectPrinted("OSC SEND:127.0.0.1:9099:/ping:[Ping reply!]");
	}
}
