/*
 * Activates cursor 1 on the Track listener once for the class. The tests then check that send
 * commands set a send's value, enabled flag and mode, and that commands with a wrong argument type
 * or an unknown mode leave the send unchanged.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.Send;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SendHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@BeforeAll
	static void activateTrack() throws Exception {
		CursorTrack track = rig.cursorTrack(1);
		rig.act(() -> track.name().set("Keys"));
		rig.send("/listener/activate", 1, "Track");
		// Each send reports its name and exists as info, then its value followed by a flush naming
		// that value's address. send7 is the last of the track's 8 sends.
		rig.expect("/info/cursors/1/send0/name", "");
		rig.next("/info/cursors/1/send0/exists", false);
		rig.next("/1/send0/val", 0.0);
		rig.next("/1/send0/flush", "/1/send0/val");
		rig.expect("/1/send7/flush", "/1/send7/val");
	}

	private static Send send(int index) {
		return rig.cursorTrack(1).sendBank().getItemAt(index);
	}

	@Test
	void sendsAreSetAndReported() throws Exception {
		rig.send("/cursor/1/send1/val/set", 0.5f);
		rig.expect("/1/send1/val", 0.5);
		rig.send("/cursor/1/send1/enabled/set", true);
		rig.send("/cursor/1/send1/sendMode/set", "PRE");
		rig.send("/cursor/1/send0/restoreAutomationControl");
		rig.expectPrinted("host: cursor_track_1.sendBank().getItemAt(0).restoreAutomationControl()");
		// The enabled and mode commands send nothing back, so sync makes sure they are handled
		// before their values are read.
		rig.sync();
		assertTrue(send(1).isEnabled().get());
		assertEquals("PRE", send(1).sendMode().get());
	}

	@Test
	void wrongTypesAndUnknownModesAreIgnored() throws Exception {
		rig.send("/cursor/1/send2/val/set", "loud");
		rig.send("/cursor/1/send2/enabled/set", 1);
		rig.send("/cursor/1/send2/sendMode/set", "SIDE");
		rig.expectNone("/1/send2/val");
		assertFalse(send(2).isEnabled().get());
		assertEquals("", send(2).sendMode().get());
	}
}
