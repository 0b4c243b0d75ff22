// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface Parameter extends ObjectProxy {
	StringValue name();

	SettableRangedValue value();

	RangedValue modulatedValue();

	void markInterested();

	void setIndication(boolean shouldIndicate);

	void restoreAutomationControl();

	default double getRaw() {
		return value().getRaw();
	}

	default void setRaw(double value) {
		value().setRaw(value);
	}
}
