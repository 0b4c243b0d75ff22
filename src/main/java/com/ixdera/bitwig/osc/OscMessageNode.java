/*
 * Wraps an incoming OSC message as address, argument list and type tag, so the parser and handlers
 * can work without the host message type.
 */
package com.ixdera.bitwig.osc;

import com.bitwig.extension.api.opensoundcontrol.OscMessage;

import java.util.List;

public class OscMessageNode {
	private final String address;
	private final List<?> args;
	private String typeTag;

	public OscMessageNode(OscMessage message) {
		this(message.getAddressPattern(), message.getArguments(), message.getTypeTag());
	}

	public OscMessageNode(String address, List<?> args, String typeTag) {
		this.address = address;
		this.args = args;
		this.typeTag = typeTag;
	}

	public String getAddress() {
		return this.address;
	}

	public Object[] getArgs() {
		// A null argument list becomes an empty array, so callers never get null; each call
		// returns a fresh array.
		return this.args == null ? new Object[0] : this.args.toArray();
	}
	
	public String getTypeTag() {
		return this.typeTag;
	}
}
