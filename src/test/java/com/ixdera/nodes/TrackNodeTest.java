/*
 * Checks the cursor track node. Under the Track listener it reports the name and values and takes
 * commands. Live values are followed by a flush marker and info values are not. DeviceControlPage
 * lets only track info through. The Note listener sends the playing notes, and a velocity of zero
 * for a note that stops.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.CursorTrack;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import standin.Values;

class TrackNodeTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	/**
	 * Names cursor n's track before activation, so the first name report carries that name.
	 */
	private static CursorTrack named(int n, String name) throws Exception {
		CursorTrack track = rig.cursorTrack(n);
		rig.act(() -> track.name().set(name));
		return track;
	}

	@Test
	void cursorTrackIsReportedAndTakesItsCommands() throws Exception {
		CursorTrack track = named(0, "Lead");
		rig.send("/listener/activate", 0, "Track");
		rig.expect("/info/cursors/0/track/name", "Lead");

		rig.send("/cursor/0/track/volume/set", 0.5f);
		rig.expect("/0/track/volume", 0.5);
		rig.send("/cursor/0/track/monitorMode/set", "AUTO");
		rig.expect("/info/cursors/0/track/monitorMode", "AUTO");
		rig.send("/cursor/0/track/selectNext");
		rig.expectPrinted("host: cursor_track_0.selectNext()");
		rig.act(() -> track.name().set("Bass"));
		rig.expect("/info/cursors/0/track/name", "Bass");

		rig.send("/cursor/0/track/readAudioEnvelope/set", true);
		rig.expect("/info/cursors/0/track/readAudioEnvelope", true);
		// After read audio envelope is turned on, a meter value of 51 is reported as 0.2.
		rig.act(() -> rig.host.fire(track, "addVuMeterObserver", 51));
		rig.expect("/0/track/audioEnvelope", 0.2);
	}

	@Test
	void liveValuesAreFollowedByAFlushMarkerAndInfoValuesAreNot() throws Exception {
		named(4, "Pad");
		rig.send("/listener/activate", 4, "Track");
		rig.expect("/info/cursors/4/track/name", "Pad");
		// Info values such as the index arrive with no flush. The live active value is followed by
		// a flush that names its address.
		rig.next("/info/cursors/4/track/index", 0);
		rig.next("/4/track/active", false);
		rig.next("/4/track/flush", "/4/track/active");
	}

	@Test
	void deviceControlPageOnlyLetsTheTrackScopeThrough() throws Exception {
		CursorTrack track = named(6, "Synth");
		rig.send("/listener/activate", 6, "DeviceControlPage");
		rig.expect("/info/cursors/6/track/name", "Synth");
		rig.act(() -> track.volume().setRaw(0.25));
		// Volume is a live value, so DeviceControlPage holds it back, while the renamed track name
		// still comes through.
		rig.expectNone("/6/track/volume");
		rig.act(() -> track.name().set("Synth 2"));
		rig.expect("/info/cursors/6/track/name", "Synth 2");
	}

	@Test
	void playingNotesAreSentAndStoppedOnesAsVelocityZero() throws Exception {
		CursorTrack track = named(7, "Piano");
		rig.send("/listener/activate", 7, "Note");
		rig.act(() -> ((Values.Notes) track.playingNotes()).set(new Values.Note(60, 100), new Values.Note(64, 90)));
		rig.expect("/7/note/60", 100);
		rig.expect("/7/note/64", 90);
		rig.act(() -> ((Values.Notes) track.playingNotes()).set(new Values.Note(64, 90)));
		// Note 60 leaving the playing set is sent as velocity 0. Note 64, still playing at the
		// same velocity, is not sent again.
		rig.expect("/7/note/60", 0);
		rig.expectNone("/7/note/64");
	}
}
