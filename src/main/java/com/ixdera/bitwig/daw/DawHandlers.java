/*
 * Builds and holds one instance of each OSC command handler, all sharing the same model and
 * client, plus the config where needed. The inbound parser fetches handlers from here through the
 * getters to dispatch by address prefix. The application and listener handlers get this object
 * itself so they can reach their siblings.
 */
package com.ixdera.bitwig.daw;

import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.controller.OscConfig;
import com.ixdera.modules.ApplicationHandler;
import com.ixdera.modules.CueHandler;
import com.ixdera.modules.CursorHandler;
import com.ixdera.modules.DefinitionHandler;
import com.ixdera.modules.ListenerHandler;
import com.ixdera.modules.ProjectHandler;
import com.ixdera.modules.ProjectRemotesHandler;
import com.ixdera.modules.SceneHandler;
import com.ixdera.modules.TrackHandler;
import com.ixdera.modules.TransportHandler;

public class DawHandlers {
	
	private DawModel dawModel;
	
	// handlers
	private TransportHandler transportHandler;
	private CueHandler cueHandler;
	private TrackHandler trackHandler;
	private SceneHandler sceneHandler;
	private ListenerHandler listenerHandler;
	private CursorHandler cursorHandler;
	private ApplicationHandler applicationHandler;
	private DefinitionHandler definitionHandler;
	private ProjectHandler projectHandler;
	private ProjectRemotesHandler projectRemotesHandler;
	
	/**
	 * Construction order matters only where a handler takes another handler or this object; the
	 * rest are independent of each other.
	 */
	public DawHandlers(DawModel model, OscClient oscClient, OscConfig oscConfig) {
		dawModel = model;
		
		// create extension definition address handler
		definitionHandler = new DefinitionHandler(model, oscClient);
		
		// create application
		applicationHandler = new ApplicationHandler(model, oscClient, this);
		
		// create project
		projectHandler = new ProjectHandler(model, oscClient);
		// Built from the project handler, so that handler must be created first.
		projectRemotesHandler = new ProjectRemotesHandler(projectHandler, oscConfig);
		
		// create transport
		transportHandler = new TransportHandler(model, oscClient);
		
		// create Cues
		cueHandler = new CueHandler(model, oscClient);
		
		// create scene bank
		sceneHandler = new SceneHandler(model, oscClient);
		
		// create track bank
		trackHandler = new TrackHandler(model, oscClient);
		
		// create cursor handlers
		cursorHandler = new CursorHandler(model, oscClient, oscConfig);
		
		// create listener handler
		listenerHandler = new ListenerHandler(this, model, oscClient, oscConfig);
	}
	
	public DefinitionHandler getDefinitionHandler() {
		return definitionHandler;
	}
	
	public ApplicationHandler getApplicationHandler() {
		return applicationHandler;
	}
	
	public ProjectHandler getProjectHandler() {
		return projectHandler;
	}
	
	public ProjectRemotesHandler getProjectRemotesHandler() {
		return projectRemotesHandler;
	}
	
	public TransportHandler getTransportHandler() {
		return transportHandler;
	}
	
	public CueHandler getCueHandler() {
		return cueHandler;
	}
	
	public CursorHandler getCursorHandler() {
		return cursorHandler;
	}
	
	public TrackHandler getTrackHandler() {
		return trackHandler;
	}
	
	public SceneHandler getSceneHandler() {
		return sceneHandler;
	}
	
	public ListenerHandler getListenerHandler() {
		return listenerHandler;
	}
}
