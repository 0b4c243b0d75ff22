// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface Transport {
	SettableBooleanValue isPlaying();

	SettableBooleanValue isArrangerRecordEnabled();

	SettableBooleanValue isArrangerLoopEnabled();

	Parameter tempo();

	TimeSignatureValue timeSignature();

	SettableBeatTimeValue playPosition();

	DoubleValue playPositionInSeconds();

	SettableBeatTimeValue arrangerLoopStart();

	SettableBeatTimeValue arrangerLoopDuration();

	SettableEnumValue defaultLaunchQuantization();

	void play();

	void stop();

	void restart();

	void returnToArrangement();

	void jumpToNextCueMarker();

	void jumpToPreviousCueMarker();

	void tapTempo();
}
