/*
 * Checks cursor 2's cursor device under the DeviceControlPage listener. Siblings named before
 * activation are reported on activation. Device and sibling names are reported as add, change and
 * remove, and a layer name as an add. The pin and slot commands reach the device.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.CursorDeviceFollowMode;
import com.bitwig.extension.controller.api.DeviceBank;
import com.bitwig.extension.controller.api.PinnableCursorDevice;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class DeviceNodeTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void cursorDeviceItsSiblingsAndLayersAreReported() throws Exception {
		PinnableCursorDevice device = rig.cursorTrack(2).createCursorDevice("cursor_device_2", "Cursor Device 2", 0,
				CursorDeviceFollowMode.FOLLOW_SELECTION);
		DeviceBank siblings = device.createSiblingsDeviceBank(32);
		rig.act(() -> ((SettableStringValue) siblings.getItemAt(0).name()).set("EQ"));
		// Nothing is reported before the listener is activated.
		rig.expectNone("/info/cursors/2/device/siblingDevices/add");

		rig.send("/listener/activate", 2, "DeviceControlPage");
		rig.expect("/info/cursors/2/device/siblingDevices/add", 0, "EQ");
		// The device name was never set, so it is reported empty.
		rig.expect("/info/cursors/2/device/name", "");
		rig.act(() -> ((SettableStringValue) device.name()).set("Kit"));
		rig.expect("/info/cursors/2/device/name", "Kit");
		rig.act(() -> ((SettableStringValue) siblings.getItemAt(1).name()).set("Comp"));
		rig.expect("/info/cursors/2/device/siblingDevices/add", 1, "Comp");
		rig.act(() -> ((SettableStringValue) siblings.getItemAt(1).name()).set("Limiter"));
		rig.expect("/info/cursors/2/device/siblingDevices/change", 1, "Limiter", "Comp");
		// An empty name removes the sibling, and the remove carries its last name.
		rig.act(() -> ((SettableStringValue) siblings.getItemAt(1).name()).set(""));
		rig.expect("/info/cursors/2/device/siblingDevices/remove", 1, "Limiter");
		rig.act(() -> device.createLayerBank(32).getItemAt(0).name().set("Kick"));
		rig.expect("/info/cursors/2/device/deviceLayers/add", 0, "Kick");

		rig.send("/cursor/2/device/isPinned/set", false);
		rig.expect("/info/cursors/2/device/isPinned", false);
		// The printed line shows the command reaching selectFirstInSlot on the cursor device built
		// with the same arguments as in this test.
		rig.send("/cursor/2/device/selectSlot", "FX");
		rig.expectPrinted("host: cursor_track_2.createCursorDevice(\"cursor_device_2\", \"Cursor Device 2\", 0, "
				+ "FOLLOW_SELECTION).selectFirstInSlot(\"FX\")");
	}
}
