// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api.opensoundcontrol;

public interface OscAddressSpace {
	void setShouldLogMessages(boolean shouldLogMessages);

	void registerDefaultMethod(OscMethodCallback callback);
}
