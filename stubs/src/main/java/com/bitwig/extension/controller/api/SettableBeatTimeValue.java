// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface SettableBeatTimeValue extends BeatTimeValue {
	void set(double value);
}
