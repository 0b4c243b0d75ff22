// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.ObjectValueChangedCallback;

public interface StringArrayValue extends Value<ObjectValueChangedCallback<String[]>> {
	String[] get();

	String get(int index);
}
