/*
 * Wraps a Bitwig cursor device on a track's cursor track and mirrors its state out as OSC
 * messages. The constructor takes host, client, id and cursor track from the TrackNode, creates a
 * selection-following cursor device, and registers value observers. It then builds the sibling
 * bank, layer bank and page child nodes, and pins the cursor 100 ms later. Observer callbacks and
 * flush both end in sendOSC, which addresses messages as the track path plus "device" plus the
 * parameter name. Callbacks are dropped unless listen is set, and filterMode limits output to the
 * names in broadcastScope. Incoming OSC reaches execute, which consumes the first tag as a
 * property name or a command.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.Channel;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorDevice;
import com.bitwig.extension.controller.api.CursorDeviceFollowMode;
import com.bitwig.extension.controller.api.CursorRemoteControlsPage;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.DeviceBank;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.PinnableCursorDevice;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.StringArrayValue;
import com.bitwig.extension.controller.api.StringValue;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DeviceNode {

	public ControllerHost host;
	public CursorTrack cursorTrack;
	public PinnableCursorDevice cursorDevice;
	public CursorRemoteControlsPage remoteControlPage;
	public OscClient oscClient;
	public TrackNode trackNode;
	public int id;
	public PageNode[] cursorPages;
	public StringValue pageName;
	public PageNode pageNode;

	private static final int NODE_PAR_COUNT = 8;
	private static final int NODE_PAGE_COUNT = 16;
	private static final int SIBLING_COUNT = 16;

	public boolean listen;
	public boolean filterMode;
	
	private boolean debugLog;

	private String cursorId;
	private String cursorName;

	private SettableBooleanValue isPinned;
	public StringValue deviceName;
	public StringArrayValue pageNames;
	public IntegerValue pageCount;
	public IntegerValue position;

	public BooleanValue hasDrumPads;
	public BooleanValue hasLayers;
	public BooleanValue hasSlots;
	public BooleanValue isNested;
	public StringArrayValue slotNames;
	public DeviceBankNode siblingBankNode;
	public DeviceLayerBankNode deviceLayerBankNode;
	public DeviceBank siblingDeviceBank;

	public BooleanValue hasPrev;
	public BooleanValue hasNext;

	/**
	 * Names allowed out while filterMode is true. With the filter on, flush's ten messages shrink
	 * to these five; hasDrumPads, hasLayers, hasSlots, isNested and slotNames are dropped.
	 */
	public ArrayList<String> broadcastScope = new ArrayList<String>(Arrays.asList("isPinned", "name", "index", "hasNext", "hasPrev"));

	/**
	 * Properties that execute treats as set/get targets rather than commands; setProperty must
	 * have a matching case for each.
	 */
	public ArrayList<String> supportedPars = new ArrayList<String>(Arrays.asList("isPinned"));

	/**
	 * Names whose address is built with getPath's live flag set; the list starts empty.
	 */
	public ArrayList<String> livePars = new ArrayList<String>();

	public boolean getListen() {
		return listen;
	}

	public String getCursorId() {
		return cursorId;
	}

	/**
	 * listenCallback fires only on an actual change, but the layer and sibling banks are told the
	 * new state on every call. Both child nodes must therefore exist, which holds once the
	 * constructor has finished.
	 */
	public void setListen(boolean listen) {

		boolean prevValue = this.listen;
		this.listen = listen;
		if (prevValue != listen) {listenCallback(this.listen);}
		
		getLayerBankNode().setListen(listen);
		getSiblingBankNode().setListen(listen);
	}

	public void listenCallback(boolean listen) {
		
	}
	
	public void setFilterMode(boolean set) {
		this.filterMode = set;
	}

	public boolean shouldBroadcast() {
		return getListen();
	}

	/**
	 * Only "DeviceControlPage" turns listening on, and it also flushes so the receiver gets the
	 * full current state at once. An unlisted mode leaves listen unchanged but is still passed to
	 * the page node.
	 */
	public void setListenMode(String mode) {
		switch (mode) {
			case "ClipSlot":
				this.setListen(false);
				break;
			case "LauncherClip":
				this.setListen(false);
				break;
			case "Track":
				this.setListen(false);
				break;
			case "DeviceControlPage":
				this.setListen(true);
				this.flush();
				break;
			case "TrackControlPage":
				this.setListen(false);
				break;
			case "Off":
				this.setListen(false);
				break;
		}

		this.getPageNode().setListenMode(mode);

	}

	/**
	 * Calls sendOSC directly, so it sends even when listen is false; filterMode still applies.
	 * slotNames.get() is a String[], so the Object[] overload is chosen and each slot name becomes
	 * its own OSC argument.
	 */
	public void flush() {
		this.sendOSC("index", this.position.get());
		this.sendOSC("isPinned", this.isPinned.get());
		this.sendOSC("name", this.deviceName.get());
		this.sendOSC("hasNext", this.hasNext.get());
		this.sendOSC("hasPrev", this.hasPrev.get());
		this.sendOSC("hasDrumPads", this.hasDrumPads.get());
		this.sendOSC("hasLayers", this.hasLayers.get());
		this.sendOSC("hasSlots", this.hasSlots.get());
		this.sendOSC("isNested", this.isNested.get());
		this.sendOSC("slotNames", this.slotNames.get());
	}

	public TrackNode getTrack() {
		return this.trackNode;
	}

	public ControllerHost getHost() {
		return this.host;
	}

	public OscClient getClient() {
		return this.oscClient;
	}

	public CursorDevice getDevice() {
		return cursorDevice;
	}

	public void setPin(boolean pin) {
		this.isPinned.set(pin);
	}

	public int getPosition() {
		return this.position.get();
	}

	public void moveDeviceCursor(boolean forwards) {
		if (forwards) {
			cursorDevice.selectNext();
		} else {
			cursorDevice.selectPrevious();
		}
	}

	public String getDeviceName() {
		return this.deviceName.get();
	}

	public void toggleDeviceWindow() {
		getDevice().isWindowOpen().toggle();
	}

	public void toggleDeviceEnabled() {
		getDevice().isEnabled().toggle();
	}

	public boolean hasSlots() {
		return this.hasSlots.get();
	}

	public String[] getSlotNames() {
		return this.slotNames.get();
	}

	/**
	 * Mutates the caller's list by removing the first tag. For a supported property, the action is
	 * the last remaining tag: tags [isPinned, set] with arguments [1] pin the cursor. A property
	 * tag with nothing after it makes getLast throw. "get" and unknown commands do nothing.
	 * selectLayer needs arguments[0] to be an Integer, because of the cast.
	 */
	public void execute(LinkedList<String> oscTags, Object[] arguments) {
		String command = oscTags.removeFirst();
		if (supportedPars.contains(command)) {
			switch (oscTags.getLast()) {
				case "set":
					this.setProperty(command, arguments);
					break;
				case "get":
					break;
			}
		} else {
			switch (command) {
				case "selectParent":
					this.cursorDevice.selectParent();
					break;
				case "selectPrev":
					this.cursorDevice.selectPrevious();
					break;
				case "selectNext":
					this.cursorDevice.selectNext();
					break;
				case "selectLayer":
					final Channel ch = getLayerChannel((int) arguments[0]);
					this.cursorDevice.selectFirstInChannel(ch);
					break;
				case "selectSlot":
					getDevice().selectFirstInSlot(Utils.toString(arguments[0]));
					break;
				case "selectInEditor":
					this.cursorDevice.selectInEditor();
					break;
				case "restoreAutomationControl":
					this.getPageNode().restoreAutomationControls();
					break;
			}
		}
	}

	/**
	 * Unknown names are ignored. The value is converted with Utils.toBoolean, so numeric or string
	 * OSC arguments can set the pin.
	 */
	public void setProperty(String name, Object[] arguments) {

		switch (name) {
			case "isPinned":
				this.isPinned.set(Utils.toBoolean(arguments[0]));
		}
	}

	/**
	 * String overload: layers and slots are chosen by name.
	 */
	public void deviceCommand(String command, String arg0) {
		switch (command) {
			case "selectParent":
				getDevice().selectParent();
				break;
			case "selectLayer":
				getDevice().selectFirstInLayer(arg0);
				break;
			case "selectSlot":
				getDevice().selectFirstInSlot(arg0);
				break;
			case "restoreAutomationControl":
				this.getPageNode().restoreAutomationControls();
				break;
		}
	}

	/**
	 * Integer overload: selectLayer uses the layer index directly, while selectChannel resolves
	 * the index to a Channel through the layer bank node.
	 */
	public void deviceCommand(String command, int arg0) {
		switch (command) {
			case "selectLayer":
				getDevice().selectFirstInLayer(arg0);
				break;
			case "selectChannel":
				final Channel ch = getLayerChannel(arg0);
				getDevice().selectFirstInChannel(ch);
				break;
		}
	}

	public DeviceBankNode getSiblingBankNode() {
		return this.siblingBankNode;
	}

	public DeviceLayerBankNode getLayerBankNode() {
		return this.deviceLayerBankNode;
	}

	public Channel getLayerChannel(int index) {
		return getLayerBankNode().getChannel(index);
	}

	public PageNode getPageNode() {
		return this.pageNode;
	}

	/**
	 * The cursor id and name come from the track's id, so track id 3 yields "cursor_device_3".
	 * Values are fetched from the cursor device before the child nodes are built.
	 */
	public DeviceNode(TrackNode trackNode) {

		this.trackNode = trackNode;
		this.id = this.trackNode.getId();
		this.cursorTrack = this.trackNode.getCursorTrack();
		this.oscClient = this.trackNode.getClient();
		this.host = this.trackNode.getHost();
		
		this.debugLog = true;
		this.listen = false;
		this.filterMode = false;
		
		
		this.cursorId = "cursor_device_" + StringUtils.toString(this.id);
		this.cursorName = "Cursor Device " + StringUtils.toString(this.id);
		this.cursorDevice = this.cursorTrack.createCursorDevice(this.cursorId, this.cursorName, 0,
				CursorDeviceFollowMode.FOLLOW_SELECTION);
		this.isPinned = this.cursorDevice.isPinned();
		this.deviceName = this.cursorDevice.name();
		cursorPages = new PageNode[NODE_PAGE_COUNT];
		this.position = this.cursorDevice.position();
		this.hasDrumPads = this.cursorDevice.hasDrumPads();
		this.hasLayers = this.cursorDevice.hasLayers();
		this.hasSlots = this.cursorDevice.hasSlots();
		this.isNested = this.cursorDevice.isNested();
		this.slotNames = this.cursorDevice.slotNames();
		this.hasNext = this.cursorDevice.hasNext();
		this.hasPrev = this.cursorDevice.hasPrevious();
		// Marked interested without observers, so their values can be read but are never
		// broadcast.
		this.cursorDevice.isEnabled().markInterested();
		this.cursorDevice.isWindowOpen().markInterested();

		
		  /* =========== Cursor Device Observers ================ */

		  this.position.addValueObserver((newValue) -> { this.deviceCallback(newValue, "index"); });
		  // Every observer routes through deviceCallback under its OSC parameter name. The first
		  // one, for position, is sent as "index".
		  this.isPinned.addValueObserver((newValue) -> { this.deviceCallback(newValue, "isPinned"); });
		  this.deviceName.addValueObserver((newValue) -> { this.deviceCallback(newValue, "name"); });
		  this.hasNext.addValueObserver((newValue) -> { this.deviceCallback(newValue, "hasNext"); });
		  this.hasPrev.addValueObserver((newValue) -> { this.deviceCallback(newValue, "hasPrev"); });
		  this.hasDrumPads.addValueObserver((newValue) -> { this.deviceCallback(newValue, "hasDrumPads"); });
		  this.hasLayers.addValueObserver((newValue) -> { this.deviceCallback(newValue, "hasLayers"); });
		  this.hasSlots.addValueObserver((newValue) -> { this.deviceCallback(newValue, "hasSlots"); });
		  this.isNested.addValueObserver((newValue) -> { this.deviceCallback(newValue, "isNested"); });
		  this.slotNames.addValueObserver((newValue) -> { this.deviceCallback(newValue, "slotNames"); });

		// The child nodes receive this fully wired instance. setListen relies on the sibling bank
		// and layer bank nodes created here.
		this.siblingBankNode = new DeviceBankNode(this);

		this.deviceLayerBankNode = new DeviceLayerBankNode(this);

		this.pageNode = new PageNode(this, this.id);

		// pin the cursor device shortly after creation
		host.scheduleTask(() -> {
			// The delay is 100 milliseconds. If listening is on by then, the isPinned observer
			// reports the change.
			this.setPin(true);
		}, 100);

	}

	/**
	 * Wraps a single value into a one-element argument array.
	 */
	public void deviceCallback(Object newValue, String parName) {
		Object[] args = new Object[1];
		args[0] = newValue;
		deviceCallback(args, parName);
	}

	public void deviceCallback(Object[] newValue, String parName) {
		
		// The gate that keeps observer traffic silent until setListen(true).
		if (!this.shouldBroadcast()) return;
		this.sendOSC(parName, newValue);

	}
	
	
	/**
	 * Returns the track's path list with "device" appended. The track node supplies the list, and
	 * this method adds to it.
	 */
	public ArrayList<String> getPath(boolean live) {

		ArrayList<String> addressTags = this.getTrack().getPath(live);
		addressTags.add("device");
		return addressTags;
	}

	/**
	 * For "name", the tags are the track path, then "device", then "name".
	 * StringUtils.formatAddress turns them into the address string.
	 */
	public String formatPath(String parName) {
		boolean live = livePars.contains(parName);
		ArrayList<String> simpleTags = getPath(live);
		simpleTags.add(parName);
		return StringUtils.formatAddress(simpleTags);
	}

	public void sendOSC(String parName, Object[] value) {

		// The scope check runs only in filter mode. Without it, any parameter name is sent.
		if (this.filterMode) {
		if (!this.broadcastScope.contains(parName)) return;
		}
		try {

			// A failed send is printed and swallowed, so only that message is lost and the caller
			// continues.
			this.oscClient.sendOSCMessage(formatPath(parName), value);

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Single-value form that wraps the value into a one-element array.
	 */
	public void sendOSC(String parName, Object value) {
		Object[] args = new Object[1];
		args[0] = value;
		this.sendOSC(parName, args);
	}

	public void print(String message) {
		host.println(message);
	}

	/**
	 * Each entry is printed as a separate line on the host console.
	 */
	public void print(List<String> message) {
		for (String line : message) {
			print(line);
		}

	}

	public void print(String[] message) {
		for (String line : message) {
			print(line);
		}
	}

}
