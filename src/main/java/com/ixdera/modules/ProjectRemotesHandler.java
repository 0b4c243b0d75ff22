/*
 * Holds one PageNode per project remote page and routes incoming OSC commands to them. The number
 * of pages comes from the OSC config's PROJECT_COUNT. execute takes a page index and the remaining
 * tag list, pops the first tag, and passes the rest either to the page itself ("page") or to one
 * parameter of that page ("parN"). flush asks each page to re-run its init callback, and turning
 * listening off sets every page's listen mode to "Off". Host, client and root track group all come
 * from the ProjectHandler given at construction.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.controller.OscConfig;
import com.ixdera.nodes.ControlParameterNode;
import com.ixdera.nodes.PageNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ProjectRemotesHandler {
    private ProjectHandler projectHandler;
    private ControllerHost host;
    private OscClient oscClient;
    private Track rootTrackGroup;
    private PageNode[] projectRemotesNodes;
    /**
     * Shared tag prefix for paths under this handler; getPathPrefix returns this same list, so a
     * caller that appends to it changes it for every later path.
     */
    public ArrayList<String> projectRemotesPrefix = new ArrayList<>(Arrays.asList("info", "projectRemotes"));
    private OscConfig oscConfig;
    private final int PROJECT_REMOTE_COUNT;

    public ProjectRemotesHandler(ProjectHandler projectHandler, OscConfig oscConfig) {
        this.projectHandler = projectHandler;
        host = projectHandler.getHost();
        oscClient = projectHandler.getClient();
        this.oscConfig = oscConfig;
        rootTrackGroup = projectHandler.getRootTrackGroup();

        PROJECT_REMOTE_COUNT = oscConfig.PROJECT_COUNT;
        // The array length fixes the valid page indices at 0 to PROJECT_REMOTE_COUNT minus one;
        // any other index throws ArrayIndexOutOfBoundsException in getProjectPageNode.
        projectRemotesNodes = new PageNode[PROJECT_REMOTE_COUNT];

        for (int i=0; i < PROJECT_REMOTE_COUNT; i++) {
            PageNode projectRemotesNode = new PageNode(this, i);
            projectRemotesNodes[i] = projectRemotesNode;
        }
    }

    public ArrayList<String> getPathPrefix() {
        return this.projectRemotesPrefix;
    }

    public ProjectHandler getProjectHandler() {
        return this.projectHandler;
    }

    public void execute(int index, LinkedList<String> oscTags, Object[] args) {
        String key;

        // Consumes the first tag, so the node receives only the tags after it; an empty list
        // throws NoSuchElementException.
        key = oscTags.removeFirst();
        switch (key) {
            case "page": {
                this.getProjectPageNode(index).execute(oscTags, args);
            }
            break;
        }

        // Only the last character is parsed, so "par3" selects parameter 3 and the index is a
        // single digit from 0 to 9.
        if (key.startsWith("par")) {
            String lastChar = key.substring(key.length() - 1);
            int parIndex = Integer.parseInt(lastChar);
            this.getPar(index, parIndex).execute(oscTags, args);
        }
    }

    public void flush() {
        for (int i=0;i<PROJECT_REMOTE_COUNT; i++) {
            this.getProjectPageNode(i).initCallback();
        }
    }

    public PageNode getProjectPageNode(int i) {
        return this.projectRemotesNodes[i];
    }

    public ControlParameterNode getPar(int pageIndex, int parIndex) {
        return this.getProjectPageNode(pageIndex).getPar(parIndex);
    }

    public void setListenMode(int index, String mode) {
        this.getProjectPageNode(index).setListenMode(mode);
    }

    public void setListen(boolean listen){
        // Only the false case acts, switching every page to "Off".
        if (!listen) {
            for (int i=0; i < PROJECT_REMOTE_COUNT; i++) {
                this.getProjectPageNode(i).setListenMode("Off");
            }
            return;
        }

    }

    public void print(String message) {
        this.host.println(message);
    }
}
