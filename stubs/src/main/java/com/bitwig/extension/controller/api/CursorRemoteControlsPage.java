// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface CursorRemoteControlsPage {
	StringValue getName();

	StringArrayValue pageNames();

	IntegerValue pageCount();

	SettableIntegerValue selectedPageIndex();

	RemoteControl getParameter(int index);

	void selectNextPage(boolean shouldCycle);

	void selectPreviousPage(boolean shouldCycle);
}
