// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.ColorValueChangedCallback;

public interface SettableColorValue extends Value<ColorValueChangedCallback> {
	float red();

	float green();

	float blue();

	void set(float red, float green, float blue);
}
