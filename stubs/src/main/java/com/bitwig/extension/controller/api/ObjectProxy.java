// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

public interface ObjectProxy {
	BooleanValue exists();

	void subscribe();

	void unsubscribe();

	boolean isSubscribed();
}
