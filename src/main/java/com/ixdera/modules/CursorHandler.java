/*
 * Routes OSC commands aimed at a numbered cursor to the matching TrackNode, which gives access to
 * the device, clip, page, clip-slot and send objects reached through it. The constructor builds
 * one TrackNode per configured cursor slot. setListenMode records each slot's mode, and
 * getPageNode uses that record to choose between the track's and the device's control page.
 * setListen switches every node off when listening stops, flush asks every node to report its
 * state, and setCursorPin pins all nodes, which the pin-all setting also triggers.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorDevice;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.TrackBank;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.controller.OscConfig;
import com.ixdera.nodes.ClipNode;
import com.ixdera.nodes.ControlParameterNode;
import com.ixdera.nodes.DeviceNode;
import com.ixdera.nodes.PageNode;
import com.ixdera.nodes.TrackNode;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class CursorHandler {

	private ControllerHost host;
	private OscClient oscClient;
	
	private CursorTrack[] cursorTracks;
	private CursorDevice[] cursorDevices;
	
	private TrackBank[] nodeBanks;
	private Integer[] nodeListenStates;
	private HashMap<Integer, Integer> nodeKey;
	
	private TrackNode[] trackNodes;
	
	private Integer[] nodeListenIndices;	
	private int nodeCount;
	private String sep = "/";
	private DawModel dawModel;
	private ArrayList<String> cursorPrefix = new ArrayList<>(Arrays.asList("info", "cursors"));
	
	private boolean listen;
	private String listenMode;
	/**
	 * Mode last set per cursor index by setListenMode; entries start as null.
	 */
	private String[] listenModes;
	
	private OscConfig oscConfig;
	
	/**
	 * Taken from OscConfig; it sizes the node and mode arrays, so valid cursor indices run from 0
	 * to NODE_COUNT-1.
	 */
	private final int NODE_COUNT;
	
	public CursorHandler(DawModel dawModel, OscClient oscClient, OscConfig oscConfig) {

		// Creates one TrackNode per cursor slot (NODE_COUNT); the nodes are the
		// entry point to the Bitwig cursor APIs.

		this.dawModel = dawModel;
		this.host = dawModel.getHost();
		this.oscClient = oscClient;
		this.oscConfig = oscConfig;
		// The pin-all setting's signal pins every node, the same as the pinAllCursorTracks
		// command.
		oscConfig.getPinAllSetting().addSignalObserver(()->{
			this.setCursorPin(true);
		});
		this.NODE_COUNT = oscConfig.NODE_COUNT;
		
		nodeKey = new HashMap<Integer, Integer>();
		
		this.nodeListenIndices = new Integer[this.NODE_COUNT];
		this.nodeCount = 0;
		this.listen = false;
		this.listenModes = new String[this.NODE_COUNT];
		this.trackNodes = new TrackNode[this.NODE_COUNT];
		Arrays.fill(nodeListenIndices, -1);
		
		nodeBanks = new TrackBank[this.NODE_COUNT];
		
		for (int i = 0; i < this.NODE_COUNT; i++) {
			TrackNode node = new TrackNode(i, this.host, this.oscClient);
			trackNodes[i] = node;
		}
	}
	
	public void execute(int index, LinkedList<String> oscTags, Object[] args) {
		
		// Consumes the context tag and passes the remaining tags down; index selects which
		// TrackNode handles the command.
		String context = oscTags.removeFirst();
	
		switch(context) {
			case "track":
				this.getTrackNode(index).execute(oscTags, args);				
				break;			
			case "device":
				this.getDeviceNode(index).execute(oscTags, args);
				break;
			case "clip":
				this.getClipNode(index).execute(oscTags, args);
				break;
			case "page":
				this.getPageNode(index).execute(oscTags, args);
				break;
			case "clipSlots":
				this.getClipSlotHandler(index).execute(oscTags, args);
				break;
			case "pinAllCursorTracks":
				this.setCursorPin(true);
				break;
		}
		
		// Send and parameter contexts are matched by prefix after the switch, with the index in
		// the final character: "send2" gives sendIndex 2, and "par5" gives parameter 5 of the page
		// chosen by getPageNode.
		if (context.startsWith("send")) {
			String lastChar = context.substring(context.length() - 1); // Extract the last character
			int sendIndex = Integer.parseInt(lastChar);
			this.getSendHandler(index).execute(oscTags, args, sendIndex); // the last character is the send index
			return;
		}
		
		if (context.startsWith("par")) {
			String lastChar = context.substring(context.length() - 1); // Extract the last character
			int parIndex = Integer.parseInt(lastChar);
			this.getPar(index, parIndex).execute(oscTags, args); // the last character is the parameter index
			return;
		}
	}
				
	public TrackNode getTrackNode(int id) {
		return this.trackNodes[id];
	}
	
	public DeviceNode getDeviceNode(int id) {		
		return this.getTrackNode(id).getDeviceNode();
	}
	
	public ClipSlotHandler getClipSlotHandler(int id) {		
		return this.getTrackNode(id).getClipSlotHandler();
	}
	
	public SendHandler getSendHandler(int id) {		
		return this.getTrackNode(id).getSendHandler();
	}
	
	public ClipNode getClipNode(int id) {			
		return this.getTrackNode(id).getClipNode();
	}
	
	public PageNode getPageNode(int id) {
		PageNode pageNode = null;
		
		// String.valueOf turns an unset (null) mode into the text "null", so the switch does not
		// throw; that case and any mode other than these two leave pageNode null.
		switch (String.valueOf(this.getListenMode(id))) {
		case "TrackControlPage":
			pageNode = this.getTrackNode(id).getPageNode();
			break;
		case "DeviceControlPage": 
			pageNode = this.getDeviceNode(id).getPageNode();
			break;
		}
		
		// Logs through the host on every lookup, including each lookup made through getPar.
		this.print("id: " + StringUtils.toString(id) + "compType: " + this.getListenMode(id));
		return pageNode;
	}
	
	public ControlParameterNode getPar(int id, int parIndex) {
		return this.getPageNode(id).getPar(parIndex);
	}
	
	public void setListen(boolean listen) {
		boolean prevValue = this.listen;
		this.listen = listen;
		if (prevValue != listen) {
			this.listenCallback(this.listen);
		}
		// Turning listening off sets each node's mode to "Off"; the listenModes array keeps its
		// entries.
		if (!listen) {
			for (int i = 0; i < NODE_COUNT; i++) {
				TrackNode trackNode = this.getTrackNode(i);
				trackNode.setListenMode("Off");
			}
			return;
		}

	}	
	
	public void setListenMode(int index, String mode) {	
		
		// Recorded before forwarding so getPageNode can later choose the page for this index.
		this.listenModes[index] = mode;		
		this.getTrackNode(index).setListenMode(mode);
		
	}
	
	public void setCursorPin(boolean pinned) {
		
		for (int i = 0; i < NODE_COUNT; i++) {
			TrackNode trackNode = this.getTrackNode(i);
			trackNode.pinNode(pinned);
		}		
	}
	
	public String getListenMode(int index) {	// returns the listen mode of the cursor at this index
		return this.listenModes[index];
	}
	
	public void listenCallback(boolean listen) {
		
	}
	
	public void flush() {
		for (int i = 0; i < NODE_COUNT; i++) {
			TrackNode trackNode = this.getTrackNode(i);
			// flush relies on each TrackNode's initCallback to report that node's state.
			trackNode.initCallback();
		}
		
	}
	
	public void sendOSC(String address, Object[] args) {
		
		// Same gate as in CueHandler: messages are dropped while listen is false.
		if (!this.listen) {
			return;
		}
		
		try {			
			this.oscClient.sendOSCMessage(address, args);
			
		} 
				
		catch (IOException e) {			
			e.printStackTrace();			
		}		
	}
	
	public void print(String message) {
		host.println(message);
	}
}
