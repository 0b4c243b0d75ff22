// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api.opensoundcontrol;

import java.util.List;

public interface OscMessage {
	String getAddressPattern();

	String getTypeTag();

	List<Object> getArguments();
}
