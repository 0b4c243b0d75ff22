/*
 * Checks that the project name is sent on request and on rename, and that a rename pins an
 * activated cursor track again.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ApplicationHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void projectNameIsSentOnRequestAndOnRenameWhichPinsTheCursorTracks() throws Exception {
		rig.send("/application/projectName/get");
		// No project name has been set yet, so the reply carries an empty string.
		rig.expect("/info/project/name", "");

		CursorTrack track = rig.cursorTrack(0);
		rig.act(() -> track.name().set("Lead"));
		rig.send("/listener/activate", 0, "Track");
		// Unpinning first makes the true that follows the rename a change the test can observe.
		rig.act(() -> track.isPinned().set(false));
		rig.expect("/info/cursors/0/track/isPinned", false);
		rig.act(() -> ((SettableStringValue) rig.host.createApplication().projectName()).set("Song A"));
		rig.expect("/info/project/name", "Song A");
		rig.expect("/info/cursors/0/track/isPinned", true);
	}
}
