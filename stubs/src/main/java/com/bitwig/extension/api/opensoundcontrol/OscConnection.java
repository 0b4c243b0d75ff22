// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api.opensoundcontrol;

import java.io.IOException;

public interface OscConnection {
	void startBundle() throws IOException;

	void sendMessage(String address, Object... arguments) throws IOException;

	void endBundle() throws IOException;
}
