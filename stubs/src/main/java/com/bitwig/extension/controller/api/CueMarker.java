// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface CueMarker extends ObjectProxy {
	SettableStringValue name();

	SettableBeatTimeValue position();

	SettableColorValue getColor();

	void launch(boolean quantized);
}
