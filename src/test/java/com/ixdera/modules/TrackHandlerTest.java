/*
 * Checks that naming, renaming and clearing the name of track 2 in the track bank are reported as
 * a track add, change and remove.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.Track;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class TrackHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void trackNamesAreReportedAsAddChangeAndRemove() throws Exception {
		Track track = rig.host.createTrackBank(400, 0, 0, true).getItemAt(2);
		rig.send("/listener/connect");
		rig.expect("/info/extension/globalFlush", "complete");

		rig.act(() -> track.name().set("Drums"));
		rig.expect("/info/tracks/add", 2, "Drums");
		rig.act(() -> track.name().set("Perc"));
		// A change carries the new name followed by the old one.
		rig.expect("/info/tracks/change", 2, "Perc", "Drums");
		rig.act(() -> track.name().set(""));
		rig.expect("/info/tracks/remove", 2, "Perc");
	}
}
