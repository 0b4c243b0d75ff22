// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.callback;

public interface ObjectValueChangedCallback<ValueType> {
	void valueChanged(ValueType newValue);
}
