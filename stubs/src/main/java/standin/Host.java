// Stand-in for the DAW host: loads the extension, runs it on one thread and holds the objects it asks for.
package standin;

import com.bitwig.extension.ExtensionDefinition;
import com.bitwig.extension.api.opensoundcontrol.OscModule;
import com.bitwig.extension.controller.ControllerExtension;
import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.Application;
import com.bitwig.extension.controller.api.Arranger;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorTrack;
import com.bitwig.extension.controller.api.DocumentState;
import com.bitwig.extension.controller.api.Preferences;
import com.bitwig.extension.controller.api.Project;
import com.bitwig.extension.controller.api.SceneBank;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.bitwig.extension.controller.api.Signal;
import com.bitwig.extension.controller.api.TrackBank;
import com.bitwig.extension.controller.api.Transport;
import com.illposed.osc.transport.OSCPort;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Runs init, exit, scheduled tasks and every incoming OSC message on one thread, as the DAW runs an
 * extension. The same call with the same arguments always returns the same object, so a test or a
 * run reaches the objects the extension observes by repeating the call that made them.
 */
public final class Host implements ControllerHost {
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread hostThread = new Thread(task, "host");
		hostThread.setDaemon(true);
		return hostThread;
	});
	private final Map<String, Object> objects = new ConcurrentHashMap<>();
	private final List<OSCPort> sockets = new CopyOnWriteArrayList<>();
	private final OscModule oscModule = new Osc(this);
	private final Preferences preferences = new Settings();
	private ControllerExtension extension;
	/** Calls on the DAW's objects are printed once init is done. */
	private volatile boolean started;

	/**
	 * Does the DAW's part in loading the extension: finds its definition through META-INF/services,
	 * prints its name and version, creates it and runs init on the host thread.
	 */
	public static Host start() {
		ControllerExtensionDefinition definition = (ControllerExtensionDefinition) ServiceLoader
				.load(ExtensionDefinition.class).findFirst().orElseThrow();
		System.out.println(definition.getName() + " " + definition.getVersion());
		Host host = new Host();
		host.run(() -> {
			host.extension = definition.createInstance(host);
			host.extension.init();
			host.started = true;
		});
		return host;
	}

	/** Runs exit on the host thread, then closes the sockets and the thread; later calls do nothing. */
	public synchronized void stop() {
		if (thread.isShutdown()) {
			return;
		}
		run(() -> extension.exit());
		for (OSCPort socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		thread.shutdownNow();
	}

	/** Runs a task on the host thread and waits for it: how the DAW's user acts on the objects. */
	public void run(Runnable task) {
		try {
			thread.submit(guarded(task)).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls every observer the extension added to an object through the given add…Observer method. */
	public void fire(Object object, String addMethod, Object... args) {
		for (Object observer : ApiObject.observers(object, addMethod)) {
			try {
				callbackMethod(observer).invoke(observer, args);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Method callbackMethod(Object observer) {
		for (Class<?> type : observer.getClass().getInterfaces()) {
			for (Method method : type.getMethods()) {
				if (Modifier.isAbstract(method.getModifiers())) {
					return method;
				}
			}
		}
		throw new IllegalArgumentException("not a callback: " + observer);
	}

	void execute(Runnable task) {
		thread.execute(guarded(task));
	}

	<T extends OSCPort> T keep(T socket) {
		sockets.add(socket);
		return socket;
	}

	void called(String call) {
		if (started) {
			System.out.println("host: " + call);
		}
	}

	/** A call as it is printed and remembered, e.g. getItemAt(2) or createCursorTrack("a", 8). */
	static String call(String method, Object... args) {
		List<String> shown = new ArrayList<>();
		for (Object arg : args) {
			shown.add(arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg));
		}
		return method + "(" + String.join(", ", shown) + ")";
	}

	/** An exception thrown by the extension is printed with its trace, and the host goes on. */
	private static Runnable guarded(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		};
	}

	/** The object a call of the host makes, named by its id where the call gives one. */
	private <T> T object(Class<T> type, String method, Object... args) {
		String name = method.replaceFirst("^(create|get)", "");
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1) + (args.length > 0 ? call("", args) : "");
		String path = args.length > 0 && args[0] instanceof String ? (String) args[0] : name;
		return type.cast(objects.computeIfAbsent(call(method, args), k -> ApiObject.make(this, type, path)));
	}

	private <T> T setting(Class<T> type, Supplier<T> create, String method, Object... args) {
		return type.cast(objects.computeIfAbsent("preferences." + call(method, args), k -> create.get()));
	}

	@Override
	public void println(String s) {
		// This stub writes the text to standard output, where the DAW writes it to its controller
		// script console.
		System.out.println(s);
	}

	@Override
	public void showPopupNotification(String text) {
		// This stub prints the text to standard output after a "popup: " prefix, where the DAW
		// shows it as a popup notification.
		System.out.println("popup: " + text);
	}

	@Override
	public void scheduleTask(Runnable callback, long delay) {
		thread.schedule(guarded(callback), delay, TimeUnit.MILLISECONDS);
	}

	@Override
	public OscModule getOscModule() {
		return oscModule;
	}

	@Override
	public Preferences getPreferences() {
		return preferences;
	}

	@Override
	public DocumentState getDocumentState() {
		return object(DocumentState.class, "getDocumentState");
	}

	@Override
	public Project getProject() {
		return object(Project.class, "getProject");
	}

	@Override
	public Application createApplication() {
		return object(Application.class, "createApplication");
	}

	@Override
	public Transport createTransport() {
		return object(Transport.class, "createTransport");
	}

	@Override
	public Arranger createArranger() {
		return object(Arranger.class, "createArranger");
	}

	@Override
	public SceneBank createSceneBank(int numScenes) {
		return object(SceneBank.class, "createSceneBank", numScenes);
	}

	@Override
	public TrackBank createTrackBank(int numTracks, int numSends, int numScenes, boolean hasFlatTrackList) {
		return object(TrackBank.class, "createTrackBank", numTracks, numSends, numScenes, hasFlatTrackList);
	}

	@Override
	public CursorTrack createCursorTrack(String id, String name, int numSends, int numScenes,
			boolean shouldFollowSelection) {
		return object(CursorTrack.class, "createCursorTrack", id, name, numSends, numScenes, shouldFollowSelection);
	}

	/** The preferences: each setting starts from its initial value, a number setting keeps its range. */
	private final class Settings implements Preferences {
		@Override
		public SettableRangedValue getNumberSetting(String label, String category, double minValue, double maxValue,
				double stepResolution, String unit, double initialValue) {
			return setting(SettableRangedValue.class, () -> new Values.Ranged(minValue, maxValue, initialValue),
					"getNumberSetting", label, category, minValue, maxValue, stepResolution, unit, initialValue);
		}

		@Override
		public SettableStringValue getStringSetting(String label, String category, int numChars, String initialText) {
			return setting(SettableStringValue.class, () -> new Values.Text(initialText), "getStringSetting", label,
					category, numChars, initialText);
		}

		@Override
		public SettableBooleanValue getBooleanSetting(String label, String category, boolean initialValue) {
			return setting(SettableBooleanValue.class, () -> new Values.Bool(initialValue), "getBooleanSetting", label,
					category, initialValue);
		}

		@Override
		public Signal getSignalSetting(String label, String category, String action) {
			return setting(Signal.class, Values.Trigger::new, "getSignalSetting", label, category, action);
		}
	}
}
