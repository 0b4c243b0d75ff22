/*
 * Checks remote control pages on cursor tracks. A device page under DeviceControlPage and a track
 * page under TrackControlPage both report their settings, take page index and value commands, and
 * report parameter names. A parameter's modulated value is sent only while the page includes it.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.CursorDeviceFollowMode;
import com.bitwig.extension.controller.api.CursorRemoteControlsPage;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageNodeTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	/**
	 * Repeats the calls that build cursor n's device remote page, so the test acts on the page the
	 * extension observes.
	 */
	private static CursorRemoteControlsPage devicePage(int n) {
		return rig.cursorTrack(n).createCursorDevice("cursor_device_" + n, "Cursor Device " + n, 0,
				CursorDeviceFollowMode.FOLLOW_SELECTION).createCursorRemoteControlsPage("device_remote_" + n, 8, null);
	}

	@Test
	void deviceRemoteControlsAreReportedAndSet() throws Exception {
		CursorRemoteControlsPage page = devicePage(3);
		rig.send("/listener/activate", 3, "DeviceControlPage");
		// includeModVal reports true on activation.
		rig.expect("/info/cursors/3/page/includeModVal", true);
		rig.send("/cursor/3/page/index/set", 2);
		rig.expect("/info/cursors/3/page/index", 2);
		rig.send("/cursor/3/par3/val/set", 0.25f);
		rig.expect("/3/par3/val", 0.25);
		rig.act(() -> page.getParameter(3).name().set("Cutoff"));
		rig.expect("/info/cursors/3/par3/name", "Cutoff");
	}

	@Test
	void trackRemoteControlsAreReportedAndSet() throws Exception {
		// The track page hangs off the cursor track itself and has its own id prefix.
		CursorRemoteControlsPage page = rig.cursorTrack(4).createCursorRemoteControlsPage("track_remote_4", 8, null);
		rig.send("/listener/activate", 4, "TrackControlPage");
		rig.expect("/info/cursors/4/page/includeModVal", true);
		rig.send("/cursor/4/page/index/set", 1);
		rig.expect("/info/cursors/4/page/index", 1);
		rig.send("/cursor/4/par2/val/set", 0.5f);
		rig.expect("/4/par2/val", 0.5);
		rig.act(() -> page.getParameter(2).name().set("Drive"));
		rig.expect("/info/cursors/4/par2/name", "Drive");
	}

	@Test
	void modulatedValueIsSentOnlyWhileIncluded() throws Exception {
		SettableRangedValue modVal = (SettableRangedValue) devicePage(5).getParameter(0).modulatedValue();
		rig.send("/listener/activate", 5, "DeviceControlPage");
		rig.act(() -> modVal.set(0.5));
		rig.expect("/5/par0/modVal", 0.5);
		rig.send("/cursor/5/page/includeModVal/set", false);
		rig.expect("/info/cursors/5/page/includeModVal", false);
		rig.act(() -> modVal.set(0.75));
		// With includeModVal off, the change to 0.75 is not sent.
		rig.expectNone("/5/par0/modVal");
		rig.send("/cursor/5/page/includeModVal/set", true);
		// Turning it back on sends the value that changed while it was off.
		rig.expect("/5/par0/modVal", 0.75);
	}
}
