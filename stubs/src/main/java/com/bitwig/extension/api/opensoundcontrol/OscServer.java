// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api.opensoundcontrol;

import java.io.IOException;

public interface OscServer {
	void start(int port) throws IOException;
}
