// Stand-in for the DAW host's OSC module: real OSC over UDP through JavaOSC.
package standin;

import com.bitwig.extension.api.opensoundcontrol.OscAddressSpace;
import com.bitwig.extension.api.opensoundcontrol.OscConnection;
import com.bitwig.extension.api.opensoundcontrol.OscMessage;
import com.bitwig.extension.api.opensoundcontrol.OscMethodCallback;
import com.bitwig.extension.api.opensoundcontrol.OscModule;
import com.bitwig.extension.api.opensoundcontrol.OscServer;
import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPacketEvent;
import com.illposed.osc.OSCPacketListener;
import com.illposed.osc.OSCSerializeException;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortInBuilder;
import com.illposed.osc.transport.OSCPortOut;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Osc implements OscModule {
	private final Host host;

	Osc(Host host) {
		this.host = host;
	}

	/**
	 * The address space argument is ignored, so replies coming back over this connection reach no
	 * handler, unlike Bitwig, where that address space receives them.
	 */
	@Override
	public OscConnection connectToUdpServer(String address, int port, OscAddressSpace addressSpace) {
		try {
			return new Connection(host.keep(new OSCPortOut(new InetSocketAddress(address, port))));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public OscAddressSpace createAddressSpace() {
		return new AddressSpace();
	}

	@Override
	public OscServer createUdpServer(OscAddressSpace addressSpace) {
		return new Server((AddressSpace) addressSpace);
	}

	/** Sends each message on its own, and each startBundle…endBundle group as one OSC bundle. */
	private static final class Connection implements OscConnection {
		private final OSCPortOut port;
		private List<OSCPacket> bundle;

		Connection(OSCPortOut port) {
			this.port = port;
		}

		@Override
		public void startBundle() {
			bundle = new ArrayList<>();
		}

		@Override
		public void sendMessage(String address, Object... arguments) throws IOException {
			OSCMessage message = new OSCMessage(address, Arrays.asList(arguments));
			if (bundle != null) {
				bundle.add(message);
			} else {
				send(message);
			}
		}

		@Override
		public void endBundle() throws IOException {
			OSCBundle packet = new OSCBundle(bundle);
			bundle = null;
			send(packet);
		}

		private void send(OSCPacket packet) throws IOException {
			try {
				port.send(packet);
			} catch (OSCSerializeException e) {
				throw new IOException(e);
			}
		}
	}

	private final class AddressSpace implements OscAddressSpace {
		private volatile boolean shouldLogMessages;
		private volatile OscMethodCallback defaultMethod;

		@Override
		public void setShouldLogMessages(boolean shouldLogMessages) {
			this.shouldLogMessages = shouldLogMessages;
		}

		@Override
		public void registerDefaultMethod(OscMethodCallback callback) {
			defaultMethod = callback;
		}

		void handle(OscMessage message) {
			if (shouldLogMessages) {
				host.println("OSC: " + message.getAddressPattern() + " " + message.getArguments());
			}
			if (defaultMethod != null) {
				defaultMethod.handle(null, message);
			}
		}
	}

	/**
	 * Listens on one UDP port at a time (a later start moves it) and hands every message, bundled or
	 * not, to the address space's default method on the host thread.
	 */
	private final class Server implements OscServer, OSCPacketListener {
		private final AddressSpace addressSpace;
		private OSCPortIn port;

		Server(AddressSpace addressSpace) {
			this.addressSpace = addressSpace;
		}

		@Override
		public void start(int portNumber) throws IOException {
			if (port != null) {
				port.close();
			}
			port = host.keep(new OSCPortInBuilder().setLocalPort(portNumber).setPacketListener(this).build());
			port.setDaemonListener(true);
			port.startListening();
		}

		@Override
		public void handlePacket(OSCPacketEvent event) {
			dispatch(event.getPacket());
		}

		private void dispatch(OSCPacket packet) {
			if (packet instanceof OSCBundle) {
				((OSCBundle) packet).getPackets().forEach(this::dispatch);
				return;
			}
			OSCMessage message = (OSCMessage) packet;
			String typeTag = message.isInfoSet() ? "," + message.getInfo().getArgumentTypeTags() : "";
			host.execute(() -> addressSpace.handle(new Message(message.getAddress(), message.getArguments(), typeTag)));
		}

		@Override
		public void handleBadData(OSCBadDataEvent event) {
			host.println("OSC: bad data: " + event.getException());
		}
	}

	private static final class Message implements OscMessage {
		private final String addressPattern;
		private final List<Object> arguments;
		private final String typeTag;

		Message(String addressPattern, List<Object> arguments, String typeTag) {
			this.addressPattern = addressPattern;
			this.arguments = arguments;
			this.typeTag = typeTag;
		}

		@Override
		public String getAddressPattern() {
			return addressPattern;
		}

		@Override
		public List<Object> getArguments() {
			return arguments;
		}

		@Override
		public String getTypeTag() {
			return typeTag;
		}
	}
}
