// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface CursorTrack extends Track {
	void selectFirst();

	void selectNext();

	void selectPrevious();

	BooleanValue hasNext();

	BooleanValue hasPrevious();

	SettableBooleanValue isPinned();

	PinnableCursorClip createLauncherCursorClip(String id, String name, int gridWidth, int gridHeight);

	PinnableCursorDevice createCursorDevice(String id, String name, int numSends, CursorDeviceFollowMode followMode);
}
