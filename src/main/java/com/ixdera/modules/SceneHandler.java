/*
 * Mirrors the names of a 256-slot Bitwig scene bank and reports scene additions, renames and
 * removals as OSC messages under the tags info, scenes. The constructor subscribes a name observer
 * to each slot. Every name change runs through sceneNameCallback, which keeps the sceneNames array
 * and sceneCount in step and picks the add, change or remove message. Those messages, and the ones
 * flush re-sends, go out only while listen is true, which setListen controls. execute handles
 * incoming "launch" and "stop" commands by acting on the bank.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.Scene;
import com.bitwig.extension.controller.api.SceneBank;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class SceneHandler {
    /**
     * Number of slots created in the scene bank; sceneNames is indexed by the same slot numbers.
     */
    static final int SCENE_BANK_SIZE = 256;
    public SceneBank sceneBank;
    public DawModel dawModel;
    public ControllerHost host;
    public OscClient oscClient;
    public String[] sceneNames;
    /**
     * Number of slots whose cached name is non-empty, kept by sceneNameCallback.
     */
    public int sceneCount;
    /**
     * Starts at 0 and becomes -1 when the task scheduled at the end of the constructor runs.
     */
    public int initGate = 0;
    public ArrayList<String> scenePrefix = new ArrayList<>(Arrays.asList("info", "scenes"));
    public boolean listen;

    public SceneHandler(DawModel dawModel, OscClient oscClient) {
        this.dawModel = dawModel;
        host = dawModel.getHost();
        sceneBank = host.createSceneBank(SCENE_BANK_SIZE);
        this.oscClient = oscClient;
        sceneNames = new String[SCENE_BANK_SIZE];
        sceneCount = 0;
        listen = false;
        for (int i = 0; i < SCENE_BANK_SIZE; i++) {
            sceneNames[i] = null;
            Scene scene = getScene(i);
            observeScene(scene, i);
        }
        // The scheduleTask delay is in milliseconds, so the gate flips to -1 shortly after
        // construction, once the host runs the queued task.
        host.scheduleTask( () -> setGate(-1), 2);
    }

    public void setGate(int val) {
        this.initGate = val;
    }

    public void observeScene(Scene scene, int index) {
        BooleanValue exists = scene.exists();
        SettableStringValue name = scene.name();
        IntegerValue clipCount = scene.clipCount();
        IntegerValue sceneIndex = scene.sceneIndex();
        // Marking these values interested lets the host deliver them, so they can be read with
        // get() later, as getClipCount does.
        exists.markInterested();
        name.markInterested();
        clipCount.markInterested();
        sceneIndex.markInterested();
        // The slot index and scene are captured per slot, so each observer updates only its own
        // entry.
        name.addValueObserver(newValue -> sceneNameCallback(newValue, index, scene));

    }

    /**
     * isSet is true for a non-empty name. Empty to named counts as an added scene and named to
     * named as a rename. Named to empty counts as a removal. This keeps sceneCount equal to the
     * number of named slots.
     */
    public void sceneNameCallback(String newValue, int index, Scene scene) {
        String prevName = sceneNames[index];
        if (!isSet(prevName)) {
            if (isSet(newValue)) {
                sceneNames[index] = newValue;
                // Example: slot 4 goes from null to "Verse", sceneCount goes from 0 to 1, and an
                // add message with [4, "Verse"] is sent.
                sceneCount++;
                sceneAddedCallback(newValue, index);
            }
        } else if (isSet(newValue)) {
            sceneNames[index] = newValue;
            sceneChangedCallback(newValue, prevName, index);
        } else {
            sceneNames[index] = null;
            sceneCount--;
            // The remove message carries prevName, since newValue is empty at this point.
            sceneRemovedCallback(newValue, prevName, index);
        }
    }

    public void sceneAddedCallback(String name, int index) {
        String address = formatPath("add");
        Object[] args = {index, name};
        this.sendOSC(address, args);
    }

    public void sceneRemovedCallback(String name, String prevName, int index) {
        String address = formatPath("remove");
        Object[] args = {index, prevName};
        this.sendOSC(address, args);
    }

    public void sceneChangedCallback(String name, String prevName, int index) {
        String address = formatPath("change");
        Object[] args = {index, name, prevName};
        this.sendOSC(address, args);
    }

    public void execute(LinkedList<String> oscTags, Object[] args) {
        String key;
        key = oscTags.removeFirst();
        switch (key) {
            case "launch": {
                // The first argument must be an Integer or the cast throws; an empty args array
                // throws ArrayIndexOutOfBoundsException.
                this.launchScene((int) args[0]);
            }
            break;
            case "stop": {
                this.stopScenes();
            }
            break;
        }
    }

    public Scene getScene(int index) {
        return sceneBank.getScene(index);
    }

    public String getSceneName(int index) {
        // Reads the host's current value rather than the cached sceneNames entry.
        return getScene(index).name().get();
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public void launchScene(int index) {
        getScene(index).launch();
    }

    public int getClipCount(int index) {
        return getScene(index).clipCount().get();
    }

    public void stopScenes() {
        sceneBank.stop();
    }

    /**
     * Collects the named slots in bank order, so the array length equals sceneCount.
     */
    public String[] getSceneNames() {
        int sceneCount = getSceneCount();
        String[] sceneNames = new String[sceneCount];
        for (int i = 0, n = 0; n < sceneCount; i++) {
            if (isSet(this.sceneNames[i])) {
                sceneNames[n++] = this.sceneNames[i];
            }
        }
        return sceneNames;
    }

    public void setListen(boolean listen) {
        boolean prevValue = this.listen;
        this.listen = listen;
        // listenCallback runs only on an actual change, not on repeated calls with the same value.
        if (prevValue != listen) {
            this.listenCallback(this.listen);
        }
    }

    public void listenCallback(boolean listen) {

    }

    /**
     * Re-sends an "add" for each named slot, wherever it stands in the bank. Nothing goes out
     * unless listen is true.
     */
    public void flush() {
        String sceneName;

            for (int i = 0; i < SCENE_BANK_SIZE; i++) {
                // Names come from the live scene values, not from the sceneNames cache.
                sceneName = getSceneName(i);
                if (isSet(sceneName)) {
                    this.sceneAddedCallback(sceneName, i);
                }
            }

    }

    public void sendOSC(String address, Object[] args) {
        // Every outgoing scene message passes through here, so while listen is false all
        // observer-driven and flush messages are dropped.
        if (!listen) {
            return;
        }
        try {
             this.oscClient.sendOSCMessage(address, args);
        } catch (IOException e) {
            // Send failures are printed and swallowed; the cached names and count have already
            // been updated.
            e.printStackTrace();
        }
    }

    public String formatPath (String tag) {
        // Copies the prefix so appending the tag leaves scenePrefix unchanged.
        ArrayList<String> addressTags = new ArrayList<>(scenePrefix);
        addressTags.add(tag);
        return StringUtils.formatAddress(addressTags);
    }

    boolean isSet(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
