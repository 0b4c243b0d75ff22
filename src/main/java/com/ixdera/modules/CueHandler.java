/*
 * Mirrors the arranger's cue markers to an OSC client. The constructor registers name and position
 * observers on each of the 300 bank slots. A name change is compared with the cached name in
 * cueNames and classed as an add, rename or removal; this keeps cueCount in step and sends a
 * message under the info/cues prefix. Position changes of named cues are sent too, flush resends
 * every counted cue, and execute launches a cue on request. Outgoing messages are dropped unless
 * setListen(true) has been called.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.Arranger;
import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CueMarker;
import com.bitwig.extension.controller.api.CueMarkerBank;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.SettableBeatTimeValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class CueHandler {

	// Constants
	static final int CUE_BANK_SIZE = 300;
	
	public ControllerHost host;
	public OscClient oscClient;
	public Arranger arranger;
	public CueMarkerBank cueBank;
	public IntegerValue cueBankCapacity;
	/**
	 * Number of slots whose cached name is set; raised and lowered only in cueNameCallback.
	 */
	public int cueCount;	
	/**
	 * Gate for sendOSC; it is false at construction, so observer callbacks that fire before a
	 * client connects send nothing.
	 */
	public boolean listen;
	public int initGate;
	
	/**
	 * Last name seen per bank slot, null when empty; this previous value is what lets
	 * cueNameCallback tell additions, renames and removals apart.
	 */
	public String[] cueNames;
	public Double[] cuePositions;
	public HashMap<Integer, String> cueNameMap;
	
	public ArrayList<String> cuePrefix = new ArrayList<>(Arrays.asList("info", "cues"));
	public DawModel dawModel;
	
	public CueHandler(DawModel dawModel, OscClient oscClient) {
		
		this.initGate = 0;
		this.dawModel = dawModel;
		this.host = this.dawModel.getHost();
		this.arranger = this.host.createArranger();
		this.oscClient = oscClient;	
		this.cueBank = this.arranger.createCueMarkerBank(CUE_BANK_SIZE);
		this.cueBankCapacity = this.cueBank.itemCount();
		this.cueCount = 0;
		this.listen = false;
		this.cueBankCapacity.markInterested();
		this.cueNames = new String[CUE_BANK_SIZE];
		this.cuePositions = new Double[CUE_BANK_SIZE];
		
		// One observer pair per slot; the slot index is captured in the lambdas so each callback
		// knows which cueNames entry to compare against.
		for (int i = 0; i < CUE_BANK_SIZE; i++) {
			cueNames[i] = null;
			CueMarker cueMarker = this.cueBank.getItemAt(i);
			this.observeCueMarker(cueMarker, i);
		}
		
	}
	
	public void observeCueMarker(CueMarker cue, int index) {
		
		BooleanValue exists = cue.exists();
		SettableStringValue name = cue.name();
		SettableBeatTimeValue position = cue.position();
		cue.getColor();
		
		// Marking the values interested lets get() be called on them later, as getCueName,
		// getCuePos and cueAddedCallback do.
		exists.markInterested();
		name.markInterested();
		position.markInterested();
		
		name.addValueObserver(newValue -> {
			this.cueNameCallback(newValue, index, cue);
		});
		position.addValueObserver(newValue -> {
			this.cuePosCallback(newValue, index, cue);
		});

	}
	
	public void setListen(boolean listen) {
		boolean prevValue = this.listen;
		this.listen = listen;
		// listenCallback runs only on a real change, not when the same value is set twice.
		if (prevValue != listen) {
			this.listenCallback(this.listen);
		}
	}
	
	public void listenCallback(boolean listen) {
		
	}

	public void flush() {
		
		// Resends an add message for slots 0 through cueCount-1 so a newly connected client gets
		// the current list; with cueCount 3 it reads slots 0, 1 and 2 straight from the bank.
		for (int i = 0; i < this.cueCount; i++) {
			String cueName = this.getCueName(i);
			this.cueAddedCallback(cueName, i, this.getCue(i));
		}
		
	}
	
	public void execute(LinkedList<String> oscTags, Object[] args) {

		// The first tag is consumed; for "launch", args[0] must be an Integer holding the bank
		// slot index, and any other command is ignored.
		String command = oscTags.removeFirst();
		
		switch (command) {
				
			case "launch":
				int cueIndex = (int) args[0];
				this.launchCue(cueIndex);
				break;
		}
		
	}
	
	public CueMarker getCue(int index) {
		
		return cueBank.getItemAt(index);
	}
	
	public int getCount() {
		return this.cueCount;
	}
		
	public String getCueName(int cueIndex) {
		return this.getCue(cueIndex).name().get();
	}
	
	public double getCuePos(int cueIndex) {
		return this.getCue(cueIndex).position().get();
	}
		
	public String[] getCueNames() {
		
		int itemCount = this.getCount();
		String[] cueNames = new String[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			cueNames[i] = this.getCueName(i);
		}
		
		return cueNames;
	}
	
	public Double[] getCuePositions() {
		
		int itemCount = this.getCount();
		Double[] cuePositions = new Double[itemCount];
	
		for (int i = 0; i < itemCount; i++) {
			cuePositions[i] = this.getCuePos(i);
		}
		
		return cuePositions;
	}
	
	public void cueNameCallback(String newValue, int index, CueMarker cueMarker) {
		
		// An empty-to-set change is an add (count up), set-to-set is a rename, set-to-empty is a
		// removal (count down), and empty-to-empty does nothing; e.g. slot 4 going null, "Verse",
		// "Chorus", "" sends add, change, remove and leaves cueCount where it started.
		String prevName = this.cueNames[index];
		
		// This branch runs when the slot was empty before.
		if (!this.isSet(prevName)) {
			
			if (this.isSet(newValue)) { // if prev is null, new is valid (ADDED)
				this.cueNames[index] = newValue;
				this.cueCount = this.cueCount + 1;
				this.cueAddedCallback(newValue, index, cueMarker);
			}
		}
		
		else {
			
			if (this.isSet(newValue)) { // if prev is valid, new is valid (RENAME)
				this.cueNames[index] = newValue;
				this.cueChangedCallback(newValue, prevName, index);
			}
			
			else { // if prev is valid, new is null (REMOVED)
				this.cueNames[index] = null;
				this.cueCount = this.cueCount - 1;
				this.cueRemovedCallback(newValue, prevName, index, cueMarker);
			}
		}
	}
			
	public void cueAddedCallback(String name, int index, CueMarker cue) {
				
		String address = this.formatPath("add");		
		// Position is read from the marker at send time and sent in beats, after the slot index
		// and name.
		Object[] args = new Object[] {index, name, cue.position().get()}; 
		this.sendOSC(address, args);
	}
	
	public void cueRemovedCallback(String name, String prevName, int index, CueMarker cue) {			
		
		String address = this.formatPath("remove");
		// The new value is empty here, so the remove message uses prevName to identify the cue.
		Object[] args = new Object[] {index, prevName}; 		
		this.sendOSC(address, args);
	}

	public void cueChangedCallback(String name, String prevName, int index) {			
		
		String address = this.formatPath("change");
		Object[] args = new Object[] {index, name, prevName}; 
		this.sendOSC(address, args);
		
	}
	
	public void cuePosCallback(Double newValue, int index, CueMarker cueMarker) {			
		
		// The name is read from the bank rather than from cueNames, and position changes on
		// unnamed slots send nothing.
		String name = this.getCueName(index);
		if (isSet(name)) {
			String address = this.formatPath("position");
			Object[] args = new Object[] {index, name, newValue}; 
			this.sendOSC(address, args);
		}
	}
	
	public void launchCue(int cueIndex) {
		this.getCue(cueIndex).launch(true);
	}
	
	public void sendOSC(String address, Object[] args) {
		
		// Messages are discarded, not queued, while listen is false.
		if (!this.listen) {
			
			return;
		}
		
		try {	
			this.oscClient.sendOSCMessage(address, args);
		} 
		
		catch (IOException e) {
			// Send failures are printed and swallowed, so one failed message does not abort the
			// observer callback.
			e.printStackTrace();		
		}		
	}
	
	public String formatPath(String tag) {
	
		// Returns a formatted address, including tag parameter "tag"
		
		ArrayList<String> addressTags = new ArrayList<String>(this.cuePrefix);		
		// Copying the prefix first keeps cuePrefix itself unchanged across calls.
		addressTags.add(tag);		
		return StringUtils.formatAddress(addressTags);
	}
	
	/**
	 * Returns true when the name is present, meaning non-null and non-empty.
	 */
	boolean isSet(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public void print(String message) {
		this.host.println(message);
	}
}
