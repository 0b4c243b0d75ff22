/*
 * Tracks the names of up to 32 devices that are siblings of a DeviceNode's cursor device and
 * reports additions, renames and removals as OSC messages under the device path plus
 * "siblingDevices". The constructor takes host, client and cursor device from the DeviceNode,
 * creates the bank, then registers a name observer for each slot. Each name change reaches
 * nameCallback, which compares it with the stored name, updates deviceCount and calls the matching
 * callback. Those callbacks send only while listen is true, and turning listen on replays the
 * current list through flush.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorDevice;
import com.bitwig.extension.controller.api.Device;
import com.bitwig.extension.controller.api.DeviceBank;
import com.bitwig.extension.controller.api.StringValue;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class DeviceBankNode  {
    /**
     * Array and bank sizes are fixed from this value when each instance is built.
     */
    public static int SIBLING_BANK_SIZE = 32;
    public DeviceNode deviceNode;
    public int id;
    public  String[] deviceNames = new String[SIBLING_BANK_SIZE];
    public  int deviceCount;
    public ControllerHost host;
    public DeviceBank siblingDeviceBank;
    public OscClient oscClient;
    public BooleanValue hasLayers;
    public boolean listen;
    public DeviceBankNode(DeviceNode deviceNode){
        this.deviceNode = deviceNode;
        this.id = deviceNode.id;
        this.host = this.deviceNode.host;
        this.oscClient = deviceNode.oscClient;
        this.siblingDeviceBank = getCursorDevice().createSiblingsDeviceBank(SIBLING_BANK_SIZE);
        this.listen = false;
        observeDevices();
        // The host's scheduler sets initGate to -1 two milliseconds after construction.
        host.scheduleTask(() -> setGate(-1), 2);
    }
    public boolean shouldBroadcast(){
        return this.listen;
    }

    /**
     * Only a real change triggers listenCallback, and turning listening on replays the device
     * list.
     */
    public void setListen(boolean listen) {
        boolean prevValue = this.listen;
        this.listen = listen;
        if (prevValue != listen) {
            listenCallback(this.listen);
        }
    }

    public void listenCallback(boolean listen) {
        if (listen) {
            flush();
        }
    }

    public void print(String message) {
        this.host.println(message);
    }
    public int initGate = 0;
    public void observeDevices(){
        for (int i = 0; i < DeviceBankNode.SIBLING_BANK_SIZE; i++) {
            deviceNames[i] = null;
            Device d = getDevice(i);
            d.subscribe();
            StringValue name = d.name();
            name.markInterested();
            // The lambda needs an effectively final copy of i, so each observer reports its own
            // slot index.
            int j = i;
            name.addValueObserver(newVal -> deviceCallback( newVal , "name", j));
        }
    }

    /**
     * Sends one "add" per index from 0 to deviceCount minus 1, which assumes occupied slots start
     * at 0 and are contiguous. Names are read from the bank, not from deviceNames.
     */
    public void flush() {

        for (int i = 0; i < deviceCount; i++) {
               String deviceName = getDeviceName(i);
               String address = formatPath("add");
               Object[] args = {i, deviceName};
               sendOSC(address, args);
        }
    }

    public void setGate(int val) {
        this.initGate = val;
    }

    public DeviceNode getDeviceNode(){
        return this.deviceNode;
    }

    public int getCount(){
        return deviceCount;
    }

    public CursorDevice getCursorDevice() {
        return getDeviceNode().getDevice();
    }

    public DeviceBank getDeviceBank() {
        return this.siblingDeviceBank;
    }

    public Device getDevice(int index){
        return getDeviceBank().getItemAt(index);
    }
    public String getDeviceName(int index){
        return getDevice(index).name().get();
    }

    /**
     * The array length comes from deviceCount, not from the bank size.
     */
    public String[] getDeviceNames(){
        int itemCount = getCount();
        String[] deviceNames = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            deviceNames[i] = getDeviceName(i);
        }
        return deviceNames;
    }

    public void deviceCallback(String newVal, String command, int index) {
        switch (command) {
            case "name":
                nameCallback( newVal, index);
                break;
        }
    }

    /**
     * An unset slot that gets a name is an add and raises the count, a named slot that gets a new
     * name is a change, and a named slot that goes empty is a removal and lowers the count. For
     * example, slot 2 "EQ" becoming "" clears deviceNames[2], drops the count from 3 to 2 and
     * sends a remove with "EQ".
     */
    public void nameCallback(String newValue, int index) {
        String prevName = deviceNames[index];

        if (!isSet(prevName)) {
            if (isSet(newValue)) {
                deviceNames[index] = newValue;
                deviceCount += 1;
                deviceAddedCallback(newValue, index);
            }
        } else {
            if (isSet(newValue)) {
                deviceNames[index] = newValue;
                deviceChangedCallback(newValue, prevName, index);
            } else {
                deviceNames[index] = null;
                deviceCount -= 1;
                deviceRemovedCallback(newValue, prevName, index);
            }
        }
    }

    public void deviceAddedCallback(String name, int index) {
        if(!shouldBroadcast()){
            return;
        }

        String address = formatPath("add");
        Object[] args = {index, name};
        sendOSC(address, args);
    }

    public void deviceChangedCallback(String name, String prevName, int index) {
        if(!shouldBroadcast()){
            return;
        }

        String address = formatPath("change");
        // Argument order is index, new name, previous name.
        Object[] args = {index, name, prevName};
        sendOSC(address, args);
    }
    public void deviceRemovedCallback(String name, String prevName, int index) {
        if(!shouldBroadcast()){
            return;
        }

        String address = formatPath("remove");
        // Removal reports the previous name, since the new one is empty.
        Object[] args = {index, prevName};
        sendOSC(address, args);
    }

    /**
     * Uses the device's non-live path.
     */
    public  ArrayList<String> getPath() {
        ArrayList<String> addressTags = getDeviceNode().getPath(false);
        addressTags.add("siblingDevices");
        return addressTags;
    }

    public String formatPath(String parName) {
        ArrayList<String> simpleTags = getPath();
        simpleTags.add(parName);
        return StringUtils.formatAddress(simpleTags);
    }

    /**
     * Sends with no scope filter, and I/O failures are only printed.
     */
    public void sendOSC(String address, Object[] args) {
        try {
            oscClient.sendOSCMessage(address, args);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and empty both count as no device in the slot.
     */
    boolean isSet(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

}
