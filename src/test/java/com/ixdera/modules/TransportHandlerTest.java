/*
 * Activates the Song listener and checks that the transport's values are reported, with a flush
 * marker after each live value. It also checks that transport commands change and report those
 * values, and that deactivating the listener stops position reports.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.Transport;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class TransportHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void songListenerSendsTheTransportAndTakesItsCommands() throws Exception {
		Transport transport = rig.host.createTransport();
		rig.send("/listener/activate", 0, "Song");
		rig.expect("/transport/playState", false);
		rig.next("/transport/flush", "/transport/playState");
		rig.expect("/transport/signatureDenominator", 0);
		rig.next("/transport/flush", "/transport/signatureDenominator");
		// The default launch quantization is an info value, so no flush follows it.
		rig.next("/info/transport/defaultLaunchQuantization", "");

		// The tempo is sent as an integer and reported back as a double.
		rig.send("/transport/tempo/set", 130);
		rig.expect("/transport/tempo", 130.0);
		rig.send("/transport/tempoNudgeUp");
		// A nudge up moves the tempo from 130 to 131.
		rig.expect("/transport/tempo", 131.0);
		rig.send("/transport/loopStart/set", 4.0f);
		rig.expect("/transport/loopStart", 4.0);
		rig.send("/transport/signatureNumerator/set", 3);
		rig.expect("/transport/signatureNumerator", 3);
		rig.send("/transport/playState/set", true);
		rig.expect("/transport/playState", true);
		rig.send("/transport/defaultLaunchQuantization/set", "1/4");
		rig.expect("/info/transport/defaultLaunchQuantization", "1/4");
		rig.send("/transport/jumpToNextCueMarker");
		rig.expectPrinted("host: transport.jumpToNextCueMarker()");
		rig.act(() -> transport.playPosition().set(8.0));
		rig.expect("/transport/position", 8.0);

		// Deactivating Song takes only the mode name, with no cursor number.
		rig.send("/listener/deactivate", "Song");
		rig.act(() -> transport.playPosition().set(9.0));
		rig.expectNone("/transport/position");
	}
}
