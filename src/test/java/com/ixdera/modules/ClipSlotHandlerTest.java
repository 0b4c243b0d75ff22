/*
 * Drives a cursor track's clip launcher slots from the host side and checks the OSC reports: slot
 * add, rename, content and remove, the queued and playing slot indexes, and follow mode selecting
 * the playing slot. Each test activates a different cursor, because one rig and extension serve
 * the whole class.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.ClipLauncherSlot;
import com.bitwig.extension.controller.api.ClipLauncherSlotBank;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ClipSlotHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	/**
	 * Activates the ClipSlot listener on cursor n and waits for its initial indexes, where -1
	 * means no slot is queued or playing. It returns the bank on the track the extension made for
	 * that cursor.
	 */
	private static ClipLauncherSlotBank activate(int n) throws Exception {
		rig.send("/listener/activate", n, "ClipSlot");
		rig.expect("/" + n + "/clipSlots/queuedSlotIndex", -1);
		rig.next("/" + n + "/clipSlots/playingSlotIndex", -1);
		return rig.cursorTrack(n).clipLauncherSlotBank();
	}

	/**
	 * Toggles whether the slot exists, which the extension reports as an add or a remove.
	 */
	private static void create(ClipLauncherSlot slot, boolean exists) throws Exception {
		rig.act(() -> ((SettableBooleanValue) slot.exists()).set(exists));
	}

	@Test
	void clipSlotsAreReportedLaunchedQueuedAndPlayed() throws Exception {
		ClipLauncherSlotBank bank = activate(1);
		ClipLauncherSlot slot = bank.getItemAt(2);
		rig.act(() -> ((SettableStringValue) slot.name()).set("Beat"));
		create(slot, true);
		// The add carries the name set before the slot existed, and false because the slot has no
		// content yet.
		rig.expect("/info/cursors/1/clipSlots/add", 2, "Beat", false);
		rig.act(() -> ((SettableStringValue) slot.name()).set("Beat 2"));
		rig.expect("/info/cursors/1/clipSlots/nameChange", 2, "Beat 2", "Beat");
		rig.act(() -> ((SettableBooleanValue) slot.hasContent()).set(true));
		rig.expect("/info/cursors/1/clipSlots/contentChange", 2, true);

		rig.send("/cursor/1/clipSlots/launch", 2);
		rig.expectPrinted("host: cursor_track_1.clipLauncherSlotBank().getItemAt(2).launch()");
		// The queued and playing flags arrive through bank-level observers, fired here for slot
		// index 2 with true.
		rig.act(() -> rig.host.fire(bank, "addIsPlaybackQueuedObserver", 2, true));
		rig.expect("/1/clipSlots/queuedSlotIndex", 2);
		rig.act(() -> rig.host.fire(bank, "addIsPlayingObserver", 2, true));
		rig.expect("/1/clipSlots/playingSlotIndex", 2);
		create(slot, false);
		rig.expect("/info/cursors/1/clipSlots/remove", 2);
	}

	@Test
	void theLastQueuedSlotIsReportedAndOnUnqueueAnotherStillQueued() throws Exception {
		ClipLauncherSlotBank bank = activate(2);
		create(bank.getItemAt(2), true);
		create(bank.getItemAt(5), true);
		rig.act(() -> {
			rig.host.fire(bank, "addIsPlaybackQueuedObserver", 2, true);
			rig.host.fire(bank, "addIsPlaybackQueuedObserver", 5, true);
		});
		rig.expect("/2/clipSlots/queuedSlotIndex", 2);
		// With two slots queued, the one queued last is reported.
		rig.next("/2/clipSlots/queuedSlotIndex", 5);
		rig.act(() -> rig.host.fire(bank, "addIsPlaybackQueuedObserver", 5, false));
		// Unqueuing 5 falls back to slot 2, which is still queued. -1 is sent only once no queued
		// slot remains.
		rig.expect("/2/clipSlots/queuedSlotIndex", 2);
		rig.act(() -> rig.host.fire(bank, "addIsPlaybackQueuedObserver", 2, false));
		rig.expect("/2/clipSlots/queuedSlotIndex", -1);
	}

	@Test
	void followModeMovesTheCursorClipToThePlayingSlot() throws Exception {
		ClipLauncherSlotBank bank = activate(0);
		create(bank.getItemAt(2), true);
		// With follow mode on, a slot that starts playing gets selected, which shows up as the
		// host's printed select call.
		rig.send("/cursor/0/clip/followPlayingClip/set", true);
		rig.sync();
		rig.act(() -> rig.host.fire(bank, "addIsPlayingObserver", 2, true));
		rig.expectPrinted("host: cursor_track_0.clipLauncherSlotBank().getItemAt(2).select()");
		rig.expect("/0/clipSlots/playingSlotIndex", 2);
	}
}
