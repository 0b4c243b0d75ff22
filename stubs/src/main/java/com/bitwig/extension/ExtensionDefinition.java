// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension;

import java.util.UUID;

public abstract class ExtensionDefinition {
	public abstract String getName();

	public abstract String getAuthor();

	public abstract String getVersion();

	public abstract UUID getId();

	public abstract int getRequiredAPIVersion();

	public abstract String getHelpFilePath();
}
