/*
 * Mirrors the names of a flat 400-slot track bank and reports track additions, renames and
 * removals over OSC under the tags info, tracks. Each slot's name observer calls updateName, which
 * keeps trackNames and trackCount in step and chooses the add, change or remove message. All
 * messages pass through sendOSC and are dropped unless listen is true. Switching listen on through
 * setListen triggers flush, which re-sends an add for slots 0 to trackCount minus one.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorDevice;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.Track;
import com.bitwig.extension.controller.api.TrackBank;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.nodes.TrackNode;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TrackHandler {
    /**
     * Number of slots in the main track bank and the size of trackNames.
     */
    public static final int TRACK_PAGE_SIZE = 400;

    public ControllerHost host;
    public OscClient oscClient;

    public String[] trackNames;
    public HashMap<String, Integer> iTrackNames;

    public TrackBank mainTrackBank;
    public CursorTrack[] cursorTracks;
    public CursorDevice[] cursorDevices;
    public int numTracks;
    public IntegerValue channelCount;
    public TrackBank[] nodeBanks;
    public Integer[] nodeListenStates;
    public HashMap<Integer, Integer> nodeKey;
    public TrackNode[] trackNodes;
    public Integer[] nodeListenIndices;
    public int nodeCount;
    public int trackCount;

    public String sep = "/";
    public DawModel dawModel;
    public ArrayList<String> trackPrefix = new ArrayList<>(Arrays.asList("info", "tracks"));
    public boolean listen;

    public TrackHandler(DawModel model, OscClient oscClient) {
        this.dawModel = model;
        host = model.getHost();
        this.oscClient = oscClient;
        this.trackNames = new String[TRACK_PAGE_SIZE];
        // The arguments are 400 tracks, no sends and no scenes; the flat-list flag includes tracks
        // nested inside groups as slots of their own.
        this.mainTrackBank = host.createTrackBank(TRACK_PAGE_SIZE, 0, 0, true);
        this.channelCount = mainTrackBank.channelCount();
        this.trackCount = 0;
        this.listen = false;
        // Marked interested so its value can be read with get(); isGroup is marked the same way
        // below.
        channelCount.markInterested();
        for (int i = 0; i < TRACK_PAGE_SIZE; i++) {
            trackNames[i] = null;
            Track track = mainTrackBank.getItemAt(i);
            BooleanValue isGroup = track.isGroup();
            isGroup.markInterested();
            // Copies the loop counter into an effectively final local so the lambda can capture
            // it.
            int id = i;
            track.name().addValueObserver(newValue -> updateName(newValue, id));

        }
    }

    /**
     * isSet is true for a non-empty name. Empty to named is an add and increments trackCount,
     * and named to named is a change. Named to empty is a remove and decrements trackCount.
     */
    public void updateName(String newValue, int index) {
        String prevName = trackNames[index];
        if (!isSet(prevName)) {
            if (isSet(newValue)) {
                trackNames[index] = newValue;
                // Example: slot 0 goes from null to "Drums", trackCount rises to 1, and an add
                // message with [0, "Drums"] is sent.
                trackCount++;
                trackAddedCallback(newValue, index);
            }
        } else if (isSet(newValue)) {
            trackNames[index] = newValue;
            trackChangedCallback(newValue, prevName, index);
        } else {
            trackNames[index] = null;
            trackCount--;
            // The remove message carries prevName, because newValue is empty here.
            trackRemovedCallback(newValue, prevName, index);

        }

    }

    public void trackAddedCallback(String name, int index) {
        String address = formatPath("add");
        Object[] args = {index, name};
        this.sendOSC(address, args);
    }

    public void trackChangedCallback(String name, String prevName, int index) {
        String address = formatPath("change");
        Object[] args = {index, name, prevName};
        this.sendOSC(address, args);
    }

    public void trackRemovedCallback(String name, String prevName, int index) {
        String address = formatPath("remove");
        Object[] args = {index, prevName};
        this.sendOSC(address, args);
    }


    public Track getTrack(int index) {
        return mainTrackBank.getItemAt(index);
    }

    public String getTrackName(int index) {
        return getTrack(index).name().get();
    }


    public void setListen(boolean listen) {
        boolean prevValue = this.listen;
        this.listen = listen;
        // Only a real change runs listenCallback, so enabling twice flushes only once.
        if (prevValue != listen) {
            this.listenCallback(this.listen);
        }
    }

    public void listenCallback(boolean listen) {
        if (listen) {
            this.flush();
        }
    }

    public void flush() {
        String trackName;
        // Runs after listen is set to true, so these adds pass the check in sendOSC; each name is
        // read live from the bank rather than from trackNames.
        for (int i = 0; i < trackCount; i++) {
            trackName = getTrackName(i);
            this.trackAddedCallback(trackName, i);
        }
    }

    public String formatPath(String tag) {
        // Copies the prefix so trackPrefix stays unchanged.
        ArrayList<String> addressTags = new ArrayList<>(trackPrefix);
        addressTags.add(tag);
        return StringUtils.formatAddress(addressTags);
    }

    public void sendOSC(String address, Object[] args) {
        if (!listen) {
            return;
        }

        try {
            this.oscClient.sendOSCMessage(address, args);
        } catch (IOException e) {
            // Errors are printed and swallowed; trackNames and trackCount have already been
            // updated.
            e.printStackTrace();
        }
    }


    public void print(String message) {
        host.println(message);
        host.println("---------------------------------------------------------------------------");
    }


    boolean isSet(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
