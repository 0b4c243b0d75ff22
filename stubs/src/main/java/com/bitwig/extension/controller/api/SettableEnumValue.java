// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.StringValueChangedCallback;

public interface SettableEnumValue extends Value<StringValueChangedCallback> {
	String get();

	void set(String value);
}
