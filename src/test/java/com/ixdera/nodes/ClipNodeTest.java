/*
 * Checks cursor 0's launcher cursor clip. Its loop length is reported with a flush marker and can
 * be set, launch reaches the clip's slot, and the playing step is reported as a fraction. An index
 * set on cursor 1 selects that slot on its track.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.PinnableCursorClip;
import com.bitwig.extension.controller.api.SettableIntegerValue;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ClipNodeTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void launcherClipIsReportedAndTakesItsCommands() throws Exception {
		PinnableCursorClip clip = rig.cursorTrack(0).createLauncherCursorClip("CURSORCLIP0", "Cursor Clip 0", 8192, 128);
		rig.send("/listener/activate", 0, "LauncherClip");
		rig.expect("/0/clip/loopLength", 0.0);
		rig.next("/0/clip/flush", "/0/clip/loopLength");

		rig.send("/cursor/0/clip/loopLength/set", 4.0f);
		rig.expect("/0/clip/loopLength", 4.0);
		rig.send("/cursor/0/clip/launch");
		rig.expectPrinted("host: cursor_track_0.createLauncherCursorClip(\"CURSORCLIP0\", \"Cursor Clip 0\", 8192, 128)"
				+ ".clipLauncherSlot().launch()");

		// With the play stop at 8.0, step 2048 is reported as 0.25, and step -1 as 0.0.
		rig.act(() -> clip.getPlayStop().set(8.0));
		rig.act(() -> ((SettableIntegerValue) clip.playingStep()).set(2048));
		rig.expect("/0/clip/playingFraction", 0.25);
		rig.act(() -> ((SettableIntegerValue) clip.playingStep()).set(-1));
		rig.expect("/0/clip/playingFraction", 0.0);
	}

	@Test
	void indexSetSelectsThatSlotOnTheCursorTrack() throws Exception {
		rig.send("/cursor/1/clip/index/set", 3);
		rig.expectPrinted("host: cursor_track_1.clipLauncherSlotBank().getItemAt(3).select()");
	}
}
