// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface PinnableCursorClip {
	BooleanValue exists();

	IntegerValue playingStep();

	SettableBooleanValue getShuffle();

	SettableRangedValue getAccent();

	SettableBeatTimeValue getPlayStart();

	SettableBeatTimeValue getPlayStop();

	SettableBooleanValue isLoopEnabled();

	SettableBeatTimeValue getLoopStart();

	SettableBeatTimeValue getLoopLength();

	SettableColorValue color();

	ClipLauncherSlot clipLauncherSlot();

	SettableEnumValue launchMode();

	SettableEnumValue launchQuantization();

	SettableBooleanValue isPinned();

	BooleanValue hasNext();

	BooleanValue hasPrevious();

	Track getTrack();

	void setStepSize(double lengthInBeats);

	void selectFirst();

	void selectLast();

	void selectNext();

	void selectPrevious();
}
