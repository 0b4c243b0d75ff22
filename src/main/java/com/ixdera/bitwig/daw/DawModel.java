/*
 * Gathers the host-level Bitwig API objects the handlers work with: transport, arranger,
 * application and project, alongside the host, extension definition and OSC client. They are
 * created once in the constructor and exposed through getters, so every handler shares the same
 * instances.
 */
package com.ixdera.bitwig.daw;

import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.Application;
import com.bitwig.extension.controller.api.Arranger;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.Project;
import com.bitwig.extension.controller.api.Transport;
import com.bitwig.extension.controller.api.UserControlBank;
import com.ixdera.bitwig.osc.OscClient;

public class DawModel
{
	
	private ControllerHost host;
	private OscClient oscClient;
	private Transport transport;
	private Arranger arranger;
	private Application application;
	private UserControlBank userControls;
	private ControllerExtensionDefinition definition;
    private Project project;
   
	public DawModel(
        ControllerHost host,
        OscClient oscClient,
        ControllerExtensionDefinition definition)
	{
		this.definition = definition;
		this.host = host;
		this.oscClient = oscClient;
		
		// These host factory calls must run during the extension's init, which is where the
		// extension constructs this model.
		this.transport = host.createTransport();
		this.arranger = host.createArranger();
		this.application = host.createApplication();
        // The project is obtained with a getter rather than created, unlike the three objects
        // above.
        this.project = host.getProject();
	}
    
    public ControllerExtensionDefinition getDefinition(){
        return definition;
    }
    
    public ControllerHost getHost(){
		return host;
	}
    
	public Transport getTransport(){
		return transport;
	}
    
    public Arranger getArranger(){
	    return arranger;
    }
    
    public Application getApplication(){
		return application;
	}
    
    public Project getProject(){
		return project;
	}
}
