/*
 * Connects one track's send bank to OSC. It observes each send slot's name, existence and value
 * and, while listening, forwards changes as messages addressed under the owning TrackNode's path
 * plus a "sendN" tag. Incoming commands arrive through execute, which sets a send's enabled flag,
 * mode or value, or restores automation control on all sends. setListenMode turns listening on
 * only for "Track" and then pushes a full flush of every slot; the other recognised modes turn it
 * off. "val" and "flush" addresses use the track node's live path, and each live parameter is
 * followed by a "flush" message naming the address just sent.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.Send;
import com.bitwig.extension.controller.api.SendBank;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.StringValue;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.nodes.TrackNode;
import com.ixdera.utils.StringUtils;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class SendHandler {
    public ControllerHost host;
    public OscClient oscClient;
    public SendBank sendBank;
    public String[] sendNames;
    public HashMap<Integer, String> sendNameMap;

    public IntegerValue sendBankCapacity;
    public int sendCount;
    public Double[] sendAmounts;
    /**
     * Parameter names whose addresses use the track node's live path; flushing one is followed by
     * a "flush" message.
     */
    public ArrayList<String> livePars = new ArrayList<>(Arrays.asList("val", "flush"));
    public DawModel dawModel;
    public int initGate = 0;
    public boolean listen;
    private TrackNode trackNode;

    private int id;
    private boolean[] sendExists;

    /**
     * Values accepted for sendMode; execute ignores any other string.
     */
    private final Set<String> supportedModes = Set.of("AUTO", "PRE", "POST");
    /**
     * First tags that execute treats as send parameters; any other first tag goes to the command
     * switch below.
     */
    private ArrayList<String> supportedPars = new ArrayList<>(Arrays.asList("enabled", "sendMode", "val"));

    public SendHandler(TrackNode trackNode) {
        this.trackNode = trackNode;
        this.id = this.trackNode.getId();
        sendBank = trackNode.getTrack().sendBank();
        host = trackNode.getHost();
        oscClient = trackNode.getClient();
        this.listen = false;
        this.sendCount = 0;
        // Both arrays are sized by TrackNode.SEND_BANK_SIZE, the same number of slots that are
        // observed, flushed and restored.
        sendNames = new String[TrackNode.SEND_BANK_SIZE];
        sendExists = new boolean[TrackNode.SEND_BANK_SIZE];

        for (int i = 0; i < TrackNode.SEND_BANK_SIZE; i++) {
            sendExists[i] = false;
            sendNames[i] = null;
            Send send = getSend(i);
            observeSend(send, i);
        }
    }

    public TrackNode getTrackNode() {
        return this.trackNode;
    }

    public Send getSend(int index) {
        return sendBank.getItemAt(index);
    }

    public int getSendCount() {
        return sendCount;
    }

    public String getSendName(int index) {
        return getSend(index).name().get();
    }

    public boolean getSendExists(int index) {
        return getSend(index).exists().get();
    }

    public boolean getSendEnable(int index) {
        return getSend(index).isEnabled().get();
    }

    public double getSendVal(int index) {
        return getSend(index).value().get();
    }

    public String getSendMode(int index) {
        return getSend(index).sendMode().get();
    }

    public void observeSend(Send send, int index) {
        StringValue name = send.name();
        BooleanValue exists = send.exists();
        SettableRangedValue sendVal = send.value();
        // Each observer captures its slot index and a parameter name, and that name becomes the
        // last tag of the outgoing address.
        name.addValueObserver(newValue -> sendCallback(newValue, index, "name"));
        exists.addValueObserver(newValue -> sendCallback(newValue, index, "exists"));
        sendVal.addValueObserver(newValue -> sendCallback(newValue, index, "val"));
    }

    public void restoreAutomationControls() {
        for (int i = 0; i < TrackNode.SEND_BANK_SIZE; i++) {
            getSend(i).restoreAutomationControl();
        }
    }

    public void sendCallback(Object newValue, int index, String parName) {
          // Observer updates are dropped while not listening; flush sends directly and does not
          // pass through this check.
          if (!shouldBroadcast()) {
              return;
          }
            sendOSC(parName, newValue, index);


    }

    public void execute(LinkedList<String> oscTags, Object[] args, int sendIndex) {
        String key;
        key = oscTags.removeFirst();
        Send send = getSend(sendIndex);
        if (supportedPars.contains(key)) {
            // The command type is the last remaining tag, so for the tags val, set the key is
            // "val" and the command is "set".
            String commandType = oscTags.getLast();
            switch(commandType) {
                case "get": {

                } break;
                case "set": {
                    // An empty args array throws here; a value of the wrong type for the chosen
                    // parameter is ignored without error.
                    Object o = args[0];
                    switch(key) {
                        case "enabled": {
                            if (o instanceof Boolean) {
                                send.isEnabled().set((Boolean) o);
                            }
                        } break;
                        case "sendMode": {
                           if (o instanceof String) {
                               if(supportedModes.contains(o.toString())) {
                                   send.sendMode().set( o.toString() );
                               }
                           }
                        } break;
                        case "val": {
                            if (o instanceof Float) {
                                send.value().set(Utils.toDouble(o));
                            }
                        } break;
                    }

                } break;
            }

        } else {
            switch (key) {
                case "restoreAutomationControl": {
                    this.restoreAutomationControls();
                } break;
            }
        }
    }

    public void setListen(boolean listen) {
        boolean prevState = this.listen;
        this.listen = listen;
        if (prevState != listen) {
            this.listenCallback(this.listen);
        }
    }

    public void listenCallback(boolean listen) {

    }

    public boolean getListen() {
        return this.listen;
    }

    public boolean shouldBroadcast() {
        return this.getListen();
    }

    public void setListenMode(String mode) {
        switch (mode) {
            case "Track": {
                setListen(true);
                // Flush runs after listening is enabled, so the client receives the full state of
                // each slot at once.
                flush();
            } break;
            case "Off": {
                setListen(false);
            } break;
            case "DeviceControlPage": {
                setListen(false);
            } break;
            case "TrackControlPage": {
                setListen(false);
            } break;
            case "LauncherClip": {
                setListen(false);
            } break;
        }
    }

    public void flush() {
        // For each slot, sends name, exists and val in that order; val is live, so it is followed
        // by a flush message.
        for (int i = 0; i < TrackNode.SEND_BANK_SIZE; i++) {
            flushOSC("name", getSendName(i), i);
            flushOSC("exists", getSendExists(i), i);
            flushOSC("val", getSendVal(i), i);
        }
    }

    public ArrayList<String> getSimplePath(boolean live, int index) {
        ArrayList<String> addressTags = this.getTrackNode().getPath(live);
        String sendTag = "send" + StringUtils.toString(index);
        addressTags.add(sendTag);
        return addressTags;
    }

    public String formatPath(String parName, int index) {
        // Example: "val" is in livePars, so its address is built from getPath(true), while "name"
        // and "exists" use getPath(false).
        boolean live = livePars.contains(parName);
        ArrayList<String> addressTags = getSimplePath(live, index);

        addressTags.add(parName);
        return StringUtils.formatAddress(addressTags);
    }

    /**
     * There is no listen check here; for observer updates, sendCallback does the gating.
     */
    public void sendOSC(String parName, Object[] args, int index) {
        try {
            oscClient.sendOSCMessage(formatPath(parName, index), args);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single value in an array; the first parameter is passed on to formatPath as the
     * parameter name.
     */
    public void sendOSC(String address, Object arg, int index) {
        Object[] args = new Object[]{arg};
        sendOSC(address, args, index);
    }

    public void flushOSC(String parName, Object[] args, int index) {
        String address = formatPath(parName, index);
        // Sends the value first, then, for live parameters, a flush message whose single argument
        // is the value's address. "flush" is itself live, so that message also goes to a live
        // path.
        sendOSC(parName, args, index);
        if(isLive(parName)) {
            sendOSC("flush", address, index);
        }
    }

    public void flushOSC(String parName, Object arg, int index) {
        Object[] args = new Object[]{arg};
        flushOSC(parName, args, index);
    }

    public boolean isLive(String parName) {
        return this.livePars.contains(parName);
    }

    boolean isSet(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public void print(String message) {
        host.println(message);
    }
}
