/*
 * Checks the scene reports as names are set, changed and cleared, what a second connect sends
 * again, and that the launch and stop commands reach the scene bank.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.SceneBank;
import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SceneHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void scenesAreReportedCountedLaunchedAndStopped() throws Exception {
		SceneBank scenes = rig.host.createSceneBank(256);
		rig.send("/listener/connect");
		rig.expect("/info/extension/globalFlush", "complete");

		rig.act(() -> scenes.getScene(0).name().set("A"));
		rig.expect("/info/scenes/add", 0, "A");
		rig.act(() -> scenes.getScene(1).name().set("B"));
		rig.expect("/info/scenes/add", 1, "B");
		rig.act(() -> scenes.getScene(1).name().set("C"));
		rig.expect("/info/scenes/change", 1, "C", "B");
		rig.act(() -> scenes.getScene(2).name().set("E"));
		rig.expect("/info/scenes/add", 2, "E");
		rig.act(() -> scenes.getScene(1).name().set(""));
		// Clearing a name removes the scene, and the remove carries the name it had.
		rig.expect("/info/scenes/remove", 1, "C");
		rig.send("/listener/connect");
		// A new connect sends only the named scenes again, so index 1, now empty, is missing.
		// collect gathers the adds up to the ping reply.
		assertEquals(List.of(List.of(0, "A"), List.of(2, "E")), rig.collect("/info/scenes/add"));

		rig.send("/scene/launch", 1);
		rig.expectPrinted("host: sceneBank(256).getScene(1).launch()");
		rig.send("/scene/stop");
		rig.expectPrinted("host: sceneBank(256).stop()");
	}
}
