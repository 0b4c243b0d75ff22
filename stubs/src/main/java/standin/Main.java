// Stand-in for the DAW: starts the extension as the DAW does, and stops it when input ends or on Ctrl-C.
package standin;

import java.io.IOException;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		Host host = Host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		while (System.in.read() != -1) {
		}
		host.stop();
	}
}
