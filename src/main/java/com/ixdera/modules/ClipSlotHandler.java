/*
 * Mirrors one track's clip launcher slots to OSC for a TrackNode. The constructor registers
 * exists, name and content observers on each slot of the bank, plus queued and playing observers
 * on the bank itself. The exists observer keeps clipSlotExists, clipSlotNames and clipSlotCount in
 * step and announces additions and removals. Reporting is gated by listen, which only
 * setListenMode("ClipSlot") turns on; turning it on calls flush, which resets both indices and
 * sends an add message for each slot. Incoming commands arrive through execute, with the slot
 * index as the first argument. Queued-slot memory is kept even while not listening, and
 * onTrackChange clears it.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.BooleanValue;
import com.bitwig.extension.controller.api.ClipLauncherSlot;
import com.bitwig.extension.controller.api.ClipLauncherSlotBank;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.SettableColorValue;
import com.bitwig.extension.controller.api.StringValue;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.nodes.ClipNode;
import com.ixdera.nodes.TrackNode;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class ClipSlotHandler
{

    public TrackNode trackNode;
    public ClipLauncherSlotBank clipSlotBank;
    public OscClient oscClient;

    public int clipSlotCount;
    /**
     * Name cached when a slot comes into existence and reset to null on removal; clipNameCallback
     * uses it as the previous name.
     */
    public String[] clipSlotNames;

    /**
     * Last existence value seen for each slot; only false-to-true and true-to-false changes move
     * clipSlotCount.
     */
    public boolean[] clipSlotExists;

    public ControllerHost host;

    public boolean listen;
    /**
     * Parameters whose addresses are built from the track's live path; all others use the non-live
     * path.
     */
    public ArrayList<String> livePars;
    public int id;
    public boolean[] clipSlotContents;
    /**
     * -1 means no queued slot has been reported.
     */
    private int currentQueuedClipIndex;
    private Set<Integer> queuedClipMemory;

    public ClipSlotHandler(TrackNode trackNode)
    {
        livePars = new ArrayList<String>(Arrays.asList("queuedSlotIndex", "playingSlotIndex"));
        this.trackNode = trackNode;
        id = this.trackNode.getId();
        clipSlotBank = trackNode.getTrack().clipLauncherSlotBank();
        host = trackNode.getHost();
        oscClient = trackNode.getClient();
        // Starts off, so nothing is broadcast until setListenMode("ClipSlot") is called.
        listen = false;
        currentQueuedClipIndex = -1;
        queuedClipMemory = new HashSet<Integer>();


        clipSlotCount = 0;

        clipSlotNames = new String [TrackNode.CLIPSLOTBANK_SIZE];
        clipSlotExists = new boolean[TrackNode.CLIPSLOTBANK_SIZE];
        clipSlotContents = new boolean[TrackNode.CLIPSLOTBANK_SIZE];



        // Arrays and observers are indexed by bank position, from 0 to CLIPSLOTBANK_SIZE - 1.
        for (int i = 0; i < TrackNode.CLIPSLOTBANK_SIZE; i++)
        {
            clipSlotExists[i] = false;
            clipSlotNames[i] = null;
            final ClipLauncherSlot clipSlot = getClipSlot(i);
            observeClipSlot(clipSlot, i);
        }

        observeClipSlotBank(clipSlotBank);

    }

    public void observeClipSlotBank(ClipLauncherSlotBank clipSlotBank)
    {
        clipSlotBank.addIsPlaybackQueuedObserver( (index, isQueued) ->  playBackQueuedCallback(index, isQueued));
        clipSlotBank.addIsPlayingObserver( (index, isPlaying) ->   playBackCallback(index, isPlaying));
    }

    public void observeClipSlot (ClipLauncherSlot clipSlot, int index)
    {
        final BooleanValue exists = clipSlot.exists();
        final BooleanValue hasContent = clipSlot.hasContent();
        final StringValue name = clipSlot.name();
        final SettableColorValue color = clipSlot.color();
        final BooleanValue isPlaying = clipSlot.isPlaying();
        final IntegerValue sceneIndex = clipSlot.sceneIndex();
        
        // Marking these values interested lets callbacks and getters call get() on them after
        // initialization.
        exists.markInterested();
        hasContent.markInterested();
        name.markInterested();
        color.markInterested();
        isPlaying.markInterested();
        sceneIndex.markInterested();

        exists.addValueObserver( newValue ->
                clipExistsCallback(newValue, index)
        );

        name.addValueObserver( newValue ->
                clipNameCallback(newValue, index, clipSlot)
        );

        hasContent.addValueObserver( newValue ->
                clipContentCallback(newValue, index)
        );

    }

    public void setListen(boolean listen)
    {
        boolean prevValue = this.listen;
        this.listen = listen;
        if (prevValue != this.listen)
        {
            listenCallback(this.listen);
        }
    }

    public void listenCallback(boolean listen)
    {
        if (listen)
        {
            flush();
        }
    }

    public boolean getListen() {return listen;}

    public boolean shouldBroadcast()
    {
        return getListen();
    }

    /**
     * Any mode string not listed leaves listen unchanged.
     */
    public void setListenMode(String mode)
    {
        switch (mode)
        {
            case "Off":
            case "Track":
            case "TrackControlPage":
            case "DeviceControlPage":
            case "LauncherClip":
                setListen(false);
                break;
            case "ClipSlot":
                setListen(true);
                break;
        }
    }

    public void flush()
    {
        // Sends -1 for both indices so the receiver starts with no queued or playing slot; the
        // current states are not resent here.
        sendOSC(formatPath("queuedSlotIndex"), -1);
        sendOSC(formatPath("playingSlotIndex"), -1);

        // Reports indices 0 to clipSlotCount - 1; for example, with 3 existing slots it sends add
        // for 0, 1 and 2, each with its name and content flag.
        for (int i = 0; i < getClipSlotCount(); i++)
        {
           String name = getClipSlotName(i);
           boolean hasContent = getClipSlotContent(i);
           String address = formatPath("add");
           Object[] args = new Object[]{i, name, hasContent};

           sendOSC(address, args);
        }

    }

    // Utils
    public TrackNode getTrackNode() {   return trackNode;   }

    public ClipLauncherSlotBank getClipSlotBank() {  return clipSlotBank; }

    public ClipLauncherSlot getClipSlot(int sceneIndex)
    {
        return getClipSlotBank().getItemAt(sceneIndex);
    }

    public String getClipSlotName(int sceneIndex) { return getClipSlot(sceneIndex).name().get(); }

    public boolean getClipSlotExists(int index)
    {
        return getClipSlot(index).exists().get();
    }

    public boolean getClipSlotContent(int sceneIndex)
    {
        return getClipSlot(sceneIndex).hasContent().get();
    }

    public int getClipSlotCount()
    {
        return clipSlotCount;
    }

    public void onTrackChange()
    {
        resetQueueMemory();
    }

    /**
     * Called on a track change, since the queued indices belong to the previous track.
     */
    public void resetQueueMemory()
    {
        currentQueuedClipIndex = -1;
        queuedClipMemory.clear();
    }

    // Global ClipSlotBank Transport
    public void stopClips()
    {
        getClipSlotBank().stop();
    }

    // PARAMS
    public void execute( LinkedList<String> oscTags, Object[] args)
    {
        // Mutates the caller's tag list. args[0] is cast to int for every command, stop included,
        // so callers must pass an Integer first even for stop, which does not use it.
        String command = oscTags.removeFirst();

        int index = (int) args[0];

        switch (command)
        {
            case "select":
                getClipSlot(index).select();
                break;
            case "launch":
                getClipSlot(index).launch();
                break;
            case "stop":
                getClipSlotBank().stop();
                break;
            case "record":
                getClipSlot(index).record();
                break;
            default:
                break;
        }


    }




    // CALLBACKS
    public void playBackQueuedCallback(int index, boolean isQueued)
    {
        // Several slots can be queued at once; queuedClipMemory tracks them and
        // currentQueuedClipIndex is the one last reported. The memory follows the host while
        // not listening too, so it holds no slot that unqueued meanwhile.
        if (!shouldBroadcast())
        {
            // Bookkeeping only; nothing is sent while not listening.
            if (isQueued) queuedClipMemory.add(index);
            else queuedClipMemory.remove(index);
            return;
        }
        // While listening, events for slots that do not exist change neither the memory nor the
        // output.
        if(!getClipSlotExists(index)) return;

        String address = formatPath("queuedSlotIndex");
        Object arg = -1;
        if (isQueued)
        {
            queuedClipMemory.add(index);
            currentQueuedClipIndex = index;
            arg = index;
            sendOSC(address, arg);
        }
        else
        {
            queuedClipMemory.remove(index);
            // Unqueueing a slot other than the reported one sends nothing; with slots 2 and 5
            // queued and 5 reported, slot 2 unqueueing leaves 5 shown.
            if (index != currentQueuedClipIndex) return;
            if (queuedClipMemory.isEmpty())
            {
                // No queued slot remains, so arg is still -1 and -1 is sent.
                sendOSC(address, arg);
            }
            else
            {
                // Falls back to a still-queued slot, the first in HashSet iteration order; with
                // {2, 5} queued and 5 reported, 5 unqueueing reports 2.
                ArrayList<Integer> memoryAsList = new ArrayList<>(queuedClipMemory);
                currentQueuedClipIndex = memoryAsList.get(0);
                arg = currentQueuedClipIndex;
                sendOSC(address, arg);
            }

        }

    }

    public void playBackCallback(int index,  boolean isPlaying)
    {
        // Playing changes are not remembered while not listening; flush sends -1 instead when
        // listening resumes.
        if (!shouldBroadcast()) return;
        if(!getClipSlotExists(index)) return;
        String address = formatPath("playingSlotIndex");
        // Stays -1 when a slot stops playing, which tells the receiver that nothing is playing.
        Object arg = -1;

        if (isPlaying)
        {
            arg = index;
            ClipNode cursorClip = getTrackNode().getClipNode();
            // In follow mode, the track's cursor clip node moves to the slot that started playing.
            if (cursorClip.getFollowMode())
            {
                cursorClip.setIndex(index);
        }
        }

        sendOSC(address, arg);
    }

    public void clipExistsCallback(boolean newValue, int index)
    {
        // Only transitions change state, so a repeated true does not increase the count twice.
        boolean prevExist = clipSlotExists[index];
        // previously didn't exist
        if(!prevExist)
        {
            // if it now exists, add node
            if (newValue)
            {
                clipSlotExists[index] = newValue;
                clipSlotCount++;
                // Name cached at this moment; later name events are compared against it.
                clipSlotNames[index] = getClipSlotName(index);
                clipSlotAddedCallback(index);
            }
        }

        // previously existed
        else
        {
            if (newValue)
            {
                clipSlotExists[index] = newValue;
            }

            else
            {
                clipSlotExists[index] = newValue;
                clipSlotNames[index] = null;
                // For example, with slots 0, 1 and 2 existing the count is 3; when slot 1 is
                // removed it drops to 2.
                clipSlotCount--;
                clipSlotRemovedCallback(index);
            }
        }
    }

    public void clipContentCallback(boolean newValue, int index)
    {
        if(!shouldBroadcast()) return;
        if(!getClipSlotExists(index)) return;
        String address = formatPath("contentChange");
        Object[] args = new Object[]{index, newValue};
        sendOSC(address, args);
    }

    /**
     * Called from clipExistsCallback after the count and name are updated; sends the same add
     * format as flush: index, name and content flag.
     */
    public void clipSlotAddedCallback(int index)
    {
        if (!shouldBroadcast()) return;

        String name = getClipSlotName(index);
        boolean hasContent = getClipSlotContent(index);
        String address = formatPath("add");
        Object[] args = new Object[]{index, name, hasContent};

        sendOSC(address, args);
    }

    public void clipSlotNameChangedCallback(String name, String prevName, int index)
    {
        if (!shouldBroadcast()) return;
        String address = formatPath("nameChange");
        Object[] args = new Object[]{index, name, prevName};
        sendOSC(address, args);
    }

    public void clipSlotRemovedCallback(int index)
    {
        if (!shouldBroadcast()) return;
        String address = formatPath("remove");
        Object[] args = new Object[]{index};
        sendOSC(address, args);
    }

    public void clipNameCallback(String newValue, int index, ClipLauncherSlot clipSlot)
    {
        String prevName = clipSlotNames[index];
        // Only renames between two non-null names are reported. The first name after a slot
        // appears is captured by clipExistsCallback instead, and names after removal are ignored
        // until the slot exists again.
        if(isSet(prevName) && isSet(newValue))
        {
            clipSlotNames[index] = newValue;
            clipSlotNameChangedCallback( newValue, prevName, index);
        }
    }

    // OSC
    public ArrayList<String>getSimplePath(boolean live)
    {
        ArrayList<String> addressTags = getTrackNode().getPath(live);
        addressTags.add("clipSlots");

        return addressTags;

    }
    public String formatPath(String parName)
    {
        // For example, queuedSlotIndex is built on the track's live path and add on the non-live
        // path; both end in clipSlots followed by the parameter name.
        boolean live = livePars.contains(parName);
        ArrayList<String> addressTags = getSimplePath(live);
        addressTags.add(parName);
        return StringUtils.formatAddress(addressTags);
    }

    /**
     * No listen check is made here, so callers gate themselves; an IOException is printed and
     * swallowed.
     */
    public void sendOSC(String address,  Object[] args)
    {
        try
        {
            oscClient.sendOSCMessage(address, args);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single value, so sendOSC(address, -1) sends the argument array [-1].
     */
    public void sendOSC(String address, Object arg)
    {
        Object[] args = new Object[] {arg};
        sendOSC(address, args);
    }

    /**
     * Only a null check; an empty string counts as set.
     */
    boolean isSet (String name)
    {
        // true if the name is set
        if (name != null)
        {return true;}

        return false;
    }

    public void print(String message)
    {
        host.println(message);
    }


}
