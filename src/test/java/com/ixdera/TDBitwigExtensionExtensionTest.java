/*
 * Each test opens and closes its own rig, because the start-up and exit messages are sent only
 * once per start of the extension.
 */
package com.ixdera;

import org.junit.jupiter.api.Test;

class TDBitwigExtensionExtensionTest {
	private final ExtensionRig rig = new ExtensionRig();

	@Test
	void initAnnouncesTheExtensionAndListens() throws Exception {
		rig.open();
		try {
			rig.expect("/info/extension/init", "start");
			// The cursor counts must arrive directly between the start and complete messages.
			rig.next("/info/settings/cursorCounts", 64, 16);
			rig.next("/info/extension/init", "complete");
			rig.expectPrinted("popup: TD Bitwig Initialized!");
			rig.send("/ping");
			rig.expect("/ping", "Ping reply!");
		} finally {
			rig.close();
		}
	}

	@Test
	void exitIsAnnounced() throws Exception {
		rig.open();
		try {
			rig.host.stop();
			rig.expect("/info/extension/exit", "");
		} finally {
			rig.close();
		}
	}
}
