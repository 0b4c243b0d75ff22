// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface ClipLauncherSlot extends ObjectProxy {
	StringValue name();

	BooleanValue hasContent();

	SettableColorValue color();

	IntegerValue sceneIndex();

	BooleanValue isPlaying();

	BooleanValue isPlaybackQueued();

	BooleanValue isStopQueued();

	BooleanValue isRecording();

	void select();

	void launch();

	void record();

	void showInEditor();
}
