/*
 * Collects project-level objects from the DAW model's Project at construction: the root track
 * group, cue volume, cue mix and modified flag. It exposes the host, the OSC client and the root
 * track group through getters.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.Parameter;
import com.bitwig.extension.controller.api.Project;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.nodes.PageNode;

public class ProjectHandler {

	private DawModel dawModel;
	private OscClient oscClient;
	private Project project;
	private boolean listen;
	private Track rootTrackGroup;
	private Parameter cueVolume;
	private Parameter cueMix;
	private BooleanValue isModified;
	private PageNode projectRemotePageNode;
	private ControllerHost host;
	
	public ProjectHandler(DawModel dawModel, OscClient oscClient) {
		this.dawModel = dawModel;
		this.oscClient = oscClient;
		this.host = dawModel.getHost();
		this.project = dawModel.getProject();
		this.listen = true;
		// These lookups run once here; the getters return the stored references rather than
		// querying the project again.
		this.rootTrackGroup = this.project.getRootTrackGroup();
		this.cueVolume = this.project.cueVolume();
		this.cueMix = this.project.cueMix();
		this.isModified = this.project.isModified();
		
	}
	
	public ControllerHost getHost() {
		return this.host;
	}
	
	public OscClient getClient() {
		return this.oscClient;
	}
	
	public PageNode getProjectRemotePage() {
		return this.projectRemotePageNode;
	}
	
	public Track getRootTrackGroup() {
		return rootTrackGroup;
	}
}
