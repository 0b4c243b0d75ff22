/*
 * Checks that cue markers are reported as added, renamed, moved and removed after a connect, and
 * that /cue/launch launches the marker.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.CueMarker;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class CueHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void cueMarkersAreReportedAndLaunched() throws Exception {
		CueMarker cue = rig.host.createArranger().createCueMarkerBank(300).getItemAt(0);
		rig.send("/listener/connect");
		// Waiting for the flush to complete keeps the connect's own messages apart from the cue
		// reports.
		rig.expect("/info/extension/globalFlush", "complete");

		rig.act(() -> cue.name().set("Intro"));
		rig.expect("/info/cues/add", 0, "Intro", 0.0);
		rig.act(() -> cue.name().set("Verse"));
		rig.expect("/info/cues/change", 0, "Verse", "Intro");
		rig.act(() -> cue.position().set(4.0));
		rig.expect("/info/cues/position", 0, "Verse", 4.0);
		// An empty name counts as a removed marker, and the remove carries its last name.
		rig.act(() -> cue.name().set(""));
		rig.expect("/info/cues/remove", 0, "Verse");

		rig.send("/cue/launch", 0);
		rig.expectPrinted("host: arranger.createCueMarkerBank(300).getItemAt(0).launch(true)");
	}
}
