// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface CursorDevice extends Device {
	IntegerValue position();

	BooleanValue hasNext();

	BooleanValue hasPrevious();

	BooleanValue hasDrumPads();

	BooleanValue hasLayers();

	BooleanValue hasSlots();

	BooleanValue isNested();

	StringArrayValue slotNames();

	SettableBooleanValue isEnabled();

	SettableBooleanValue isWindowOpen();

	DeviceBank createSiblingsDeviceBank(int numDevices);

	DeviceLayerBank createLayerBank(int numChannels);

	CursorRemoteControlsPage createCursorRemoteControlsPage(String name, int parameterCount, String filterExpression);

	void selectParent();

	void selectNext();

	void selectPrevious();

	void selectFirstInChannel(Channel channel);

	void selectFirstInSlot(String slot);

	void selectFirstInLayer(String layer);

	void selectFirstInLayer(int index);

	void selectInEditor();
}
