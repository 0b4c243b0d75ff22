package com.ixdera.bitwig.osc;

import com.ixdera.ExtensionRig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class OscParserTest {
	@RegisterExtension
	static final ExtensionRig rig = new ExtensionRig();

	@Test
	void pingIsAnswered() throws Exception {
		rig.send("/ping");
		rig.expect("/ping", "Ping reply!");
	}
}
