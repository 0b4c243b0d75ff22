/*
 * Connects the Bitwig transport to OSC. The constructor takes the transport values from the
 * DawModel, marks them interested, and registers observers. Each observer forwards a change to an
 * OSC address made of a prefix plus the parameter name. Incoming commands reach execute, which
 * either writes a property (when the last tag is "set") or fires a transport action. Nothing is
 * sent while listen is false, and switching listen on through setListen pushes current values with
 * flush.
 */
package com.ixdera.modules;

import com.bitwig.extension.controller.api.Application;
import com.bitwig.extension.controller.api.BeatTimeValue;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.DoubleValue;
import com.bitwig.extension.controller.api.SettableBeatTimeValue;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableEnumValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.StringValue;
import com.bitwig.extension.controller.api.TimeSignatureValue;
import com.bitwig.extension.controller.api.Transport;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class TransportHandler
{
	public TransportHandler(DawModel dawModel, OscClient oscClient)
	{
		this.dawModel = dawModel;
		this.host = dawModel.getHost();
		this.transport = dawModel.getTransport();
		this.oscClient = oscClient;
		this.listen = false;

		// Each value object is fetched once and kept in a field, so the observers and the setters
		// below act on the same objects.
		this.playState = transport.isPlaying();
		this.recordState = transport.isArrangerRecordEnabled();
		this.tempo = transport.tempo().value();
		this.timeSignature = transport.timeSignature();
		this.playPosition = transport.playPosition();
		this.playPositionSec = transport.playPositionInSeconds();
		this.loopEnabled = transport.isArrangerLoopEnabled();
		this.loopStart = transport.arrangerLoopStart();
		this.loopDuration = transport.arrangerLoopDuration();
		this.defaultLaunchQuantization = transport.defaultLaunchQuantization();

		this.setObservers();
	}

	public void setObservers()
	{
		// Bitwig only lets get() be read on values that were marked interested, and flush reads
		// most of these.
		this.playState.markInterested();
		this.recordState.markInterested();
		this.tempo.markInterested();
		this.timeSignature.markInterested();
		this.playPosition.markInterested();
		this.playPositionSec.markInterested();
		this.loopEnabled.markInterested();
		this.loopStart.markInterested();
		this.loopDuration.markInterested();
		this.defaultLaunchQuantization.markInterested();

		// Position and positionSeconds are sent only from these observers and not from flush, so a
		// new listener receives them on the next change.
		playPosition.addValueObserver(newValue ->
			songCallback(newValue, "position"));

		playPositionSec.addValueObserver(newValue ->
			songCallback(newValue, "positionSeconds"));

		loopEnabled.addValueObserver(newValue ->
			songCallback(newValue, "loopEnabled"));

		loopStart.addValueObserver(newValue ->
			songCallback(newValue, "loopStart"));

		loopDuration.addValueObserver(newValue ->
			songCallback(newValue, "loopDuration"));

		playState.addValueObserver(newValue ->
			songCallback(newValue, "playState"));

		recordState.addValueObserver(newValue ->
			songCallback(newValue, "record"));

		// The raw observer reports tempo in BPM rather than the normalized 0..1 range, which
		// matches the setRaw calls in execute and setProperty.
		tempo.addRawValueObserver(newValue ->
			songCallback(newValue, "tempo"));

		timeSignature.numerator().addValueObserver(newValue ->
			songCallback(newValue, "signatureNumerator"));

		timeSignature.denominator().addValueObserver(newValue ->
			songCallback(newValue, "signatureDenominator"));

		defaultLaunchQuantization.addValueObserver(newValue ->
			songCallback(newValue, "defaultLaunchQuantization"));
	}

	public void flush()
	{
		// Each call passes through sendOSC, so flush sends nothing while listen is false.
		flushOSC("playState", playState.get());
		flushOSC("record", recordState.get());
		flushOSC("loopEnabled", loopEnabled.get());
		flushOSC("loopStart", loopStart.get());
		flushOSC("loopDuration", loopDuration.get());
		flushOSC("tempo", tempo.getRaw());
		flushOSC("signatureNumerator", timeSignature.numerator().get());
		flushOSC("signatureDenominator", timeSignature.denominator().get());
		flushOSC("defaultLaunchQuantization", defaultLaunchQuantization.get());
	}

	public void setListen(boolean listen)
	{
		// Only a change of state reaches listenCallback, so calling setListen(true) twice flushes
		// once, and turning listen off sends nothing.
		boolean prevValue = this.listen;
		this.listen = listen;
		if(prevValue != this.listen)
		{
			this.listenCallback(this.listen);
		}
	}

	public void listenCallback(boolean listen)
	{
		if(listen)
			this.flush();
	}

	public void execute(LinkedList<String> oscTags, Object [] args)
	{
		// This removes the first tag from the caller's list. The command type is then the last
		// remaining tag: for tags [tempo, set], the command is tempo and the type is set. A
		// supported parameter sent with no further tag makes getLast throw NoSuchElementException.
		String command = oscTags.removeFirst();
		if(supportedPars.contains(command))
		{
			String commandType = oscTags.getLast();
			switch(commandType)
			{
				// A "get" request is acknowledged without a reply, because values reach clients
				// only through the observers and flush.
				case "get":
					break;
				case "set":
					this.setProperty(command, args);
					break;
					default:
						break;
			}
		}
		else
		{
			// Commands that are neither supported parameters nor listed actions fall to default
			// and are ignored.
			switch (command)
			{
				case "play":
					this.transport.play();
					break;
				case "stop":
					this.transport.stop();
					break;
				case "restart":
					this.transport.restart();
					break;
				case "returnToArrangement":
					this.transport.returnToArrangement();
					break;
				case "jumpToNextCueMarker":
					this.transport.jumpToNextCueMarker();
					break;
				case "jumpToPreviousCueMarker":
					this.transport.jumpToPreviousCueMarker();
					break;
				case "tempoTap":
					this.transport.tapTempo();
					break;
				case "tempoNudgeUp":
				{
					// The nudge adds one raw BPM unit, so 120.0 becomes 121.0. The observer then
					// reports the new tempo if listen is on.
					double currentTempo = this.tempo.getRaw();
					this.tempo.setRaw(currentTempo + 1);
				}
				break;
				case "tempoNudgeDown":
				{
					double currentTempo = this.tempo.getRaw();
					this.tempo.setRaw(currentTempo - 1);
				}
				break;
				default:
					break;
			}
		}
	}

	public void setProperty(String property, Object [] args)
	{
		// Every case reads args[0], so a set without arguments throws. Position and
		// positionSeconds have no case and cannot be set here.
		switch (property)
		{
			case "playState":
				this.playState.set(Utils.toBoolean(args[0]));
				break;
			case "record":
				this.recordState.set(Utils.toBoolean(args[0]));
				break;
			case "tempo":
				this.tempo.setRaw(Utils.intToDouble(args[0]));
				break;
			case "loopDuration":
				this.loopDuration.set(Utils.toDouble(args[0]));
				break;
			case "loopStart":
				this.loopStart.set(Utils.toDouble(args[0]));
				break;
			case "loopEnabled":
				this.loopEnabled.set(Utils.toBoolean(args[0]));
				break;
			case "signatureNumerator":
				// The direct cast means a numerator sent as a float or string throws
				// ClassCastException instead of being converted.
				this.timeSignature.numerator().set((Integer)args[0]);
				break;
			case "signatureDenominator":
				this.timeSignature.denominator().set((Integer)args[0]);
				break;
			case "defaultLaunchQuantization":
				host.println("default set called!");
				this.defaultLaunchQuantization.set(Utils.toString(args[0]));
				break;
			default:
		}
	}
	/**
	 * The value is wrapped as a one-element argument array by the single-value sendOSC overload.
	 */
	void songCallback(Object newValue, String targetParName)
	{
		this.sendOSC(targetParName, newValue);
	}

	public boolean isLive(String parName)
	{
		return livePars.contains(parName);
	}

	public String formatPath(String tag)
	{
		// Most tags use the shared "transport" prefix, while infoPars use info/transport. For
		// example, "tempo" becomes [transport, tempo] and "defaultLaunchQuantization" becomes
		// [info, transport, defaultLaunchQuantization]. A new list is built so that adding the tag
		// never changes transportPrefix itself.
		ArrayList<String> prefix = transportPrefix;
		if (infoPars.contains(tag))
		{
			prefix = new ArrayList<>(Arrays.asList("info", "transport"));
		}
		ArrayList<String> addressTags = new ArrayList<>(prefix);
		addressTags.add(tag);

		return this.oscClient.formatOSCAddress(addressTags);
	}

	public void flushOSC(String parName, Object [] args)
	{
		this.sendOSC(parName, args);
		// For live parameters a second message goes to the transport "flush" address, carrying the
		// parameter's own full address as its argument. Livepars lists "beats" and "seconds", not
		// "position" and "positionSeconds", so the observed time values never match here.
		if(this.isLive(parName))
		{
			this.sendOSC("flush", this.formatPath(parName));
		}
	}

	public void flushOSC(String parName, Object arg)
	{
		Object[] args = {arg};
		this.flushOSC(parName, args);
	}

	public void sendOSC(String parName, Object [] args)
	{
		// The listen check is the single gate for all outgoing traffic: observers, flush and the
		// extra flush messages all pass through here.
		if(!this.listen)
			return;
		String address = this.formatPath(parName);
		try
		{
			oscClient.sendOSCMessage(address, args);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void sendOSC(String parName, Object arg)
	{
		Object[] args = {arg};
		this.sendOSC(parName, args);
	}
	public ControllerHost host;
	public Transport transport;
	public SettableBooleanValue playState;
	public SettableBooleanValue recordState;
	public SettableRangedValue tempo;
	public OscClient oscClient;
	public BeatTimeValue playPosition;
	public DoubleValue playPositionSec;
	public SettableBooleanValue loopEnabled;
	public SettableBeatTimeValue loopStart;
	public SettableBeatTimeValue loopDuration;
	public ArrayList<String> transportPrefix = new ArrayList<>(Arrays.asList("transport"));
	public ArrayList<String> timePrefix = new ArrayList<>(Arrays.asList("time"));
	public ArrayList<String> projectPrefix = new ArrayList<>(Arrays.asList("info", "project"));
	public TimeSignatureValue timeSignature;
	public Application application;
	public StringValue projectName;
	public DawModel dawModel;
	public boolean listen;
	public ArrayList<String> transportPars = new ArrayList<>(Arrays.asList(
					"loopEnabled"
					, "loopStart"
					, "loopDuration"
					, "playState"
					, "record"
					, "tempo"
					, "signatureNumerator"
					, "signatureDenominator"
					, "position"
					, "positionSeconds"
			)
	);
	public ArrayList<String> timePars = new ArrayList<>(Arrays.asList(
			"position"
					, "positionSeconds"
	));
	public ArrayList<String> infoPars = new ArrayList<>(Arrays.asList(
			"defaultLaunchQuantization"
	));
	/**
	 * Names here trigger the extra "flush" message in flushOSC after their value is sent.
	 */
	public ArrayList<String> livePars = new ArrayList<>(Arrays.asList(
					"loopEnabled"
					, "loopStart"
					, "loopDuration"
					, "playState"
					, "record"
					, "tempo"
					, "signatureNumerator"
					, "signatureDenominator"
					, "beats"
					, "seconds"
			)
	);

	/**
	 * Commands in this list are treated as properties handled by get or set in execute; anything
	 * else is tried as a transport action.
	 */
	public ArrayList<String> supportedPars = new ArrayList<>(Arrays.asList(
			"playState"
			, "record"
			, "loopEnabled"
			, "loopStart"
			, "loopDuration"
			, "tempo"
			, "signatureNumerator"
			, "signatureDenominator"
			, "defaultLaunchQuantization"
	));
	/**
	 * The enum is set from a string in setProperty, so the client must send one of the enum's
	 * string values.
	 */
	public SettableEnumValue defaultLaunchQuantization;
}
