/*
 * Checks that pinning all cursor tracks works both through the /cursor/0/pinAllCursorTracks
 * command and through the Pin All Cursor Tracks preference button.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.CursorTrack;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import standin.Values;

class CursorHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void pinAllPinsEveryCursorTrackByCommandAndByPreference() throws Exception {
		CursorTrack track = rig.cursorTrack(5);
		rig.act(() -> track.name().set("Pads"));
		rig.send("/listener/activate", 5, "Track");
		// Each pin-all is preceded by an unpin, so its true report is a change the test can see.
		rig.act(() -> track.isPinned().set(false));
		rig.expect("/info/cursors/5/track/isPinned", false);
		// The command is sent on cursor 0, yet it pins cursor 5 as well.
		rig.send("/cursor/0/pinAllCursorTracks");
		rig.expect("/info/cursors/5/track/isPinned", true);

		rig.act(() -> track.isPinned().set(false));
		rig.expect("/info/cursors/5/track/isPinned", false);
		rig.act(() -> ((Values.Trigger) rig.host.getPreferences().getSignalSetting("Pin All Cursor Tracks", "Cursors", "Pin")).fire());
		rig.expect("/info/cursors/5/track/isPinned", true);
	}
}
