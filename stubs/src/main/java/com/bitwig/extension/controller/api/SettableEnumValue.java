// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.EnumValueChangedCallback;

public interface SettableEnumValue extends Value<EnumValueChangedCallback> {
	String get();

	void set(String value);
}
