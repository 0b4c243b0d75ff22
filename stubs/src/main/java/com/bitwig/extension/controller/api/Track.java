// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.IntegerValueChangedCallback;

public interface Track extends Channel {
	IntegerValue position();

	BooleanValue isGroup();

	StringValue trackType();

	Parameter volume();

	Parameter pan();

	SettableBooleanValue mute();

	SoloValue solo();

	SettableBooleanValue arm();

	SettableBooleanValue isActivated();

	SettableColorValue color();

	SettableEnumValue monitorMode();

	SettableEnumValue crossFadeMode();

	PlayingNoteArrayValue playingNotes();

	SendBank sendBank();

	ClipLauncherSlotBank clipLauncherSlotBank();

	CursorRemoteControlsPage createCursorRemoteControlsPage(String name, int parameterCount, String filterExpression);

	void addVuMeterObserver(int range, int channel, boolean peak, IntegerValueChangedCallback callback);

	void stop();

	void returnToArrangement();

	void selectInEditor();

	void selectInMixer();

	void makeVisibleInArranger();

	void makeVisibleInMixer();
}
