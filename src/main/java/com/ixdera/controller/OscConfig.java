/*
 * Registers the extension's preference settings with the Bitwig host and keeps handles to them so
 * other code can read their values through getters. The settings cover the OSC receive port, the
 * send address and port, a ping signal, print toggles for incoming and outgoing messages, the
 * cursor counts, a pin signal and the version. The send port, send address and both cursor counts
 * are copied once, in the constructor, which matches their "Requires Restart" labels. The receive
 * port and the print toggles are read live on each getter call. The static cursor getters read
 * static fields that only the constructor assigns, so an OscConfig must be built before they are
 * called.
 */
package com.ixdera.controller;

import com.bitwig.extension.api.opensoundcontrol.OscServer;
import com.bitwig.extension.controller.ControllerExtensionDefinition;
import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.DocumentState;
import com.bitwig.extension.controller.api.Preferences;
import com.bitwig.extension.controller.api.SettableBooleanValue;
import com.bitwig.extension.controller.api.SettableRangedValue;
import com.bitwig.extension.controller.api.SettableStringValue;
import com.bitwig.extension.controller.api.Signal;
import com.ixdera.bitwig.osc.OscClient;

public class OscConfig
{

   public final Preferences preferences;
   public final DocumentState documentState;
   public OscClient oscClient;
   public OscServer oscServer;
   public SettableRangedValue receivePortSetting;
   public SettableStringValue sendIpSetting;
   public SettableRangedValue sendPortSetting;
   private SettableBooleanValue printOutOSCSetting;
   public Signal sendPing;
   private ControllerHost host;
   private ControllerExtensionDefinition definition;
   private SettableStringValue versionSetting;
   private SettableBooleanValue printInOSCSetting;
   private SettableBooleanValue printDebugSetting;
   /**
    * Static, so the static getters read whichever OscConfig was constructed last; it stays null
    * until a constructor runs.
    */
   private static SettableRangedValue numCursorTracksSetting;

    private static SettableRangedValue numProjectCursorPagesSetting;
    private Signal pinAllCursorTracksSetting;
    /**
     * Fixed at construction from the two cursor settings; later changes to those preferences do
     * not alter them.
     */
    public final int NODE_COUNT;
    public final int PROJECT_COUNT;

    /**
     * The same two counts boxed as Integers, in the order node count then project count.
     */
    public final Object[] CURSOR_COUNTS;
	public static int receivePort;
	public static int sendPort;
	public static String sendIp;

    public OscConfig(ControllerHost host, ControllerExtensionDefinition definition)
    {
    	
        this.host = host;
        this.definition = definition;
		preferences = host.getPreferences();
        documentState = host.getDocumentState();
		// Range 1024 to 65535 with step 1 and default 8088; getRaw returns the port number itself,
		// not a normalized 0 to 1 value.
		receivePortSetting = this.preferences.getNumberSetting("Bitwig In Port", "OSC", 1024, 65535, 1, null,
				8088);
		sendIpSetting = this.preferences.getStringSetting("TouchDesigner IP Address (Requires Restart)", "OSC", 15, "127.0.0.1");
		sendPortSetting = this.preferences.getNumberSetting("TouchDesigner Port (Requires Restart)", "OSC", 1024, 65535, 1, "",  9099);
		sendPing = this.preferences.getSignalSetting("Send Ping", "Ping", "Send");
		printInOSCSetting = this.preferences.getBooleanSetting("Print Incoming Messages", "Debug", false);
		printOutOSCSetting = this.preferences.getBooleanSetting("Print Outgoing Messages", "Debug", false);
		numCursorTracksSetting = this.preferences.getNumberSetting(
				"Cursor Track Count (Requires Restart)",
				"Cursors",
				1,
				256,
				1,
				"",
				64
		);
        numProjectCursorPagesSetting = this.preferences.getNumberSetting(
                "Project Cursor Page Count (Requires Restart)",
                "Cursors",
                1,
                256,
                1,
                "",
                16
        );
        pinAllCursorTracksSetting = this.preferences.getSignalSetting("Pin All Cursor Tracks",  "Cursors", "Pin");



		// The text field holds 8 characters and starts with the definition's version.
		versionSetting = this.preferences.getStringSetting("Version", "Extension Details", 8, definition.getVersion());
		// After 50 ms the field is overwritten with the definition's version, so it shows the
		// running extension's version even if another value was stored.
		host.scheduleTask(() -> versionSetting.set(definition.getVersion()), 50);
		// Snapshot taken at construction; later edits to these preferences are seen only through
		// getSendPort and getSendIp.
		sendPort = (int) sendPortSetting.getRaw();
		sendIp = sendIpSetting.get();
		NODE_COUNT = getNumCursorTrackSetting();
        PROJECT_COUNT = getNumProjectCursorPagesSetting();
        CURSOR_COUNTS = new Object[]{NODE_COUNT, PROJECT_COUNT };
		// Marking the setting interested lets getReceivePort read it after initialization has
		// finished.
		receivePortSetting.markInterested();
    }

	public int getReceivePort()
	{
		return (int)receivePortSetting.getRaw();
	}
	
	public boolean getShowOutgoing()
	{
		return printOutOSCSetting.get();
	}
	
	public boolean getShowIncoming()
	{
		return printInOSCSetting.get();
	}

    /**
     * Static; throws NullPointerException if called before any OscConfig has been constructed.
     */
    public static int getNumCursorTrackSetting()
    {
        return (int) numCursorTracksSetting.getRaw();
    }
    public static int getNumProjectCursorPagesSetting()
    {
        return (int) numProjectCursorPagesSetting.getRaw();
    }

    public Signal getPinAllSetting(){
        return pinAllCursorTracksSetting;
    }
	
	/**
	 * Reads the live setting, unlike the sendPort static, which keeps the value from construction.
	 */
	public int getSendPort()
	{
		return (int)sendPortSetting.getRaw();
	}
	
	public String getSendIp()
	{
		return sendIpSetting.get();
	}
}
