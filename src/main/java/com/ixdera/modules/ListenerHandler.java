/*
 * Receives listener commands and turns them into listen-state changes on the handlers taken from
 * DawHandlers. "connect" sends a full state dump between globalFlush start and complete messages,
 * switching each handler's listening on before its flush; "disconnect" switches listening off.
 * "activate" and "deactivate" either toggle the transport for the "Song" type or set a per-cursor
 * mode. "ProjectControlPage" goes to the project remotes handler and every other type to the
 * cursor handler.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.bitwig.daw.DawHandlers;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.controller.OscConfig;
import com.ixdera.nodes.TrackNode;

import java.io.IOException;
import java.util.HashMap;

public class ListenerHandler {

	public HashMap<Integer, String> listenerTypeMap;
	private ControllerHost host;
	private DawModel dawModel;
	public int[] listenerIds;
	public HashMap<Integer, Integer> listenerIndexMap;

	private DawHandlers handlers;		
	private CursorHandler cursorHandler;
	private CueHandler cueHandler;
	private SceneHandler sceneHandler;
	private TrackHandler trackHandler;
	private TransportHandler transportHandler;
	private ApplicationHandler applicationHandler;
	private DefinitionHandler definitionHandler;
	private ProjectHandler projectHandler;
	private ProjectRemotesHandler projectRemotesHandler;
	
	private OscClient oscClient;
	
	private OscConfig oscConfig;
	
	public ListenerHandler(DawHandlers handlers, DawModel dawModel, OscClient oscClient, OscConfig oscConfig) {

		this.dawModel = dawModel;
		this.handlers = handlers;
		this.host = dawModel.getHost();
		this.oscClient = oscClient;
		this.oscConfig = oscConfig;
		
		this.definitionHandler = handlers.getDefinitionHandler();
		this.applicationHandler = handlers.getApplicationHandler();
		this.projectHandler = handlers.getProjectHandler();
		this.projectRemotesHandler = handlers.getProjectRemotesHandler();
		this.transportHandler = handlers.getTransportHandler();									 
		this.cueHandler = handlers.getCueHandler();
		this.sceneHandler = handlers.getSceneHandler();
		this.trackHandler = handlers.getTrackHandler();	
		this.cursorHandler = handlers.getCursorHandler();
		
		this.listenerTypeMap = new HashMap<Integer, String>();

		this.listenerIds = new int[oscConfig.NODE_COUNT];
		this.listenerIndexMap = new HashMap<Integer, Integer>(); // a map of listener indices to their corresponding listenerIds

	}
	
	public TrackNode getTrackNode(int index) {

		return this.getCursorHandler().getTrackNode(index);
	}
	
	public CursorHandler getCursorHandler() {
		return cursorHandler;
	}
		
	public ProjectRemotesHandler getProjectRemotesHandler() {
		return projectRemotesHandler;
	}

	public void respondListenRequest() {
		
	}
	
	public void handleListenType(int index, String value) {
		
	}
	
	public void execute(String oscTag, Object[] arguments) { // this is the local entry point for all listener commands. Parses oscTag and determines what callback to execute.
		
		switch (oscTag) {
			
			case "connect":
				this.connect();
				break;
			case "disconnect":
				this.disconnect();
				break;

			case "deactivate": {
				// There are two argument shapes: a String first means a type with no cursor, where
				// only "Song" has an effect; otherwise arguments[0] is an Integer cursor index and
				// arguments[1] is the type.
				if (arguments[0] instanceof String) { // then it's a non-cursor call.
					String compType = (String) arguments[0];
					if (compType.equals("Song")) {
						this.transportHandler.setListen(false);
						break;
					}
					break;
				}
				String compType = (String) arguments[1];
				int cursorIndex = (int) arguments[0];
				
				this.deactivateListener(cursorIndex, compType);
				break;
			}
				
			case "activate": {
				// "Song" is checked before arguments[0] is read, so it needs no cursor index.
				String listenerType = arguments[1].toString();
				if (listenerType.equals("Song")) {
					this.transportHandler.setListen(true);
					break;
				}
				int cursorIndex = (int) arguments[0];
				this.activateListener(cursorIndex, listenerType);
				break;
			}
		}
	}
	
	public void connect() {
		
		this.sendOSC("/info/extension/globalFlush", "start");
		// The client receives the cursor counts before any handler data.
		this.sendOSC("/info/settings/cursorCounts", this.oscConfig.CURSOR_COUNTS);
		this.definitionHandler.flush();
		// CueHandler and CursorHandler drop messages while not listening, so setListen(true) must
		// come before each flush or that flush sends nothing.
		this.applicationHandler.setListen(true);
		this.applicationHandler.flush();
		this.cueHandler.setListen(true);
		this.cueHandler.flush();
		this.sceneHandler.setListen(true);
		this.sceneHandler.flush();
		this.trackHandler.setListen(true);
		this.trackHandler.flush();
		this.cursorHandler.setListen(true);
		this.cursorHandler.flush();
		this.projectRemotesHandler.setListen(true);
		this.projectRemotesHandler.flush();
		// Sent only after every flush call above has returned.
		this.sendOSC("/info/extension/globalFlush", "complete");
		
	}
	
	public void disconnect() {
		
		// Only an "activate" for "Song" switches the transport on, since connect does not, but
		// disconnect switches it off together with the rest.
		this.transportHandler.setListen(false);
		this.cueHandler.setListen(false);
		this.sceneHandler.setListen(false);
		this.trackHandler.setListen(false);
		this.cursorHandler.setListen(false);
		this.projectRemotesHandler.setListen(false);
		
	}
	
	public void activateListener(int index, String compType) { 

		
		if (compType.equals("ProjectControlPage")) {
			this.getProjectRemotesHandler().setListenMode(index, compType);
		}
		else {
			this.getCursorHandler().setListenMode(index, compType);
		}


	}
	
	public void deactivateListener(int index, String compType) {
		
		if (compType.equals("ProjectControlPage")) {
			// Deactivation always sets the mode to "Off", whatever type was active before.
			this.getProjectRemotesHandler().setListenMode(index, "Off");
		}
		else {
			this.getCursorHandler().setListenMode(index, "Off");
		}
	}
	
	public void sendOSC(String address, Object arg) {
		
		// Wraps a single value in a one-element array for the array overload.
		Object[] args = new Object[] {arg};		
		this.sendOSC(address, args);
		
	}
	
	public void sendOSC(String address, Object[] args) {
		
		try {	
			this.oscClient.sendOSCMessage(address, args);
		} 
		
		catch (IOException e) {
			// Send failures are printed, not rethrown, so connect carries on with its remaining
			// steps.
			e.printStackTrace();		
		}		
	}
	
}
