/*
 * Mirrors one Bitwig cursor track over OSC in both directions. The constructor creates the cursor
 * track and its child nodes, then registers observers whose changes all pass through parCallback
 * and sendOSC, gated by canBroadcast (listening and a non-empty track name). Incoming commands
 * arrive through execute, which either writes a property via setProperty or runs a cursor action.
 * setListenMode sets the listen, filter, MIDI and subscription state together and passes the mode
 * on to the device, page, clip, clip slot and send nodes. Addresses are built from the node id,
 * with an info/cursors prefix for names not in livePars.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorRemoteControlsPage;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.Parameter;
import com.bitwig.extension.controller.api.PinnableCursorDevice;
import com.bitwig.extension.controller.api.PlayingNote;
import com.bitwig.extension.controller.api.PlayingNoteArrayValue;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableColorValue;
import com.bitwig.extension.controller.api.SettableEnumValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.bitwig.extension.controller.api.SoloValue;
import com.bitwig.extension.controller.api.StringValue;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.modules.ClipSlotHandler;
import com.ixdera.modules.SendHandler;
import com.ixdera.utils.StringUtils;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class TrackNode {

	public final static int NODE_PAGE_SIZE = 1;
	/**
	 * Bank sizes passed to createCursorTrack: 8 sends and 200 scenes, that is clip slots, for the
	 * cursor track.
	 */
	public final static int CLIPSLOTBANK_SIZE = 200;
	public final static int SEND_BANK_SIZE = 8;

	/**
	 * Node number, used in the cursor id and name and as the address tag that follows the optional
	 * prefix.
	 */
	private int id;
	private ControllerHost host;
	private OscClient oscClient;

	private IntegerValue index;
	private BooleanValue canScrollForward;
	private BooleanValue canScrollBackward;
	private BooleanValue bankExists;

	// states
	private boolean listen;

	// Bitwig resources
	private CursorTrack cursorTrack;

	private SettableBooleanValue pinned;

	private PinnableCursorDevice cursorDevice;
	private CursorRemoteControlsPage remoteControlPage;

	// Bitwig nodes
	private DeviceNode deviceNode;
	private ClipSlotHandler clipSlotHandler;

	// observers/ observed values

	private IntegerValue position;
	private BooleanValue exists;
	private SettableStringValue name;
	private Parameter volume;

	private Parameter pan;

	private SettableBooleanValue mute;

	private SoloValue solo;

	private SettableColorValue color;

	private SettableBooleanValue active;

	private BooleanValue isGroup;

	private SettableBooleanValue isPinned;

	private BooleanValue hasNext;
	private BooleanValue hasPrev;

	private StringValue trackType;
	private SettableEnumValue monitorMode;
	private SettableBooleanValue arm;
	/**
	 * When true, sendOSC passes only names in broadcastScope. Every listening mode except Track
	 * sets it, Track clears it, and Off leaves it as it was.
	 */
	private boolean filterMode;

	private PlayingNoteArrayValue playingNotes;
	/**
	 * Gates playingNotesCallback. Only the Note listen mode turns it on; the other listening modes
	 * turn it off.
	 */
	private boolean midiMode;
	/**
	 * Last velocity sent for each MIDI pitch 0..127, so noteCallback sends only changed pitches.
	 * It is zeroed whenever the track index changes.
	 */
	private int[] noteCache;

	private ClipNode clipNode;

	/**
	 * Leading address tags for names not in livePars. getPath copies this list, so the field
	 * itself is never altered.
	 */
	private ArrayList<String> cursorPrefix = new ArrayList<String>(Arrays.asList("info", "cursors"));

	// set of parameres observed for updates (osc scoped filter mode)
	private ArrayList<String> broadcastScope = new ArrayList<String>(
			Arrays.asList("isPinned", "name", "index", "hasNext", "hasPrev"));

	// set of parameters updated Live in Bitwig (must not require polling)
	private ArrayList<String> livePars = new ArrayList<String>(
			Arrays.asList("active", "arm", "solo", "mute", "volume", "pan", "colorR", "colorG", "colorB", "flush"));

	// set of parameters supporting opt-in Bitwig Live update
	private ArrayList<String> supportedPars = new ArrayList<String>(
			Arrays.asList("active", "arm", "solo", "mute", "volume", "pan", "color", "isPinned", "monitorMode",
					"readAudioEnvelope", "crossFadeMode"));

	private PageNode pageNode;
	private boolean readAudioEnvelope;
	/**
	 * Latest meter level scaled to 0..1. It is updated even while broadcasting is off.
	 */
	private double levelCache;
	private String cursorId;
	private String cursorName;
	private SettableEnumValue crossFadeMode;
	private SendHandler sendHandler;

	/**
	 * The cursor track is created before the child nodes, which receive this node, and before
	 * addObservers reads its values. listen starts false, so observer callbacks send nothing until
	 * setListenMode turns listening on. The cursor is unsubscribed at once and pinned by a task
	 * scheduled 100 ms later.
	 */
	public TrackNode(int id, ControllerHost host, OscClient oscClient) {
		this.id = id;
		this.host = host;
		this.oscClient = oscClient;

		listen = false;
		filterMode = false;
		midiMode = false;
		levelCache = 0;
		readAudioEnvelope = false;

		// Each node gets its own cursor id and display name, built from its id.
		cursorId = "cursor_track_" + StringUtils.toString(this.id);
		cursorName = "Cursor Track "+StringUtils.toString(this.id);
		
		// The final true makes the cursor follow the track selection in Bitwig.
		cursorTrack = host.createCursorTrack(cursorId, cursorName, SEND_BANK_SIZE, CLIPSLOTBANK_SIZE, true);

		cursorTrack.selectFirst();

		// script nodes
		deviceNode = new DeviceNode(this);
		sendHandler = new SendHandler(this);
		clipSlotHandler = new ClipSlotHandler(this);
		clipNode = new ClipNode(this, clipSlotHandler);

		pageNode = new PageNode(this, id);

		noteCache = new int[128];
		Arrays.fill(noteCache, 0);

		addObservers();
		listenCallback(listen);

		host.scheduleTask(() -> pinNode(true), 100);
		setSubscribe(false);
	}

	/**
	 * The constructor calls this because Bitwig accepts observer registration only during
	 * extension initialization. Each observer reports under the parameter name used in OSC
	 * addresses, so these names must match those in the lists above and in flush.
	 */
	public void addObservers() {
		CursorTrack track = getTrack();

		exists = track.exists();
		name = track.name();
		index = track.position();
		volume = track.volume();
		pan = track.pan();
		mute = track.mute();
		solo = track.solo();

		color = track.color();

		active = track.isActivated();
		
		isGroup = track.isGroup();
		isPinned = track.isPinned();
		hasNext = track.hasNext();
		hasPrev = track.hasPrevious();
		trackType = track.trackType();
		monitorMode = track.monitorMode();
		crossFadeMode = track.crossFadeMode();
		arm = track.arm();
		playingNotes = track.playingNotes();

		// Shows the volume and pan highlight on the track in Bitwig's interface.
		volume.setIndication(true);
		pan.setIndication(true);

		// Keeps exists updated without a callback.
		exists.markInterested();

		name.addValueObserver((newValue) -> {
			parCallback(newValue, this, "name");
		});
		index.addValueObserver((newValue) -> {
			parCallback(newValue, this, "index");
		});
		// Raw values are reported, matching getRaw in flush and setRaw in setProperty.
		volume.value().addRawValueObserver((newValue) -> {
			parCallback(newValue, this, "volume");
		});

		pan.value().addRawValueObserver((newValue) -> {
			parCallback(newValue, this, "pan");
		});

		mute.addValueObserver((newValue) -> {
			parCallback(newValue, this, "mute");
		});

		solo.addValueObserver((newValue) -> {
			parCallback(newValue, this, "solo");
		});

		color.addValueObserver((r, g, b) -> {
			colorCallback(r, g, b, this);
		});

		active.addValueObserver((newValue) -> {
			parCallback(newValue, this, "active");
		});

		isGroup.addValueObserver((newValue) -> {
			parCallback(newValue, this, "isGroup");
		});
		isPinned.addValueObserver((newValue) -> {
			parCallback(newValue, this, "isPinned");
		});
		trackType.addValueObserver((newValue) -> {
			parCallback(newValue, this, "trackType");
		});
		monitorMode.addValueObserver((newValue) -> {
			parCallback(newValue, this, "monitorMode");
		});
		crossFadeMode.addValueObserver((newValue) -> {
			parCallback(newValue, this, "crossFadeMode");
		});
		arm.addValueObserver((newValue) -> {
			parCallback(newValue, this, "arm");
		});

		hasNext.addValueObserver((newValue) -> {
			parCallback(newValue, this, "hasNext");
		});
		hasPrev.addValueObserver((newValue) -> {
			parCallback(newValue, this, "hasPrev");
		});

		// Meter with 256 steps (0..255), channel -1 for the sum of both channels, and false to get
		// RMS instead of peak. levelCallback scales the value.
		track.addVuMeterObserver(256, -1, false, (level) -> {
			levelCallback(level, this, "audioEnvelope");
		});
		
		playingNotes.addValueObserver(newValue -> {
			
			playingNotesCallback(newValue, this);
		});
			

	}

	public boolean getListen() {
		return listen;
	}

	public CursorTrack getCursorTrack() {
		return cursorTrack;
	}

	public boolean shouldBroadcast() {
		return getListen();
	}

	public String getCursorId() {
		return cursorId;
	}

	/**
	 * listenCallback runs only when the value actually changes.
	 */
	public void setListen(boolean listen) {
		boolean prevValue = this.listen;
		this.listen = listen;

		if(prevValue != listen) {
			listenCallback(this.listen);
		}
	}
	
	public boolean midiBroadcast() {
		return midiMode;
	}

	public void setMidiMode(boolean active) {
		midiMode = active;
		
	}

	public boolean getReadAudioEnvelope() {
		return readAudioEnvelope;
	}

	/**
	 * Does nothing if the state is unchanged. The new state is reported before the field changes.
	 * Adding audioEnvelope to livePars lets levelCallback pass meter values and moves its address
	 * to the unprefixed path. The cached level is then flushed, so the client gets a value at
	 * once.
	 */
	public void setReadAudioEnvelope(boolean read) {
		boolean prevMode = getReadAudioEnvelope();
		if (prevMode == read) {
			return;
		}
		parCallback(read, this, "readAudioEnvelope");
		readAudioEnvelope = read;

		if (read) {
			livePars.add("audioEnvelope");
			flushOSC("audioEnvelope", levelCache);

		} else {
			livePars.remove("audioEnvelope");
		}

	}

	public void listenCallback(boolean listen) {

	}

	/**
	 * Compares the request with the cursor's own subscription state, so repeated calls do nothing.
	 * On a change it logs the new state to the console.
	 */
	public void setSubscribe(boolean subscribe) {
		boolean isSubscribed = getCursorTrack().isSubscribed();

		if (subscribe != isSubscribed) {
			if (subscribe) {
				getCursorTrack().subscribe();
			} else {
				getCursorTrack().unsubscribe();
			}
			isSubscribed = getCursorTrack().isSubscribed();
			String strIsSubscribed = Boolean.valueOf(isSubscribed).toString();
			String strIndex = Integer.valueOf(id).toString();

			this.print("Cursor Track " + strIndex + "| subscribed: " + strIsSubscribed);
		}

	}

	/**
	 * An unknown mode changes nothing here but is still passed to the child nodes. Off only
	 * unsubscribes and stops listening. Each listening mode subscribes and ends with flush to push
	 * current values; with filterMode on, only broadcastScope names get through.
	 */
	public void setListenMode(String mode) {
		
		switch (mode) {
		case "Off":
			setSubscribe(false);
			setListen(false);
			break;
		
		case "Track":
			setFilterMode(false);
			setMidiMode(false);
			setListen(true);
			setSubscribe(true);
			flush();
			break;

		case "DeviceControlPage":
			setFilterMode(true);
			setMidiMode(false);
			setListen(true);
			setSubscribe(true);
			flush();
			break;

		case "TrackControlPage":
			setFilterMode(true);
			setMidiMode(false);
			setListen(true);
			setSubscribe(true);
			flush();
			break;

		case "LauncherClip":
			setFilterMode(true);
			setMidiMode(false);
			setListen(true);
			setSubscribe(true);
			flush();
			break;

		case "ClipSlot":
			setFilterMode(true);
			setMidiMode(false);
			setListen(true);
			setSubscribe(true);
			flush();
			break;
		case "Note":
			setFilterMode(true);
			setMidiMode(true);
			setListen(true);
			setSubscribe(true);
			flush();
			break;
		}

		// Child nodes receive the mode after this node's flags are already set.
		getDeviceNode().setListenMode(mode);
		getPageNode().setListenMode(mode);
		getClipNode().setListenMode(mode);
		getClipSlotHandler().setListenMode(mode);
		getSendHandler().setListenMode(mode);
	}

	/**
	 * Sends the current value of each parameter through the same filter as observer output. Each
	 * live name is followed by a flush message carrying its address. audioEnvelope is sent as 0
	 * here, while setReadAudioEnvelope sends the cached level.
	 */
	public void flush() {
		flushOSC("isPinned", isPinned.get());
		flushOSC("name", name.get());
		flushOSC("index", index.get());
		flushOSC("active", active.get());
		flushOSC("arm", arm.get());

		flushOSC("solo", solo.get());
		flushOSC("mute", mute.get());
		
		flushOSC("volume", volume.getRaw());
		flushOSC("pan", pan.getRaw());
		flushOSC("colorR", color.red());
		flushOSC("colorG", color.green());
		flushOSC("colorB", color.blue());
		flushOSC("audioEnvelope", 0);
		
		flushOSC("isGroup", isGroup.get());
		flushOSC("trackType", trackType.get());
		flushOSC("monitorMode", monitorMode.get());

		flushOSC("hasNext", hasNext.get());
		flushOSC("hasPrev", hasPrev.get());
		flushOSC("readAudioEnvelope", getReadAudioEnvelope());

	}

	/**
	 * The first tag is removed and used as the command. For a supportedPars name, the last
	 * remaining tag picks set, which writes via setProperty, or get, which does nothing here. At
	 * least one more tag is needed, since getLast on an empty list throws. For example, tags
	 * [volume, set] with args [0.5] set the raw volume to 0.5. Unknown commands are ignored.
	 */
	public void execute(LinkedList<String> oscTags, Object[] args) {
		String command = oscTags.removeFirst();
		if (supportedPars.contains(command)) {
			switch (oscTags.getLast()) {
			case "set":
				setProperty(command, args);
				break;
			case "get":
				break;
			}
		} else {
			switch (command) {
			case "subscribe":
				setSubscribe(true);
				break;
			case "unsubscribe":
				setSubscribe(false);
				break;
			case "selectNext":
				cursorTrack.selectNext();
				break;
			case "selectPrev":
				cursorTrack.selectPrevious();
				break;
			case "stop":
				cursorTrack.stop();
				break;
			case "returnToArrangement":
				cursorTrack.returnToArrangement();
				break;
			case "selectInEditor":
				cursorTrack.selectInEditor();
				break;
			case "selectInMixer":
				cursorTrack.selectInMixer();
				break;
			case "makeVisibleInArranger":
				cursorTrack.makeVisibleInArranger();
				break;
			case "makeVisibleInMixer":
				cursorTrack.makeVisibleInMixer();
				break;
			case "restoreAutomationControl":
				getPageNode().restoreAutomationControls();
				break;
			case "restoreSendsAutomationControl":
				getSendHandler().restoreAutomationControls();
				break;
			}
		}
	}

	/**
	 * Each case reads only the args it needs: color takes three floats, and the others take
	 * args[0]. monitorMode and crossFadeMode take the enum value in string form. Writes go to
	 * Bitwig, whose observers then report the change back through parCallback.
	 */
	public void setProperty(String name, Object[] args) {
		switch (name) {
		case ("isPinned"):
			isPinned.set(Utils.toBoolean(args[0]));
			break;
		case ("active"):
			active.set(Utils.toBoolean(args[0]));
			break;
		case ("arm"):
			arm.set(Utils.toBoolean(args[0]));
			break;
		case ("mute"):
			mute.set(Utils.toBoolean(args[0]));
			break;
		case ("solo"):
			solo.set(Utils.toBoolean(args[0]));
			break;
		case ("color"):
			float r = Utils.toFloat(args[0]);
			float g = Utils.toFloat(args[1]);
			float b = Utils.toFloat(args[2]);
			color.set(r,g,b);
			break;
		case ("volume"):
			volume.setRaw(Utils.toDouble(args[0]));
			break;
		case ("pan"):
			pan.setRaw(Utils.toDouble(args[0]));
			break;
		case ("readAudioEnvelope"):
			// This is a straight cast, as in Utils.toBoolean, so the argument has to arrive as a
			// Boolean.
			setReadAudioEnvelope((boolean) args[0]);
			break;
		case ("monitorMode"):
			monitorMode.set(args[0].toString());
			break;
		
		case ("crossFadeMode"):
			crossFadeMode.set(args[0].toString());
			break;
		}
	}

	public ControllerHost getHost() {
		return host;
	}

	public int getId() {
		return id;

	}

	public OscClient getClient() {
		return oscClient;
	}

	public PageNode getPageNode() {
		return pageNode;

	}

	public CursorTrack getTrack() {
		return cursorTrack;
	}

	/**
	 * Scheduled by the constructor with true, so the cursor stays on its track instead of
	 * following selection.
	 */
	public void pinNode(boolean pin) {

		isPinned.set(pin);
	}

	public void setFilterMode(boolean set) {
		filterMode = set;
	}

	/**
	 * Same as the selectNext and selectPrev commands in execute.
	 */
	public void moveTrackCursor(boolean forwards) {

		if (forwards) {
			cursorTrack.selectNext();
		} else {
			cursorTrack.selectPrevious();
		}
	}
	
	public String getTrackName() {
		return cursorTrack.name().get();

	}

	public SendHandler getSendHandler() {
		return sendHandler;
	}

	public DeviceNode getDeviceNode() {
		return deviceNode;
	}

	/**
	 * Turns the volume and pan highlight on or off, as addObservers does at start.
	 */
	public void setIndication(boolean set) {

		cursorTrack.volume().setIndication(set);
		cursorTrack.pan().setIndication(set);

	}

	public void deviceCommand(String command, String name) {
		getDeviceNode().deviceCommand(command, name);
	}

	public void deviceCommand(String command, int index) {
		getDeviceNode().deviceCommand(command, index);
	}

	public ClipSlotHandler getClipSlotHandler() {
		return clipSlotHandler;
	}

	public ClipNode getClipNode() {
		return clipNode;
	}

	/**
	 * Announces the node on its prefixed path plus the add tag, with no arguments. It goes through
	 * forceOSC, so neither the filter nor canBroadcast applies.
	 */
	public void initCallback() {
		String address = formatNodePath("add");
		Object[] args = new Object[] {};
		forceOSC(address, args);
	}

	public void parCallback(Object newValue, TrackNode node, String parName) {
		Object[] args = new Object[] { newValue };
		parCallback(args, node, parName);
	}

	/**
	 * Central gate for observer output: everything is dropped while canBroadcast is false. When
	 * the index changes, the cursor points at a new track position, so the note cache is cleared
	 * and the clip slot handler is told before the index is sent.
	 */
	public void parCallback(Object[] newValue, TrackNode node, String parName) {

		if (!canBroadcast()) {
			return;
		}
		if (parName.equals("index")) {
			resetNoteCache();
			clipSlotHandler.onTrackChange();
		}

		sendOSC(parName, newValue);
	}

	// color parameter signature requires dedicated object
	public void colorCallback(Float r, Float g, Float b, TrackNode node) {
		// Splits the colour into colorR, colorG and colorB values, the same names that flush and
		// livePars use.
		if (!canBroadcast()) {
			return;
		}
		parCallback(r, node, "colorR");
		parCallback(g, node, "colorG");
		parCallback(b, node, "colorB");

	}

	/**
	 * Scales the meter value to 0..1; for example, 128 gives about 0.502. The value is cached
	 * before any gate. It is sent only while audioEnvelope is in livePars, that is, after
	 * setReadAudioEnvelope(true).
	 */
	public void levelCallback(Object newValue, TrackNode node, String parName) {

		// normalize the 0..255 meter value
		double val = (int) newValue;
		double normLevel = (val / 255f);
		// Cached on every meter change, so that turning the envelope on can flush the current level
		// at once instead of waiting for the next meter change.
		levelCache = normLevel;

		if (!canBroadcast()) {
			return;
		}

		if (!livePars.contains(parName)) {
			return;
		}

		parCallback(normLevel, node, parName);

	}
	
	/**
	 * Runs only while broadcasting in the Note mode. It maps each playing pitch to its velocity,
	 * and a duplicate pitch keeps the last one. It then calls noteCallback for all 128 pitches,
	 * giving 0 to pitches not playing, so released notes go out as velocity 0.
	 */
	public void playingNotesCallback(PlayingNote[] newValue, TrackNode node) {
		
		if (!canBroadcast()) {
			return;
		}
		
		if (!midiBroadcast()) {
			return;
		}
		
		int activeNotes = newValue.length;
		HashMap<Integer, Integer> noteData = new HashMap<Integer, Integer>();
		for (int i = 0; i < activeNotes; i ++) {
			int pitch = newValue[i].pitch();
			int vel = newValue[i].velocity();
			noteData.put(pitch, vel);
		}
		
		for(int p = 0; p < 128; p ++) {
			
			int newVel;
			 if (noteData.containsKey(p)) {
				 newVel = noteData.get(p);
			 }else {
				 newVel = 0;
			 }
			 noteCallback(p, newVel, node);
			
		}
		
		
	}

	public void resetNoteCache() {
		Arrays.fill(noteCache, 0);
	}

	/**
	 * pitch must be 0..127 to index noteCache. For example, pitch 60 moving from 0 to 100 sends
	 * 100 once, and a repeated 100 sends nothing. forceOSC bypasses filterMode.
	 */
	public void noteCallback(int pitch, int vel, TrackNode node) {
		if (!canBroadcast()) {
			return;
		}
		int prevVel = noteCache[pitch];
		if (vel != prevVel) {
			noteCache[pitch] = vel;
			if (shouldBroadcast()) {
				String address = getMidiPath(pitch);
				forceOSC(address, vel);
			}
		}
	}
	
	/**
	 * The tags are the node id, note and the pitch, with no prefix and no track tag.
	 */
	public String getMidiPath(int note) {
		
		ArrayList<String> addressTags = new ArrayList<String>();
		
		String sNodeId = StringUtils.toString(id);
		
		addressTags.add(sNodeId);
		addressTags.add("note");
		addressTags.add(Utils.toString(note));
		
		return StringUtils.formatAddress(addressTags);
		
	}

	/**
	 * Returns a new list on every call, so callers can append tags freely.
	 */
	public ArrayList<String> getPath(boolean live) {
		ArrayList<String> addressTags = new ArrayList<String>();

		if (!live) {
			addressTags = new ArrayList<String>(cursorPrefix);
		}
		String sNodeId = StringUtils.toString(id);

		addressTags.add(sNodeId);

		return addressTags;
	}

	public String formatNodePath(String tag) {

		ArrayList<String> addressTags = getPath(false);
		addressTags.add(tag);
		return StringUtils.formatAddress(addressTags);
	}

	public boolean isLive(String parName) {
		return livePars.contains(parName);
	}

	/**
	 * For example, volume is live, so its tags are [id, track, volume]. name is not live, so its
	 * tags are [info, cursors, id, track, name].
	 */
	public String formatPath(String parName) {

		boolean live = isLive(parName);
		ArrayList<String> addressTags = getPath(live);
		addressTags.add("track");
		addressTags.add(parName);

		return StringUtils.formatAddress(addressTags);
	}

	/**
	 * Send errors are printed and not rethrown, so a failed message does not stop the observer
	 * that triggered it.
	 */
	public void sendOSC(String parName, Object[] args) {

		if (filterMode && !broadcastScope.contains(parName)) {
			return;
		}

		String address = formatPath(parName);

		try {
			oscClient.sendOSCMessage(address, args);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public void sendOSC(String parName, Object arg) {
		Object[] args = new Object[] { arg };
		sendOSC(parName, args);

	}

	/**
	 * this just signals that this value should be polled when flush is called
	 */
	public void flushOSC(String parName, Object[] args) {
		sendOSC(parName, args);
		// flush is itself in livePars, so this message goes to the unprefixed path. With
		// filterMode on it is dropped, because broadcastScope does not contain it.
		if (isLive(parName)) {
			sendOSC("flush", formatPath(parName));
		}
	}

	public void flushOSC(String parName, Object arg) {
		Object[] args = new Object[] { arg };
		flushOSC(parName, args);
	}

	/**
	 * Sends to a ready-made address with no filter, live-path or canBroadcast check.
	 */
	public void forceOSC(String address, Object[] args) {
		try {
			oscClient.sendOSCMessage(address, args);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public void forceOSC(String address, Object arg) {
		Object[] args = new Object[] { arg };
		forceOSC(address, args);
	}

	/**
	 * True only while listening and while the cursor's track name is neither null nor empty.
	 * Otherwise every observer callback returns early.
	 */
	public boolean canBroadcast() {
		Track track = getTrack();
		String name = track.name().get();
		if (isSet(name) && getListen()) {
			return true;
		}

		return false;

	}

	/**
	 * Returns true when the name is usable; false means null or empty.
	 */
	boolean isSet(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Writes to the Bitwig controller console; setSubscribe uses it to log subscription changes.
	 */
	public void print(String message) {
		host.println(message);
	}

}
