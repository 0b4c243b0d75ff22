// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface Preferences {
	SettableRangedValue getNumberSetting(String label, String category, double minValue, double maxValue,
			double stepResolution, String unit, double initialValue);

	SettableStringValue getStringSetting(String label, String category, int numChars, String initialText);

	SettableBooleanValue getBooleanSetting(String label, String category, boolean initialValue);

	Signal getSignalSetting(String label, String category, String action);
}
