/*
 * Checks that project remote control page 1 reports its settings, takes page index and parameter
 * value commands, and reports a parameter renamed on the host.
 */
package com.ixdera.modules;

import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ProjectRemotesHandlerTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void projectRemoteControlsAreReportedAndSet() throws Exception {
		rig.send("/listener/activate", 1, "ProjectControlPage");
		rig.expect("/info/projectRemotes/p1/page/includeModVal", true);
		rig.send("/projectRemotes/1/page/index/set", 1);
		rig.expect("/info/projectRemotes/p1/page/index", 1);
		// The value is sent as a float and reported back as a double.
		rig.send("/projectRemotes/1/par2/val/set", 0.5f);
		rig.expect("/p1/par2/val", 0.5);
		rig.act(() -> rig.host.getProject().getRootTrackGroup().createCursorRemoteControlsPage("project_remote_1", 8, null)
				.getParameter(2).name().set("Master"));
		rig.expect("/info/projectRemotes/p1/par2/name", "Master");
	}
}
