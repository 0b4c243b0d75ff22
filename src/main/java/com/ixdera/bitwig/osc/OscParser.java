/*
 * Dispatches each incoming OSC message by the first segment of its address. The rest of the path
 * is split into tags and handed, with the message arguments, to the matching handler from the
 * shared handler set. Cursor and project-remote addresses also carry a numeric index as their
 * second segment. Unknown first segments are ignored.
 */
package com.ixdera.bitwig.osc;

import com.bitwig.extension.controller.api.ControllerHost;
import com.ixdera.bitwig.daw.DawHandlers;
import com.ixdera.bitwig.daw.DawModel;
import com.ixdera.controller.OscConfig;
import com.ixdera.modules.ApplicationHandler;
import com.ixdera.modules.CueHandler;
import com.ixdera.modules.CursorHandler;
import com.ixdera.modules.ListenerHandler;
import com.ixdera.modules.ProjectRemotesHandler;
import com.ixdera.modules.SceneHandler;
import com.ixdera.modules.TransportHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

public class OscParser {
	private ControllerHost host;
	private DawModel model;
	private DawHandlers handlers;
	private OscClient oscClient;
	private OscConfig oscConfig;

	public OscParser(DawModel model, DawHandlers handlers, OscClient oscClient, OscConfig oscConfig) {
		this.host = model.getHost();
		this.model = model;
		this.handlers = handlers;
		this.oscClient = oscClient;
		this.oscConfig = oscConfig;
	}

	public void handle(OscMessageNode message) {
		// For "/cursor/2/select" the tags are [cursor, 2, select]; removing the first leaves
		// context "cursor" and tags [2, select].
		LinkedList<String> tags = parseAddress(message);
		String context = tags.removeFirst();
		Object[] args = message.getArgs();

		// Print the path and args from message
		if (oscConfig.getShowIncoming()) {
			// Logging happens before dispatch, so a message is shown even if its handler then
			// fails.
			printMessage(message);
		}

		// Parse context
		switch (context) {
		
			case "ping":
				print("PING!");
				Object[] pingArg = { "Ping reply!" };
				// Ping is answered directly without a handler, with a reply sent on /ping.
				sendOSC("/ping", pingArg);
			break;
		
			case "application": {
				ApplicationHandler applicationHandler = handlers.getApplicationHandler();
				applicationHandler.execute(tags, args);
				}
				break;
				
			case "cue": {
				CueHandler cueHandler = handlers.getCueHandler();
				cueHandler.execute(tags, args);
				}
				break;
				
			case "transport": {
				TransportHandler transportHandler = handlers.getTransportHandler();
				transportHandler.execute(tags, args);
				}
				break;
				
			case "scene": {
				SceneHandler sceneHandler = handlers.getSceneHandler();
				sceneHandler.execute(tags, args);
				}
				break;
				
			case "cursor": {
				CursorHandler cursorHandler = handlers.getCursorHandler();
				// The second segment must be an integer, or parseInt throws NumberFormatException;
				// once it is removed, tags [select] reach the handler.
				int cursorIndex = Integer.parseInt(tags.removeFirst());
				cursorHandler.execute(cursorIndex, tags, args);
				}
				break;
				
			case "track":
				handlers.getTrackHandler();
		        break;
			
			case "listener": {
				ListenerHandler listenerHandler = handlers.getListenerHandler();
				// Only the command name is passed on; any segments after it are dropped.
				String commandName = tags.removeFirst();
				listenerHandler.execute(commandName, args);
				}
				break;
				
			case "projectRemotes": {
				ProjectRemotesHandler projectRemotesHandler = handlers.getProjectRemotesHandler();
				// Same index rule as cursor: the second segment is parsed as an integer before the
				// remaining tags are handed over.
				int projectRemotesIndex = Integer.parseInt(tags.removeFirst());
				projectRemotesHandler.execute(projectRemotesIndex, tags, args);
				}
				break;
		}

	}

	public static LinkedList<String> parseAddress(OscMessageNode message) {
		LinkedList<String> tags = new LinkedList<>();
		// Splitting on "/" yields an empty first element for addresses that start with a slash,
		// which the next line removes.
		Collections.addAll(tags, message.getAddress().split("/"));
		tags.removeFirst();
		return tags;
	}

	public void sendOSC(String address, Object[] args) {
		try {
			oscClient.sendOSCMessage(address, args);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void printMessage(OscMessageNode oscMessage) {
		String address = oscMessage.getAddress();
		String typeTag = oscMessage.getTypeTag();
		print("OSC Recevied: Address: " + address + ": Type: " + typeTag);
	}

	public void print(String text) {
		this.host.println(text);
	}
}
