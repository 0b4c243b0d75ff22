// Stand-in for the DAW host: one generic object for every API object that is not a value.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands out one child per method and arguments, made on the first call (a value or another object,
 * by return type); keeps its subscription and the observers added to it; prints every other call,
 * e.g. "host: cursor_track_0.clipLauncherSlotBank().getItemAt(2).launch()".
 */
final class ApiObject implements InvocationHandler {
	private final Host host;
	private final String path;
	private final Map<String, Object> children = new ConcurrentHashMap<>();
	private final Map<String, List<Object>> observers = new ConcurrentHashMap<>();
	private volatile boolean subscribed = true;

	private ApiObject(Host host, String path) {
		this.host = host;
		this.path = path;
	}

	/** A value of the kind the type asks for, or else a new object with that path. */
	static Object make(Host host, Class<?> type, String path) {
		try {
			for (Class<?> kind : Values.KINDS) {
				if (type.isAssignableFrom(kind)) {
					// A value here is made with no arguments, so it holds nothing read from a
					// project in the DAW.
					return kind.getDeclaredConstructor().newInstance();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new ApiObject(host, path));
	}

	/** The observers added to a proxy made here through the given add…Observer method. */
	static List<Object> observers(Object object, String addMethod) {
		ApiObject target = (ApiObject) Proxy.getInvocationHandler(object);
		return target.observers.getOrDefault(addMethod, List.of());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
		if (method.isDefault()) {
			return InvocationHandler.invokeDefault(proxy, method, arguments);
		}
		Object[] args = arguments == null ? new Object[0] : arguments;
		String name = method.getName();
		switch (name) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return path;
			case "subscribe":
				subscribed = true;
				return null;
			case "unsubscribe":
				subscribed = false;
				return null;
			case "isSubscribed":
				return subscribed;
		}
		String call = Host.call(name, args);
		if (name.startsWith("add") && name.endsWith("Observer")) {
			observers.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(args[args.length - 1]);
			return null;
		}
		if (method.getReturnType() == void.class) {
			host.called(path + "." + call);
			return null;
		}
		return children.computeIfAbsent(call, k -> make(host, method.getReturnType(), path + "." + call));
	}
}
