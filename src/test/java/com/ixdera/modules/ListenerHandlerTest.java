/*
 * Checks how listeners gate reports. A connect sends a full global flush of what is known, and a
 * disconnect stops later track reports. Deactivating a cursor or a project page stops its values.
 * Activating another listen mode on the same cursor turns off the nodes that mode does not
 * include.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.PinnableCursorClip;
import com.bitwig.extension.controller.api.RemoteControl;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ListenerHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void connectFlushesWhatIsKnownAndDisconnectStopsUpdates() throws Exception {
		Track track = rig.host.createTrackBank(400, 0, 0, true).getItemAt(0);
		rig.act(() -> track.name().set("Drums"));
		// Before any connect, a named track is not reported.
		rig.expectNone("/info/tracks/add");

		rig.send("/listener/connect");
		rig.expect("/info/extension/globalFlush", "start");
		rig.next("/info/settings/cursorCounts", 64, 16);
		rig.next("/info/extensionDefinition/version", "1.1.12");
		rig.next("/info/project/name", "");
		rig.expect("/info/tracks/add", 0, "Drums");
		// The cursor adds run from 0 to 63 and the project remote pages from p0 to p15, matching
		// the counts 64 and 16 sent at the start of the flush.
		rig.expect("/info/cursors/0/add");
		rig.expect("/info/cursors/63/add");
		rig.expect("/info/projectRemotes/p0/add");
		rig.expect("/info/projectRemotes/p15/add");
		rig.next("/info/extension/globalFlush", "complete");

		rig.send("/listener/disconnect");
		rig.act(() -> track.name().set("Bass"));
		rig.expectNone("/info/tracks/change");
	}

	@Test
	void deactivatedCursorAndProjectPageSendNoMore() throws Exception {
		CursorTrack track = rig.cursorTrack(3);
		rig.act(() -> track.name().set("Keys"));
		rig.send("/listener/activate", 3, "Track");
		rig.expect("/info/cursors/3/track/name", "Keys");
		rig.send("/listener/deactivate", 3, "Track");
		rig.act(() -> track.volume().setRaw(0.5));
		rig.expectNone("/3/track/volume");

		RemoteControl control = rig.host.getProject().getRootTrackGroup()
				.createCursorRemoteControlsPage("project_remote_1", 8, null).getParameter(2);
		rig.send("/listener/activate", 1, "ProjectControlPage");
		// Activation sends the page's current value, which shows the page is live before it is
		// deactivated.
		rig.expect("/p1/par2/val", 0.0);
		rig.send("/listener/deactivate", 1, "ProjectControlPage");
		rig.act(() -> control.value().set(0.5));
		rig.expectNone("/p1/par2/val");
	}

	@Test
	void aListenModeTurnsOffTheNodesItDoesNotName() throws Exception {
		CursorTrack track = rig.cursorTrack(2);
		PinnableCursorClip clip = track.createLauncherCursorClip("CURSORCLIP2", "Cursor Clip 2", 8192, 128);
		rig.act(() -> track.name().set("Strings"));
		rig.send("/listener/activate", 2, "Track");
		rig.expect("/2/send0/val", 0.0);
		// In Track mode the clip node is off, so no loop length is sent.
		rig.expectNone("/2/clip/loopLength");

		rig.send("/listener/activate", 2, "LauncherClip");
		rig.expect("/2/clip/loopLength", 0.0);
		rig.act(() -> track.sendBank().getItemAt(0).value().set(0.5));
		// Switching cursor 2 to LauncherClip stops its send reports.
		rig.expectNone("/2/send0/val");
		rig.act(() -> clip.getLoopLength().set(2.0));
		rig.expect("/2/clip/loopLength", 2.0);
	}
}
