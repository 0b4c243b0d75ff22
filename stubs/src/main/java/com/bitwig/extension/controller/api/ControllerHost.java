// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.api.opensoundcontrol.OscModule;

public interface ControllerHost {
	void println(String s);

	void showPopupNotification(String text);

	void scheduleTask(Runnable callback, long delay);

	OscModule getOscModule();

	Preferences getPreferences();

	DocumentState getDocumentState();

	Project getProject();

	Application createApplication();

	Transport createTransport();

	Arranger createArranger();

	SceneBank createSceneBank(int numScenes);

	TrackBank createTrackBank(int numTracks, int numSends, int numScenes, boolean hasFlatTrackList);

	CursorTrack createCursorTrack(String id, String name, int numSends, int numScenes, boolean shouldFollowSelection);
}
