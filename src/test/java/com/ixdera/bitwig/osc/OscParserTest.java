/*
 * Checks that a /ping gets the reply and that firing the Send Ping preference makes the extension
 * send a ping of its own, with a different argument.
 */
package com.ixdera.bitwig.osc;

import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import standin.Values;

class OscParserTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void pingIsAnsweredAndTheSendPingPreferencePings() throws Exception {
		rig.send("/ping");
		rig.expect("/ping", "Ping reply!");
		rig.act(() -> ((Values.Trigger) rig.host.getPreferences().getSignalSetting("Send Ping", "Ping", "Send")).fire());
		rig.expect("/ping", "Ping!");
	}
}
