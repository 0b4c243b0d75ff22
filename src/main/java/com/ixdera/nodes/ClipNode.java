/*
 * Mirrors one Bitwig launcher cursor clip for a track over OSC: it registers value observers on
 * the clip and its launcher slot, and forwards each change to an address under the track's path
 * ending in "clip". Outgoing traffic is gated by the listen flag, which only
 * setListenMode("LauncherClip") turns on; turning it on replays every current value through
 * flush(). Incoming OSC commands arrive at execute(), which either sets a supported property
 * through setProperty() or runs a slot or bank action. Parameters in livePars go to the track's
 * live path and are followed by a "flush" message naming that address.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ClipLauncherSlot;
import com.bitwig.extension.controller.api.ClipLauncherSlotBank;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.NoteStep;
import com.bitwig.extension.controller.api.PinnableCursorClip;
import com.bitwig.extension.controller.api.SettableBeatTimeValue;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableColorValue;
import com.bitwig.extension.controller.api.SettableEnumValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.StringValue;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.modules.ClipSlotHandler;
import com.ixdera.utils.StringUtils;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ClipNode {

    /**
     * Taken from the owning TrackNode; the cursor clip is created on this track, so the clip
     * follows whatever track the cursor selects.
     */
    public CursorTrack cursorTrack;
    public OscClient oscClient;
    public ControllerHost host;
    public int id;

    /**
     * The cursor clip; every observed value below is obtained from it or from its launcher slot in
     * observeClip().
     */
    public PinnableCursorClip cursorClip;
    public IntegerValue playingStep;
    public SettableBooleanValue shuffle;
    public SettableRangedValue accent;
    public SettableBeatTimeValue playStart;
    public SettableBeatTimeValue playStop;
    public SettableBooleanValue loopEnabled;
    public SettableBeatTimeValue loopStart;
    public SettableBeatTimeValue loopLength;
    public SettableColorValue color;
    public SettableEnumValue launchMode;
    public SettableEnumValue launchQuantization;
    public SettableBooleanValue isPinned;
    public BooleanValue hasNext;
    public BooleanValue hasPrev;

    public BooleanValue exists;
    public StringValue name;

    /**
     * Gate for every outgoing message sent by the callbacks; flush() and sendOSC() do not check
     * it.
     */
    public boolean listen;
    /**
     * Stored and broadcast here only, through setFollowMode() and the "followPlayingClip"
     * property.
     */
    private boolean followPlayingClip;

    /**
     * Supplies id, cursor track, OSC client, host and the address prefix used by getPath().
     */
    public TrackNode trackNode;
    public ClipLauncherSlot clipSlot;
    private ClipSlotHandler clipSlotHandler;

    /**
     * Scene index of the clip's launcher slot, published as "index".
     */
    public IntegerValue sceneIndex;
    private BooleanValue isPlaying;
    private BooleanValue isStopQueued;
    private BooleanValue isRecording;
    private BooleanValue isPlaybackQueued;

    public Track track;


    public static final double CLIP_BEAT_SUBDIVISIONS = 1024d; //set how many subdivisions of 1 quarter note the clip can represent in launcherClip
    public static final double CLIP_STEP_SIZE = 1 / CLIP_BEAT_SUBDIVISIONS;

    /**
     * Parameters addressed through the track's live path; flushOSC() also sends a "flush" message
     * after each of them.
     */
    public ArrayList<String> livePars = new ArrayList<>(Arrays.asList(
            "playingFraction",
            "shuffle",
            "accent",
            "playStart",
            "playStop",
            "loopEnabled",
            "loopStart",
            "loopLength",
            "colorR",
            "colorG",
            "colorB",
            "index",
            "flush",
            "isPlaying",
            "isPlaybackQueued",
            "isStopQueued",
            "isRecording"
    ));

    /**
     * Commands that execute() routes to setProperty() rather than treating them as actions.
     */
    public ArrayList<String> supportedPars = new ArrayList<>(Arrays.asList(
            "shuffle",
            "accent",
            "playStart",
            "playStop",
            "loopEnabled",
            "loopStart",
            "loopLength",
            "color",
            "launchQuantization",
            "index",
            "launchMode",
            "followPlayingClip",
            "isPinned"
    ));

    /**
     * Pulls shared objects from the TrackNode, then creates and observes the cursor clip before
     * setting its step size.
     */
    public ClipNode(TrackNode trackNode, ClipSlotHandler clipSlotHandler) {

        this.trackNode = trackNode;
        this.id = trackNode.getId();
        this.cursorTrack = trackNode.getCursorTrack();
        this.oscClient = this.trackNode.getClient();
        this.host = this.trackNode.getHost();

        this.clipSlotHandler = clipSlotHandler;

        this.listen = false;
        this.followPlayingClip = false;

        // Grid of 8192 steps by 128 keys; with the step size set below, 8192 steps cover 8 beats.
        this.cursorClip = cursorTrack.createLauncherCursorClip(
                "CURSORCLIP" + this.id,
                "Cursor Clip " + this.id,
                8192,
                128
        );

        // Must run before setPin, since it assigns isPinned, and before any flush, since it
        // assigns every value flush() reads.
        observeClip(this.cursorClip);

        this.cursorClip.setStepSize(CLIP_STEP_SIZE);

        // Pinning is deferred by 20 ms through the host scheduler instead of being done in the
        // constructor.
        this.host.scheduleTask(() -> {
           setPin(true);
        }, 20);

    }


    /**
     * Caches each clip and slot value in a field and attaches one observer per value. Each
     * observer hands its value to clipCallback() under the OSC parameter name, except playingStep
     * and color, which need conversion first.
     */
    public void observeClip(PinnableCursorClip cursorClip) {

        this.exists = cursorClip.exists();

        this.playingStep = cursorClip.playingStep();
        this.shuffle = cursorClip.getShuffle();
        this.accent = cursorClip.getAccent();
        this.playStart = cursorClip.getPlayStart();
        this.playStop = cursorClip.getPlayStop();
        this.loopEnabled = cursorClip.isLoopEnabled();
        this.loopStart = cursorClip.getLoopStart();
        this.loopLength = cursorClip.getLoopLength();
        this.color = cursorClip.color();
        // The launcher slot is read from the clip, so the name and the four transport states below
        // are those of the slot holding the current cursor clip.
        this.clipSlot = cursorClip.clipLauncherSlot();
        this.sceneIndex = this.clipSlot.sceneIndex();
        this.launchMode = cursorClip.launchMode();
        this.launchQuantization = cursorClip.launchQuantization();
        this.isPinned = cursorClip.isPinned();
        this.hasNext = cursorClip.hasNext();
        this.hasPrev = cursorClip.hasPrevious();
        this.track = cursorClip.getTrack();
        this.name = this.getClipSlot().name();
        this.isPlaying = this.getClipSlot().isPlaying();
        this.isPlaybackQueued = this.getClipSlot().isPlaybackQueued();
        this.isStopQueued = this.getClipSlot().isStopQueued();
        this.isRecording = this.getClipSlot().isRecording();

        this.name.addValueObserver(
                newValue -> {
                    clipCallback(newValue, this, "name");
                }
        );


        this.playingStep.addValueObserver(newValue -> {

           playingStepCallback(newValue, this);

        });

        this.shuffle.addValueObserver(newValue -> {

            clipCallback(newValue, this, "shuffle");

        });

        // Uses the raw observer so the value sent matches accent.getRaw() in flush() and setRaw()
        // in setProperty().
        this.accent.addRawValueObserver(newValue -> {

            clipCallback(newValue, this, "accent");

        });

        this.playStart.addValueObserver(newValue -> {

            clipCallback(newValue, this, "playStart");

        });

        this.playStop.addValueObserver(newValue -> {

            clipCallback(newValue, this, "playStop");

        });

        this.loopEnabled.addValueObserver(newValue -> {

            clipCallback(newValue, this, "loopEnabled");

        });

        this.loopStart.addValueObserver(newValue -> {

            clipCallback(newValue, this, "loopStart");

        });

        this.loopLength.addValueObserver(newValue -> {

            clipCallback(newValue, this, "loopLength");

        });

        // Color arrives as three components and is sent as three separate parameters, colorR,
        // colorG and colorB.
        this.color.addValueObserver( (r, g, b) -> {

            colorCallback(r, g, b, this);

        });

        // Published as "index", the same name setProperty() accepts to select a slot by scene
        // index.
        this.sceneIndex.addValueObserver(newValue -> {

            clipCallback(newValue, this, "index");

        });

        this.launchMode.addValueObserver(newValue -> {

            clipCallback(newValue, this, "launchMode");

        });

        this.launchQuantization.addValueObserver(newValue -> {

            clipCallback(newValue, this, "launchQuantization");

        });

        this.isPinned.addValueObserver(newValue -> {

            clipCallback(newValue, this, "isPinned");

        });

        this.hasNext.addValueObserver(newValue -> {

            clipCallback(newValue, this, "hasNext");

        });

        this.hasPrev.addValueObserver(newValue -> {

            clipCallback(newValue, this, "hasPrev");

        });

        this.isPlaying.addValueObserver(newValue -> {

            clipCallback(newValue, this, "isPlaying");

        });

        this.isPlaybackQueued.addValueObserver(newValue -> {

            clipCallback(newValue, this, "isPlaybackQueued");

        });

        this.isStopQueued.addValueObserver(newValue -> {

            clipCallback(newValue, this, "isStopQueued");

        });

        this.isRecording.addValueObserver(newValue -> {

            clipCallback(newValue, this, "isRecording");

        });

    }


    /**
     * Sends every current value in one pass. Values in livePars are each followed by a "flush"
     * message carrying their full address.
     */
    public void flush() {

        flushOSC("name", name.get());
        flushOSC("index", this.sceneIndex.get());
        flushOSC("shuffle", this.shuffle.get());
        flushOSC("accent", this.accent.getRaw());
        flushOSC("playStart", this.playStart.get());
        flushOSC("playStop", this.playStop.get());
        flushOSC("loopEnabled", this.loopEnabled.get());
        flushOSC("loopStart", this.loopStart.get());
        flushOSC("loopLength", this.loopLength.get());
        flushOSC("colorR", this.color.red());
        flushOSC("colorG", this.color.green());
        flushOSC("colorB", this.color.blue());
        flushOSC("launchMode", this.launchMode.get());
        flushOSC("launchQuantization", this.launchQuantization.get());
        // Sent as a fraction of the clip length rather than the raw step, the same conversion
        // playingStepCallback() applies.
        flushOSC("playingFraction", convertPlayingStepToFraction(this.playingStep.get()));
        flushOSC("isPinned", this.isPinned.get());
        flushOSC("followPlayingClip", this.getFollowMode());
        flushOSC("hasNext", this.hasNext.get());
        flushOSC("hasPrev", this.hasPrev.get());
        flushOSC("isPlaying", this.isPlaying.get());
        flushOSC("isPlaybackQueued", this.isPlaybackQueued.get());
        flushOSC("isStopQueued", this.isStopQueued.get());
        flushOSC("isRecording", this.isRecording.get());

    }

    public TrackNode getTrackNode() {
        return trackNode;
    }

    public PinnableCursorClip getClip() {
        return cursorClip;
    }
    public ClipLauncherSlot getClipSlot() {
        return clipSlot;
    }
    public ClipSlotHandler getClipSlotHandler() { return clipSlotHandler;}
    public ClipLauncherSlotBank getClipSlotBank() { return getClipSlotHandler().getClipSlotBank(); }
    public boolean getFollowMode() { return followPlayingClip; }
    /**
     * The callback runs before the field is updated and receives the new value, and only when the
     * mode actually changes.
     */
    public void setFollowMode(boolean follow) {

        boolean prevMode = getFollowMode();
        if (follow != prevMode) clipCallback(follow , this, "followPlayingClip");

        followPlayingClip = follow;

    }
    public boolean canBroadcast() { return listen; }
    /**
     * Only a false-to-true change triggers a full flush through listenCallback(); setting the same
     * value again sends nothing.
     */
    public void setListen(boolean listen) {

        boolean prevValue = this.listen;
        this.listen = listen;
        if (prevValue != listen) listenCallback(this.listen);

    }


    public void listenCallback(boolean listen) {

        if (listen) {

            flush();

        }

    }


    /**
     * "LauncherClip" is the only mode that enables broadcasting; an unlisted mode string matches
     * no case and leaves listen unchanged.
     */
    public void setListenMode(String mode) {

        switch (mode) {
            case "ClipSlot":
                setListen(false);
                break;

            case "Track":
                setListen(false);
                break;

            case "LauncherClip":
                setListen(true);
                break;

            case "DeviceControlPage":
                setListen(false);
                break;

            case "TrackControlPage":
                setListen(false);
                break;

            case "Off":
                setListen(false);
                break;

        }

    }


    public void noteStepCallback(NoteStep noteStep) {

        noteStep.channel();
        noteStep.x();
        noteStep.y();

    }

    public void selectNext() { getClip().selectNext(); }
    public void selectPrev() { getClip().selectPrevious(); }
    public void selectFirst() { getClip().selectFirst(); }
    public void selectLast() { getClip().selectLast(); }
    public void setPin(boolean pin) {
        isPinned.set(pin);
    }
    /**
     * destIndex must be valid for the handler's slot bank; selecting that slot moves the cursor
     * clip onto it.
     */
    public void setIndex(int destIndex) {
        getClipSlotBank().getItemAt(destIndex).select();
    }
    public void printMessage(String message) { print(message); }

    /**
     * oscTags is consumed from the front, so after removing the command the last remaining tag
     * decides get or set. For a supported property at least one tag must follow the command.
     */
    public void execute(LinkedList<String> oscTags, Object[] args) {

        String command = oscTags.removeFirst();

        if (supportedPars.contains(command)) {

            String type = oscTags.getLast();
            switch (type) {
                // Nothing is sent back for "get"; current values reach the client through
                // observers or flush().
                case "get" : break;
                case "set" :
                    setProperty(command, args);
                    break;
            }

        } else {

            // Unknown commands fall through without effect.
            switch (command) {

                case "record":
                    getClipSlot().record();
                    break;

                case "showInEditor":
                    getClipSlot().showInEditor();
                    break;

                case "select":
                    getClipSlot().select();
                    break;

                case "launch":
                    getClipSlot().launch();
                    break;

                case "selectNext":
                    selectNext();
                    break;

                case "selectPrev":
                    selectPrev();
                    break;

                // Stops the whole slot bank, not only this clip.
                case "stop":
                    getClipSlotBank().stop();
                    break;

            }

        }

    }


    /**
     * Boolean values are cast directly, so a non-Boolean argument throws ClassCastException.
     * Numeric values go through Utils converters. "color" needs three arguments in args[0..2].
     * "index" selects the slot at that index on the cursor's track.
     */
    public void setProperty(String name, Object[] args) {

        switch (name) {

            case "followPlayingClip":
                setFollowMode((boolean) args[0]);
                break;

            case "index":
                // The cast requires an Integer argument, unlike the numeric cases below that go
                // through Utils converters.
                setIndex((int) args[0]);
                break;

            case "shuffle":
                shuffle.set((boolean) args[0]);
                break;

            case "accent":
                accent.setRaw(Utils.toDouble(args[0]));
                break;

            case "playStart":
                playStart.set(Utils.toDouble(args[0]));
                break;

            case "playStop":
                playStop.set(Utils.toDouble(args[0]));
                break;

            case "loopEnabled":
                loopEnabled.set((boolean) args[0]);
                break;

            case "loopStart":
                loopStart.set(Utils.toDouble(args[0]));
                break;

            case "loopLength":
                loopLength.set(Utils.toDouble(args[0]));
                break;

            case "color":

                // Components are converted to float; the observer reports them as doubles in
                // colorCallback().
                float r = Utils.toFloat(args[0]);
                float g = Utils.toFloat(args[1]);
                float b = Utils.toFloat(args[2]);

                color.set(r, g, b);
                break;

            case "launchMode":
                launchMode.set(Utils.toString(args[0]));
                break;

            case "launchQuantization":
                launchQuantization.set(Utils.toString(args[0]));
                break;

            case "isPinned":
                isPinned.set(Utils.toBoolean(args[0]));
                break;

        }

    }

    /**
     * Both clipNode and the listen check are shared by every observer; clipNode is not used, and
     * messages always go out for this node.
     */
    public void clipCallback(Object newValue, ClipNode clipNode, String parName) {

        if (!canBroadcast()) return;

        sendOSC(parName, newValue);

    }


    /**
     * Sends the three channels as separate messages, so a client sees red, green and blue arrive
     * one after another.
     */
    public void colorCallback(double r, double g, double b, ClipNode clipNode) {

        if (!canBroadcast()) return;

        clipCallback(r, clipNode ,"colorR");
        clipCallback(g, clipNode ,"colorG");
        clipCallback(b, clipNode ,"colorB");

    }


    /**
     * Converts the step to a fraction before sending, so clients never receive the raw step index.
     */
    public void playingStepCallback(Object newValue, ClipNode clipNode) {

        if (!canBroadcast()) return;

        double playingFraction = convertPlayingStepToFraction(newValue);
        clipCallback(playingFraction, clipNode, "playingFraction");

    }

    /**
     * Scales the step by CLIP_STEP_SIZE to get beats, then divides by playStop. For example, step
     * 2048 is 2048 × 1/1024 = 2 beats, and with playStop at 4 beats the result is 0.5.
     */
    public double convertPlayingStepToFraction(Object playStep) {

        // A negative step is treated as position zero.
        if ((int) playStep < 0) return 0d;

        double playingBeats = ((int) playStep) * CLIP_STEP_SIZE;
        return playingBeats / playStop.get();

    }


    /**
     * Decides both the address prefix, through formatPath(), and whether flushOSC() adds a "flush"
     * message.
     */
    public boolean isLive(String parName) {

        return livePars.contains(parName);

    }


    /**
     * The TrackNode builds the prefix and this method appends "clip", so each call works on a list
     * returned fresh by getPath().
     */
    public ArrayList<String> getPath(boolean live) {

        ArrayList<String> addressTags = getTrackNode().getPath(live);
        addressTags.add("clip");

        return addressTags;

    }


    public String formatPath(String parName) {

        // test if live or not based on par name passed
        boolean live = livePars.contains(parName);

        // get address up to clip based on live or not
        ArrayList<String> simpleTags = getPath(live);

        // add the par name
        simpleTags.add(parName);

        // finally format it
        return StringUtils.formatAddress(simpleTags);

    }


    /**
     * The value goes to the parameter's own address first, then the "flush" message follows with
     * that address as its argument.
     */
    public void flushOSC(String parName, Object[] args) {

        sendOSC(parName, args);

        if (isLive(parName)) {

            // "flush" is itself in livePars, so this message also goes through the live path.
            sendOSC("flush", formatPath(parName));

        }

    }


    // for 1 argument flushes
    public void flushOSC(String parName, Object arg) { flushOSC(parName, new Object[]{arg}); }


    /**
     * Wraps one value in a one-element array for the array overload.
     */
    public void sendOSC(String parName, Object arg) { sendOSC(parName, new Object[]{arg}); }


    // for multiple arguments
    public void sendOSC(String parName, Object[] args) {

        // Send failures are caught and printed, so a failed message does not interrupt flush() or
        // an observer callback.
        try {
            oscClient.sendOSCMessage(formatPath(parName), args);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes to the host's console output.
     */
    public void print(String message) { host.println(message); }


}
