package com.ixdera;

import com.bitwig.extension.controller.api.CursorTrack;
import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPacketEvent;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Starts the extension as the DAW does, on the stand-in host, and talks to it as an OSC client:
 * sends to the "Bitwig In Port" and listens where the extension sends. Registered on a test class,
 * it starts the extension once for the class and drops what is left over before each test.
 */
public class ExtensionRig implements BeforeAllCallback, AfterAllCallback, BeforeEachCallback {
	public static final int IN_PORT = 8088;
	public static final int OUT_PORT = 9099;
	private static final long WAIT_MS = 3000;
	/**
	 * Static because System.out is replaced once per JVM below, so every rig in the run shares
	 * this one queue.
	 */
	private static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

	static {
		// Only lines printed through println(String) are queued for expectPrinted. Each is still
		// echoed to the real output, with autoflush on.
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
		// This listens where the extension sends (OUT_PORT). Bundles are unpacked in receive, so
		// tests see only single messages, in arrival order.
		receiver = new OSCPortInBuilder().setLocalPort(OUT_PORT).setPacketListener(new OSCPacketListener() {
			@Override
			public void handlePacket(OSCPacketEvent event) {
				receive(event.getPacket());
			}

			// Malformed packets are dropped without a trace, so in a test they show up only as a
			// missing message after WAIT_MS.
			@Override
			public void handleBadData(OSCBadDataEvent event) {
			}
		}).build();
		receiver.startListening();
		sender = new OSCPortOut(InetAddress.getLoopbackAddress(), IN_PORT);
		// Cleared before start-up, not after, so the host's and extension's start-up lines stay
		// available to expectPrinted.
		printed.clear();
		host = Host.start();
		// Scheduled after the extension's own start-up tasks (pins at 20 to 100 ms), so it runs last.
		CountDownLatch settled = new CountDownLatch(1);
		host.scheduleTask(settled::countDown, 100);
		// The await result is ignored: if the task never runs, open still returns after WAIT_MS
		// and the tests go on.
		settled.await(WAIT_MS, TimeUnit.MILLISECONDS);
	}

	public void close() throws Exception {
		host.stop();
		receiver.close();
		sender.close();
	}

	private void receive(OSCPacket packet) {
		if (packet instanceof OSCBundle) {
			((OSCBundle) packet).getPackets().forEach(this::receive);
		} else {
			// This assumes every packet that is not a bundle is an OSCMessage.
			received.add((OSCMessage) packet);
		}
	}

	public void send(String address, Object... args) throws Exception {
		sender.send(new OSCMessage(address, Arrays.asList(args)));
	}

	/** Acts as the DAW's user on the host thread, once what was sent before is handled and dropped. */
	public void act(Runnable action) throws Exception {
		// The sync ensures every earlier send has been handled before the action changes host
		// state, so replies cannot interleave out of order.
		sync();
		host.run(action);
	}

	/** Waits for this message, skipping others. */
	public void expect(String address, Object... args) throws InterruptedException {
		// There is one deadline for the whole wait, not one per message, so skipping many messages
		// cannot stretch it past WAIT_MS.
		long end = System.currentTimeMillis() + WAIT_MS;
		List<Object> expected = Arrays.asList(args);
		List<Object> seen = null;
		while (true) {
			OSCMessage message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (message == null) {
				// This always fails, because a matching message would have returned. It shows the
				// last arguments seen at this address, or null if none came.
				assertEquals(expected, seen, "no such message at " + address);
			} else if (message.getAddress().equals(address)) {
				seen = message.getArguments();
				if (seen.equals(expected)) {
					return;
				}
			}
		}
	}

	/** Checks that the very next message is this one. */
	public void next(String address, Object... args) throws InterruptedException {
		// Unlike expect, nothing is skipped: another message at the head of the queue fails the
		// test.
		OSCMessage message = poll(address, System.currentTimeMillis() + WAIT_MS);
		// Comparing address and arguments as one string makes a failure show both parts side by
		// side.
		assertEquals(address + " " + Arrays.asList(args), message.getAddress() + " " + message.getArguments());
	}

	private OSCMessage poll(String address, long end) throws InterruptedException {
		OSCMessage message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		assertNotNull(message, "no message at " + address);
		return message;
	}

	/** The arguments of every message at the address that comes before the reply to a ping sent now. */
	public List<List<Object>> collect(String address) throws Exception {
		send("/ping");
		long end = System.currentTimeMillis() + WAIT_MS;
		List<List<Object>> found = new ArrayList<>();
		OSCMessage message;
		// This ends only at "/ping" with "Ping reply!". A "/ping" carrying "Ping!" counts as an
		// ordinary message, and every poll shares one deadline.
		while (!(message = poll("/ping", end)).getAddress().equals("/ping")
				|| !message.getArguments().equals(List.of("Ping reply!"))) {
			if (message.getAddress().equals(address)) {
				found.add(message.getArguments());
			}
		}
		return found;
	}

	public void expectNone(String address) throws Exception {
		assertEquals(List.of(), collect(address), address);
	}

	/** Drops every message sent before the reply to a ping. */
	public void sync() throws Exception {
		// The collected list is discarded. Only the draining up to the ping reply matters here.
		collect("");
	}

	/** Waits for the host or the extension to print a line that starts so. */
	public void expectPrinted(String line) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		String next;
		do {
			// Lines that do not match are consumed, so a later expectPrinted cannot see them.
			next = printed.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			assertNotNull(next, "not printed: " + line);
		} while (!next.startsWith(line));
	}

	/** The cursor track the extension made for slot n, by the same call. */
	public CursorTrack cursorTrack(int n) {
		// Keep these arguments in step with the extension's call for slot n, so the test gets the
		// track the extension observes.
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
		// sync runs first, then printed is cleared, so lines printed while draining do not reach
		// the next test.
		sync();
		printed.clear();
	}
}
