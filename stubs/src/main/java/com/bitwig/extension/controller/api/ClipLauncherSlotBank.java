// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.IndexedBooleanValueChangedCallback;

public interface ClipLauncherSlotBank {
	ClipLauncherSlot getItemAt(int index);

	void addIsPlaybackQueuedObserver(IndexedBooleanValueChangedCallback callback);

	void addIsPlayingObserver(IndexedBooleanValueChangedCallback callback);

	void stop();
}
