/*
 * Mirrors one slot of a PageNode's cursor remote-controls page and reports the slot's changes as
 * OSC messages. The two-argument constructor takes host, client and page from the PageNode and
 * binds the slot's Bitwig values. It then registers observers that route each change through
 * controlParCallback, which sends only while both this node and its page are listening. Outgoing
 * messages pass sendOSC's scope filter and are addressed by the page's project path or the track's
 * path, plus "par<index>" and the property name. Incoming OSC tags reach execute, which acts only
 * on setting "val".
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorRemoteControlsPage;
import com.bitwig.extension.controller.api.Parameter;
import com.bitwig.extension.controller.api.RangedValue;
import com.bitwig.extension.controller.api.RemoteControl;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ControlParameterNode {
    private ControllerHost host;
    private OscClient oscClient;
    public CursorRemoteControlsPage page;
    public RemoteControl parameter;
    public SettableStringValue name;
    public boolean listen;
    public int index;
    public BooleanValue  exists;
    public SettableBooleanValue isMapped;
    public boolean filterMode;
    /**
     * defaultScope leaves out modVal and fullScope includes it; broadcastScope is made to refer to
     * one of these two list objects rather than to a copy.
     */
    public ArrayList<String> defaultScope = new ArrayList<>(Arrays.asList("exists", "name", "val", "flush" ));
    public ArrayList<String> fullScope = new ArrayList<>(Arrays.asList("exists", "name", "val", "modVal", "flush" ));
    public ArrayList<String> broadcastScope;
    public SettableRangedValue val;
    public RangedValue modVal;
    /**
     * Properties listed here use the live address path, and flushOSC follows them with an extra
     * "flush" message.
     */
    public ArrayList<String> livePars = new ArrayList<>(Arrays.asList("val", "modVal", "flush" ));
    /**
     * Property names that execute will act on; other commands are ignored.
     */
    public ArrayList<String>  supportedPars = new ArrayList<>(Arrays.asList("val"));
    public int id;
    public PageNode pageNode;

    /**
     * Sets only the defaults and no Bitwig bindings, so setParAttributes cannot run until pageNode
     * is assigned; broadcastScope starts as fullScope, so modVal is sent until
     * setFullScope(false).
     */
    public ControlParameterNode(int index) {
        this.listen = false;
        this.index = index;
        this.filterMode = true;
        this.broadcastScope = fullScope;
    }

    public ControlParameterNode(PageNode pageNode, int index) {
        this(index);
        this.pageNode = pageNode;
        setParAttributes();
    }


    /**
     * Needs pageNode already set, and index picks the slot on that page; addObservers comes last
     * because it uses every value bound here.
     */
    public void setParAttributes() {
        this.id = pageNode.getId();
        this.host = pageNode.getHost();
        this.oscClient = pageNode.getClient();
        this.page = pageNode.getPage();
        this.parameter = page.getParameter(index);
        this.name = parameter.name();
        this.isMapped = parameter.isBeingMapped();
        this.exists = parameter.exists();
        this.val = parameter.value();
        this.modVal = parameter.modulatedValue();
        addObservers();
    }

    public void addObservers(){
        // Values must be marked interested for get() to return current data, which flush depends
        // on.
        parameter.markInterested();
        isMapped.markInterested();
        exists.markInterested();
        exists.addValueObserver(newValue -> controlParCallback(newValue, parameter, index, "exists"));
        name.addValueObserver(newValue -> controlParCallback(newValue, parameter, index, "name"));
        val.addValueObserver(newValue -> controlParCallback(newValue, parameter, index, "val"));
        modVal.addValueObserver(newValue -> controlParCallback(newValue, parameter, index, "modVal"));

    }

    /**
     * Sends all four current values without checking shouldBroadcast; val and modVal are live, so
     * each is followed by a "flush" message when it is in scope.
     */
    public void flush(){
        flushOSC("exists",this.exists.get());
        flushOSC("name", this.name.get());
        flushOSC("val", this.val.get());
        flushOSC("modVal", this.modVal.get());
    }

    /**
     * listenCallback runs only on a real change, so setting the same value twice does nothing.
     */
    public void setListen(boolean listen) {
        boolean prevValue = this.listen;
        this.listen = listen;
        if (prevValue != listen) {
            listenCallback(this.listen);
        }
    }
    public void listenCallback(boolean listen) {

    }

    public boolean getListen(){
        return this.listen;
    }

    /**
     * Listening is switched on only when the mode matches the page type, for example
     * "DeviceControlPage" on a "device" page, and flush then pushes the current state even if
     * listen was already on. An unknown mode or page type leaves listen unchanged.
     */
    public void setListenMode(String mode){
        switch (mode) {
            case "Off":
                setListen(false);
                break;
            case "DeviceControlPage":
                switch (getPageNode().getPageType()) {
                    case "track":
                        setListen(false);
                        break;
                    case "device":
                        setListen(true);
                        flush();
                        break;
                    case "project":
                        setListen(false);
                        break;
                }
                break;
            case "TrackControlPage":
                switch (getPageNode().getPageType()) {
                    case "track":
                        setListen(true);
                        flush();
                        break;
                    case "device":
                        setListen(false);
                        break;
                    case "project":
                        setListen(false);
                        break;
                }
                break;
            case "ProjectControlPage":
                switch (getPageNode().getPageType()) {
                    case "track":
                        setListen(false);
                        break;
                    case "device":
                        setListen(false);
                        break;
                    case "project":
                        setListen(true);
                        flush();
                        break;
                }
                break;
            case "Track":
                setListen(false);
                break;
            case "LauncherClip":
                setListen(false);
                break;
            case "ClipSlot":
                setListen(false);
                break;
        }
    }

    public void setFullScope(boolean full){
        if (full){
            this.broadcastScope = this.fullScope;
            // Switching to full scope sends the current modVal at once, since the new scope lets
            // it through; switching back sends nothing.
            sendOSC("modVal", modVal.get());
        } else {
            this.broadcastScope = this.defaultScope;
        }
    }

    /**
     * Removes the first tag from the caller's list, so afterwards the last tag is the action. For
     * ["val", "set"], command is "val", the list becomes ["set"], and setProperty runs.
     */
    public void execute(LinkedList<String> oscTags, Object[] args) {
        String command = oscTags.removeFirst();
        if (this.supportedPars.contains(command)) {

            String type = oscTags.getLast();
            switch (type) {
                case "get":
                    // not yet implemented
                    break;
                case "set":
                    setProperty(command, args);
                    break;
            }
        }

    }

    public void setProperty(String name, Object[] args) {
        switch (name) {
            case "val":
                setVal(Utils.toDouble(args[0]));
                break;
        }
    }

    public void setVal(double val) {
        this.parameter.value().set(val);
    }

    public double getVal(){
        return this.parameter.value().get();
    }

    public void setIndication(boolean indicate){
        this.parameter.setIndication(indicate);
    }

    public String getName(){
        return this.name.get();
    }

    public void setName(String newName) {
        this.name.set(newName);
    }

    public boolean exists(){
        return this.exists.get();
    }

    public boolean isMapped(){
        return this.isMapped.get();
    }

    public int getIndex(){
        return this.index;
    }

    public void restoreAutomationControl(){
        this.parameter.restoreAutomationControl();
    }

    public TrackNode getTrackNode(){
        return this.pageNode.getTrack();
    }

    public PageNode getPageNode(){
        return this.pageNode;
    }

    /**
     * Both the page and this node must be listening.
     */
    public boolean shouldBroadcast(){
        return getPageNode().getListen() && getListen();
    }

    /**
     * Observer changes are sent only while shouldBroadcast holds, and sendOSC's scope filter still
     * applies.
     */
    public void controlParCallback(Object newValue, Parameter p, int index, String parName) {
        if(!shouldBroadcast()){
            return;
        } else
            sendOSC(parName, newValue);
    }

    public boolean isLive(String parName){
        return this.livePars.contains(parName);
    }

    /**
     * Project pages take the page's project path and all others take the track's path; "par" plus
     * the index is added to the list that getter returns, so index 3 gives "par3".
     */
    public ArrayList<String> getPath(boolean live){
        ArrayList<String>  addressTags;
        if ( getPageNode().getPageType().equals("project")) {
            addressTags = getPageNode().getProjectPath(live);
        } else {
            addressTags = getTrackNode().getPath(live);
        }
        String sIndex = StringUtils.toString(getIndex());
        addressTags.add("par" + sIndex);
        return addressTags;
    }

    /**
     * The live flag comes from livePars: "val" uses the live path and "name" does not. The
     * property name becomes the final tag.
     */
    public String formatPath(String parName){
        boolean live = livePars.contains(parName);
        ArrayList<String> simpleTags = getPath(live);
        simpleTags.add(parName);
        return StringUtils.formatAddress(simpleTags);
    }

    public void sendOSC(String parName, Object[] args) {
        // filterMode is true by default, so properties outside broadcastScope are dropped, for
        // example modVal under defaultScope.
        if (this.filterMode && !this.broadcastScope.contains(parName)){
            return;
        }
        try {
            oscClient.sendOSCMessage(formatPath(parName), args);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendOSC(String parName, Object arg) {
        Object[] args = {arg};
        sendOSC(parName, args);
    }

    /**
     * After the value, a live property that is in scope gets a "flush" message carrying its own
     * address. "flush" is itself live and in both scopes, so it uses the live path.
     */
    public void flushOSC(String parName, Object[] args){
        sendOSC(parName, args);
        if (isLive(parName) && broadcastScope.contains(parName))
            sendOSC("flush", formatPath(parName) );
    }

    public void flushOSC(String parName, Object arg){
        Object[] args = {arg};
        flushOSC(parName, args);
    }

    public void print(String data){
        this.host.println(data);
    }
}
