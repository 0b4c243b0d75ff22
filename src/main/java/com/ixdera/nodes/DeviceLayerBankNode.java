/*
 * Tracks the names of up to 32 layers of a DeviceNode's cursor device and reports additions,
 * renames and removals as OSC messages under the device path plus "deviceLayers". The constructor
 * takes host, client and hasLayers from the DeviceNode, creates the layer bank, then registers a
 * name observer for each layer channel. Each name change reaches nameCallback, which compares it
 * with channelNames, updates channelCount and calls the matching callback. Those callbacks send
 * only while listen is true. Turning listen on replays each layer as an "add" message, and
 * flushNames sends all names at once.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.Channel;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorDevice;
import com.bitwig.extension.controller.api.DeviceLayerBank;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class DeviceLayerBankNode {
        public static int LAYER_BANK_SIZE = 32;
        public DeviceNode deviceNode;
        public int id;
        public  String[] channelNames = new String[LAYER_BANK_SIZE];
        public DeviceLayerBank deviceLayerBank;
        public int channelCount;
        public ControllerHost host;
        public OscClient oscClient;
        public BooleanValue hasLayers;
        public boolean listen;
        public IntegerValue itemCount;
        public ArrayList<String> livePars = new ArrayList<>();
        public DeviceLayerBankNode(DeviceNode deviceNode){
            this.deviceNode = deviceNode;
            this.id = deviceNode.id;
            this.host = this.deviceNode.host;
            this.oscClient = deviceNode.oscClient;
            // Refers to the DeviceNode's own value object.
            this.hasLayers = getDeviceNode().hasLayers;
            this.listen = false;
            this.deviceLayerBank = getCursorDevice().createLayerBank(LAYER_BANK_SIZE);
            // itemCount comes from the bank, while the counts used by flush and getChannelNames
            // come from channelCount.
            this.itemCount = getDeviceLayerBank().itemCount();
            observeLayers();
            // The host's scheduler sets initGate to -1 two milliseconds after construction.
            host.scheduleTask(() -> setGate(-1), 2);
        }
        public boolean shouldBroadcast(){
            return this.listen;
        }

        /**
         * Only a real change triggers listenCallback, and switching on replays the layers.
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

        public void setGate(int val) {
            this.initGate = val;
        }


        public void observeLayers(){
            for (int i = 0; i < LAYER_BANK_SIZE; i++) {
                channelNames[i] = null;
                Channel ch = getChannel(i);
                ch.subscribe();
                SettableStringValue name = ch.name();
                name.markInterested();
                int j = i;
                // Each observer captures its own slot index through the effectively final copy j.
                name.addValueObserver(newVal -> channelCallback( newVal , "name", j));
            }
        }

        /**
         * Sends "add" for indices 0 to channelCount minus 1, so it assumes layers fill slots from
         * 0 without gaps; it does not check listen itself.
         */
        public void flush(){
            for (int i = 0; i < channelCount; i++) {
                String name = getChannelName(i);
                String address = formatPath("add");
                Object[] args = {i, name};
                sendOSC(address, args);
            }
        }



        public DeviceNode getDeviceNode(){
          return this.deviceNode;
        }

        public int getCount(){
            return channelCount;
        }

        public CursorDevice getCursorDevice() {
            return getDeviceNode().getDevice();
        }

        public DeviceLayerBank getDeviceLayerBank() {
            return this.deviceLayerBank;
        }

        public Channel getChannel(int index){
            return getDeviceLayerBank().getItemAt(index);
        }
        public String getChannelName(int index){
            return getChannel(index).name().get();
        }

        public void channelCallback(String newVal, String command, int index) {
            switch (command) {
                case "name":
                    nameCallback( newVal, index);
                    break;
            }
        }

        /**
         * An unset slot that gets a name is an add and raises the count, a named slot that gets a
         * new name is a change, and a named slot that goes empty is a removal and lowers the
         * count. An empty name on an unset slot does nothing. For example, layer 1 "Bass" becoming
         * "" clears channelNames[1], drops the count from 2 to 1 and sends a remove with "Bass".
         */
        public void nameCallback(String newValue, int index) {
            String prevName = channelNames[index];
            if (!isSet(prevName)) {
                if (isSet(newValue)) {
                    channelNames[index] = newValue;
                    channelCount += 1;
                    deviceLayerAddedCallback(newValue, index);
                }
            } else {
                if (isSet(newValue)) {
                    channelNames[index] = newValue;
                    deviceLayerChangedCallback(newValue, prevName, index);
                } else {
                    channelNames[index] = null;
                    channelCount -= 1;
                    deviceLayerRemovedCallback(newValue, prevName, index);
                }
            }
        }

        public void deviceLayerAddedCallback(String name, int index) {
            if(!shouldBroadcast()){
                return;
            }

            String address = formatPath("add");
            Object[] args = {index, name};
            sendOSC(address, args);
        }

        public void deviceLayerChangedCallback(String name, String prevName, int index) {
            if(!shouldBroadcast()){
                return;
            }

            String address = formatPath("change");
            // Argument order is index, new name, previous name.
            Object[] args = {index, name, prevName};
            sendOSC(address, args);
        }
        public void deviceLayerRemovedCallback(String name, String prevName, int index) {
            if(!shouldBroadcast()){
                return;
            }

            String address = formatPath("remove");
            // Removal reports the previous name, since the new one is empty.
            Object[] args = {index, prevName};
            sendOSC(address, args);
        }

        /**
         * The length comes from channelCount, and the names are read live from the bank.
         */
        public String[] getChannelNames(){
            int itemCount = getCount();
            String[] channelNames = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                channelNames[i] = getChannelName(i);
            }
            return channelNames;
        }

        /**
         * Sends one "names" message with each layer name as a separate argument, so no layers
         * means zero arguments. It does not check listen.
         */
        public void flushNames(){
            String[] channelNames = getChannelNames();
            String address = formatPath("names");
            sendOSC(address, channelNames);
        }

        /**
         * Uses the device's non-live path.
         */
        public  ArrayList<String> getSimplePath() {
            ArrayList<String> addressTags = getDeviceNode().getPath(false);
            addressTags.add("deviceLayers");
            return addressTags;
        }

        public String formatPath(String parName) {
            ArrayList<String> simpleTags = getSimplePath();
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
         * Null and empty both count as no layer in the slot.
         */
        boolean isSet(String name) {
            if (name == null || name.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
}
