// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.controller.api;

import com.bitwig.extension.callback.NoArgsCallback;

public interface Signal {
	void addSignalObserver(NoArgsCallback callback);
}
