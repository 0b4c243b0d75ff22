/*
 * Publishes the Bitwig project name over OSC and answers requests for it. A value observer on the
 * application's project name sends each new name to the address built from the tags info, project
 * and name. That observer also has the cursor handler set its pin 100 ms later. execute parses
 * incoming commands: the first tag names a parameter and the last tag selects get or set. A get
 * for projectName resends the current name through the same path. All sending goes through
 * sendOSC, which drops messages while listen is false; listen starts out true.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.Application;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.StringValue;
import com.ixdera.bitwig.daw.DawHandlers;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ApplicationHandler
{
    public ControllerHost host;
    public Application application;
    public StringValue projectName;
    public DawModel dawModel;
    public boolean listen;

    public OscClient oscClient;

    /**
     * Leading address tags; formatPath copies this list, so it is never extended by building an
     * address.
     */
    public ArrayList<String> projectPrefix;
    private DawHandlers handlers;
    /**
     * Names that execute accepts for get and set; the incoming name is projectName, while outgoing
     * messages use the tag name.
     */
    private ArrayList<String> supportedPars;

    //==========================================================
    // Initialization
    //==========================================================
    public ApplicationHandler(DawModel model, OscClient oscClient, DawHandlers handlers)
    {
        projectPrefix = new ArrayList<String>(Arrays.asList("info", "project"));
        supportedPars = new ArrayList<String>(Arrays.asList("projectName"));

        dawModel = model;
        host = model.getHost();
        this.handlers = handlers;
        this.oscClient = oscClient;
        application = model.getApplication();
        listen = true;

        projectName = application.projectName();

        // Fires on every change of the project name, so a project switch triggers both the name
        // message and the delayed pin.
        projectName.addValueObserver( newValue ->
                parCallback(newValue, "name")
        );

    }

    public void parCallback(String newValue, String parName)
    {
        if (parName.equals("name"))
        {
            // Runs after 100 ms through the host scheduler rather than inside the observer call.
            host.scheduleTask( () -> handlers.getCursorHandler().setCursorPin(true), 100);
        }
        String address = formatPath(parName);
        Object[] args = new Object[]{newValue};
        sendOSC(address, args);
    }

    /**
     * Resends the current name without the pin step that parCallback adds; still dropped while
     * listen is false.
     */
    public void flush()
    {
        String address = formatPath("name");
        Object[] args = new Object[]{projectName.get()};
        sendOSC(address, args);
    }

    public void setListen(boolean listen)
    {
        boolean prevValue = this.listen;
        this.listen = listen;

        // listenCallback fires only on an actual change, so setting the same value twice calls it
        // at most once.
        if (this.listen != prevValue)
        {
            listenCallback(this.listen);
        }
    }
    //==========================================================

    //==========================================================
    // OSC Commands
    //==========================================================
    public void execute( LinkedList<String> oscTags, Object[] args)
    {
        // removeFirst mutates the caller's list. For tags [projectName, get], command is
        // projectName and getLast gives get. With a single tag the list is empty afterwards, and
        // getLast throws NoSuchElementException.
        String command = oscTags.removeFirst();

        if (supportedPars.contains(command))
        {
            // dispatch get/set command
            switch (oscTags.getLast())
            {
                case "get":
                    getProperty(command);
                    break;
                case "set":
                    setProperty(command, args);
                    break;
            }
        }

        else
        {
             switch (command)
             {
                 default:
                     break;
             }
        }
    }

    public void getProperty(String name)
    {
        switch (name)
        {
            case "projectName":
                parCallback(projectName.get(), "name");
                break;
            default:
                break;
        }
    }

    public void setProperty(String name, Object[] args)
    {
        switch (name)
        {
            default:
                break;
        }
    }

    //==========================================================

    //==========================================================
    // Callbacks
    //==========================================================
    public void listenCallback(boolean listen)
    {

    }
    //==========================================================

    //==========================================================
    // OSC
    //==========================================================
    public void sendOSC(String address, Object[] args)
    {
        // Messages are dropped silently while not listening; an IOException is printed and
        // swallowed.
        if(!listen) return;
        try {oscClient.sendOSCMessage(address, args);} catch (IOException e) {e.printStackTrace();}
    }
    /**
     * For example, the tag name yields the tags [info, project, name], which are passed to
     * formatAddress.
     */
    public String formatPath(String tag)
    {
        ArrayList<String> addressTags = new ArrayList<String>(projectPrefix);
        addressTags.add(tag);
        return StringUtils.formatAddress(addressTags);
    }
    //==========================================================
}
