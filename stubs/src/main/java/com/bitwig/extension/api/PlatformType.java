// Stand-in for the DAW's extension API: only what this extension calls.
package com.bitwig.extension.api;

public enum PlatformType {
	WINDOWS, LINUX, MAC
}
