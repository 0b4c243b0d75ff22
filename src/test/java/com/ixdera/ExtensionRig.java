package com.ixdera;

import com.bitwig.extension.controller.api.CursorTrack;
import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPacketEvent;
import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCPacketListener;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortInBuilder;
import com.illposed.osc.transport.OSCPortOut;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import standin.Host;

import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the extension as the DAW does, on the stand-in host, and talks to it as an OSC client:
 * sends to the "Bitwig In Port" and listens where the extension sends. Registered on a test class,
 * it starts the extension once for the class and drops what is left over before each test.
 */
public class ExtensionRig implements BeforeAllCallback, AfterAllCallback, BeforeEachCallback {
	public static final int IN_PORT = 8088;
	public static final int OUT_PORT = 9099;
	private static final long WAIT_MS = 3000;
	private static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

	static {
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				printed.add(line);
				super.println(line);
			}
		});
	}

	public Host host;
	private final BlockingQueue<OSCMessage> received = new LinkedBlockingQueue<>();
	private OSCPortIn receiver;
	private OSCPortOut sender;

	public void open() throws Exception {
		receiver = new OSCPortInBuilder().setLocalPort(OUT_PORT).setPacketListener(new OSCPacketListener() {
			@Override
			public void handlePacket(OSCPacketEvent event) {
				collect(event.getPacket());
			}

			@Override
			public void handleBadData(OSCBadDataEvent event) {
			}
		}).build();
		receiver.startListening();
		sender = new OSCPortOut(InetAddress.getLoopbackAddress(), IN_PORT);
		printed.clear();
		host = Host.start();
	}

	public void close() throws Exception {
		host.stop();
		receiver.close();
		sender.close();
	}

	private void collect(OSCPacket packet) {
		if (packet instanceof OSCBundle) {
			((OSCBundle) packet).getPackets().forEach(this::collect);
		} else {
			received.add((OSCMessage) packet);
		}
	}

	public void send(String address, Object... args) throws Exception {
		sender.send(new OSCMessage(address, Arrays.asList(args)));
	}

	/** Acts as the DAW's user, on the host thread. */
	public void act(Runnable action) {
		host.run(action);
	}

	/** Waits for the next message at the address, skipping others, and checks its arguments. */
	public List<Object> expect(String address, Object... args) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		OSCMessage message;
		do {
			message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			assertNotNull(message, "no message at " + address);
		} while (!message.getAddress().equals(address));
		assertEquals(Arrays.asList(args), message.getArguments(), address);
		return message.getArguments();
	}

	/** Checks that nothing arrives at the address before the reply to a ping sent after it. */
	public void expectNone(String address) throws Exception {
		List<OSCMessage> before = untilPingReply();
		for (OSCMessage message : before) {
			if (message.getAddress().equals(address)) {
				fail("unexpected " + address + " " + message.getArguments());
			}
		}
	}

	/** Drops every message that is sent before the reply to a ping. */
	public void sync() throws Exception {
		untilPingReply();
	}

	private List<OSCMessage> untilPingReply() throws Exception {
		send("/ping");
		List<OSCMessage> before = new java.util.ArrayList<>();
		long end = System.currentTimeMillis() + WAIT_MS;
		OSCMessage message;
		while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (message.getAddress().equals("/ping") && message.getArguments().equals(List.of("Ping reply!"))) {
				return before;
			}
			before.add(message);
		}
		return fail("no ping reply");
	}

	/** Waits for the host or the extension to print the line. */
	public void expectPrinted(String line) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		String next;
		do {
			next = printed.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			assertNotNull(next, "not printed: " + line);
		} while (!next.equals(line));
	}

	/** The cursor track the extension made for slot n, by the same call. */
	public CursorTrack cursorTrack(int n) {
		return host.createCursorTrack("cursor_track_" + n, "Cursor Track " + n, 8, 200, true);
	}

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		open();
	}

	@Override
	public void afterAll(ExtensionContext context) throws Exception {
		close();
	}

	@Override
	public void beforeEach(ExtensionContext context) throws Exception {
		sync();
		printed.clear();
	}
}
