/*
 * Sends OSC to the configured UDP destination through the host's OSC module. Every outgoing
 * message is wrapped in its own bundle and optionally echoed to the host console. The sendOSC
 * overloads print send errors rather than throwing them. The constructor also wires the ping
 * signal and announces the extension start and cursor counts.
 */
package com.ixdera.bitwig.osc;

import com.bitwig.extension.api.opensoundcontrol.OscConnection;
import com.bitwig.extension.api.opensoundcontrol.OscModule;
import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.controller.OscConfig;
import com.ixdera.framework.osc.IOscClient;
import com.ixdera.framework.osc.IOscMessage;
import com.ixdera.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OscClient implements IOscClient {
	public final OscModule oscModule;
	public final OscConnection oscConnection;
	public final ControllerHost host;
	public final OscConfig oscConfig;

	public OscClient(ControllerHost host, OscConfig oscConfig) {
		this.host = host;
		this.oscConfig = oscConfig;

		this.oscModule = host.getOscModule();
		// The destination comes from static config fields read once here, so it is fixed for the
		// life of this connection; the address space passed in is newly created with nothing
		// registered.
		this.oscConnection = this.oscModule.connectToUdpServer(OscConfig.sendIp, OscConfig.sendPort,
				this.oscModule.createAddressSpace());

		// Each time the config's ping signal fires, one /ping message is sent.
		oscConfig.sendPing.addSignalObserver(() -> { sendPing(); });
		sendOSC("/info/extension/init", "start");
		sendOSC("/info/settings/cursorCounts", oscConfig.CURSOR_COUNTS);
	}

	public void sendMessage(IOscMessage oscMessage) throws IOException {
	}

	public void sendBundle(List<IOscMessage> bundle) throws IOException {
	}

	public void sendOSCMessage(String address, Object[] message) throws IOException {
		checkDebug(address, message);
		// Start and end bundle surround a single send, so each call goes out as a one-message
		// bundle.
		this.oscConnection.startBundle();
		this.oscConnection.sendMessage(address, message);
		this.oscConnection.endBundle();
	}

	public void sendOSCMessage(String address, Object message) throws IOException {
		checkDebug(address, message);
		this.oscConnection.startBundle();
		this.oscConnection.sendMessage(address, new Object[] { message });
		this.oscConnection.endBundle();
	}

	/**
	 * Joins segments with a leading slash each: ["track", "3", "volume"] gives "/track/3/volume",
	 * and an empty list gives an empty string.
	 */
	public String formatOSCAddress(ArrayList<String> addressVals) {
		String finalAddress = "";
		for (String segment : addressVals) {
			finalAddress += "/";
			finalAddress += segment;
		}
		return finalAddress;
	}

	public void sendOSC(String address, Object[] message) {
		try {
			sendOSCMessage(address, message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendOSC(String address, Object message) {
		// Wraps the single value so it goes through the same debug and bundling path as the array
		// overload.
		sendOSC(address, new Object[] { message });
	}

	public void sendPing() {
		sendOSC("/ping", "Ping!");
	}

	public void checkDebug(String address, Object[] message) {
		if (oscConfig.getShowOutgoing()) {
			String port = Utils.toString(OscConfig.sendPort);
			String messageStr = Arrays.toString(message);
			this.host.println("OSC SEND:" + OscConfig.sendIp + ":" + port + ":" + address + ":" + messageStr);
		}
	}

	public void checkDebug(String address, Object messageVal) {
		Object[] message = { messageVal };
		checkDebug(address, message);
	}

	public void print(String message) {
		this.host.println(message);
	}
}
