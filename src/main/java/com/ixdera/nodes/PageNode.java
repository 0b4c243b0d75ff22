/*
 * Wraps one eight-slot Bitwig cursor remote-controls page, made on the project's root track group,
 * a track or a device, and mirrors its page name, selected index and page-name list to an OSC
 * client. Each constructor fills host, client and page, then setPageAttributes registers observers
 * and creates one ControlParameterNode per slot. Observer-driven messages go out only while listen
 * is true, and setListenMode turns listen on only for the page whose type matches the mode.
 * Incoming OSC tags arrive through execute. Addresses are built from the project prefix or the
 * track path, plus "page" and the parameter name.
 */
package com.ixdera.nodes;

import com.bitwig.extension.controller.api.ControllerHost;
import com.bitwig.extension.controller.api.CursorRemoteControlsPage;
import com.bitwig.extension.controller.api.IntegerValue;
import com.bitwig.extension.controller.api.SettableIntegerValue;
import com.bitwig.extension.controller.api.StringArrayValue;
import com.bitwig.extension.controller.api.StringValue;
import com.bitwig.extension.controller.api.Track;
import com.ixdera.bitwig.osc.OscClient;
import com.ixdera.modules.ProjectHandler;
import com.ixdera.modules.ProjectRemotesHandler;
import com.ixdera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class PageNode {
	
	/**
	 * Sizes the cursor page, both per-slot arrays and every per-slot loop, so all of them must
	 * agree.
	 */
	public static final int PAGE_SIZE = 8;
	private TrackNode trackNode;
	private DeviceNode deviceNode;
	private ControllerHost host;
	private OscClient oscClient;
	private StringValue pageName = null;
	private boolean listen = false;
	private CursorRemoteControlsPage remoteControlPage;
	private int id;
	private ControlParameterNode[] controlParameters;
	private boolean[] listenStates;
	
	private StringArrayValue pageNames;
	private IntegerValue pageCount;
	private SettableIntegerValue pageIndex;
	private ArrayList<String> livePars = new ArrayList<String>();
	private String pageType;
	
	/**
	 * Commands listed here are routed by execute to the get/set switch; any other command falls
	 * through to the named-command switch.
	 */
	private ArrayList<String> supportedPars = new ArrayList<String>(Arrays.asList("index", "includeModVal"));
	private boolean includeModVal;
	
	private ProjectHandler projectHandler;
	private Track rootTrackGroup;
	private ProjectRemotesHandler projectRemotesHandler;
	private String name;
	
	/**
	 * Shared base: listen stays false, so no observer callback sends anything until setListenMode
	 * or setListen enables it.
	 */
	public PageNode(int id) {
		this.id = id;
		includeModVal = true;
	}
	
	public PageNode(ProjectRemotesHandler projectRemotesHandler, int id){
		this(id);
		this.projectRemotesHandler = projectRemotesHandler;
		projectHandler = projectRemotesHandler.getProjectHandler();
		pageType = "project";
		rootTrackGroup = projectHandler.getRootTrackGroup();
		host = projectHandler.getHost();
		oscClient = projectHandler.getClient();
		name = "project_remote_"+StringUtils.toString(id);
		// The page name is "project_remote_" followed by the id's string form. host and oscClient
		// are assigned before setPageAttributes, which builds the slot nodes that receive this
		// node.
		remoteControlPage = rootTrackGroup.createCursorRemoteControlsPage(name, PAGE_SIZE, null);
		setPageAttributes(remoteControlPage);
	}
	
	public PageNode(TrackNode trackNode, int id){
		this(id);
		pageType = "track";
		// Track pages have no device; getDevice returns null for them.
		deviceNode = null;
		this.trackNode = trackNode;
		host = this.trackNode.getHost();
		oscClient = this.trackNode.getClient();
		name = "track_remote_"+StringUtils.toString(id);
		remoteControlPage = trackNode.getTrack().createCursorRemoteControlsPage(name, PAGE_SIZE, null);
		setPageAttributes(remoteControlPage);
	}
	
	public PageNode(DeviceNode deviceNode, int id){
		this(id);
		pageType = "device";
		this.deviceNode = deviceNode;
		trackNode = deviceNode.getTrack();
		host = trackNode.getHost();
		oscClient = trackNode.getClient();
		name = "device_remote_"+StringUtils.toString(id);
		remoteControlPage = deviceNode.getDevice().createCursorRemoteControlsPage(name, PAGE_SIZE, null);
		setPageAttributes(remoteControlPage);
	}
	
	/**
	 * Order matters: the arrays must exist before initControlPars fills them, and getPar and
	 * setListen assume all eight slots are filled.
	 */
	public void setPageAttributes(CursorRemoteControlsPage page){
		pageNames = page.pageNames();
		pageCount = page.pageCount();
		pageName = page.getName();
		pageIndex = page.selectedPageIndex(); 
		controlParameters = new ControlParameterNode[PAGE_SIZE];
		listenStates = new boolean[PAGE_SIZE];
		setObservers();
		initControlPars();
	}
	
	public void setObservers(){
		// Marking interest lets get() return live values, which flush depends on; pageCount is
		// marked but gets no observer.
		pageNames.markInterested();
		pageCount.markInterested();
		pageName.markInterested();
		pageIndex.markInterested();

		pageNames.addValueObserver((newValue) -> pageCallback(newValue, "pageNames"));
		pageName.addValueObserver((newValue) -> pageCallback(newValue, "name"));
		pageIndex.addValueObserver((newValue) -> pageCallback(newValue, "index"));
	}
	
	public void initControlPars(){
		for(int i = 0; i < PAGE_SIZE; i++){
			ControlParameterNode controlParameterNode = new ControlParameterNode(this, i);
			controlParameters[i] = controlParameterNode;
			// Each slot takes the page's current listen flag, which is false while a constructor
			// runs.
			listenStates[i] = listen;
		}
	}
	
	/**
	 * Sends the full current state directly, without going through pageCallback, so it ignores the
	 * listen flag.
	 */
	public void flush() {
		sendOSC("name", pageName.get(), true);
		sendOSC("index", pageIndex.get(), true);
		sendOSC("pageNames", pageNames.get(), true);
		sendOSC("includeModVal", getIncludeModVal(), true);
	}
	
	public int getId(){
		return id;
	}
	
	public TrackNode getTrack(){
		return trackNode;
	}
	
	public DeviceNode getDevice(){
		return deviceNode;
	}
	
	public ControllerHost getHost(){
		return host;
	}
	
	public OscClient getClient(){
		return oscClient;
	}
	
	public CursorRemoteControlsPage getPage(){
		return remoteControlPage;
	}
	
	public String getPageType(){
		return pageType;
	}
	
	public boolean getIncludeModVal(){
		return includeModVal;
	}
	
	/**
	 * pageCallback and the slot scope update run only on a real change. The field is assigned
	 * afterwards, but the callback already sends the new value.
	 */
	public void setIncludeModVal(boolean include){
		boolean prevVal = getIncludeModVal();
		if(prevVal != include){
			pageCallback(include, "includeModVal");
			setParsScope(include);
		}
		includeModVal = include;
	}
	
	public void setParsScope(boolean full){
		for(int i = 0; i < PAGE_SIZE; i++){
			getPar(i).setFullScope(full);
		}
	}
	
	public ProjectRemotesHandler getProjectRemotesHandler(){
		return projectRemotesHandler;
	}
	
	/**
	 * listenCallback fires only on a change, yet the flag is pushed to all eight slots on every
	 * call.
	 */
	public void setListen(boolean listen) {
		boolean prevValue = this.listen;
		this.listen = listen;
		if(prevValue != listen){
			listenCallback(this.listen);
		}
		for (int i = 0; i < PAGE_SIZE; i++) {
			getPar(i).setListen(listen);
		}
	}

	public boolean getListen() {
		return listen;
	}
	
	public void listenCallback(boolean listen){
	}
	
	public boolean canBroadcast(){
		return listen;
	}
	
	// Only the page whose type matches the selected control-page mode listens.
	public void setListenMode(String mode) {
		// flush runs only where listen is switched on, so the client gets a snapshot at once. An
		// unrecognised mode leaves listen as it was but is still passed on to the slots.
		switch (mode) {
		case "Off":
			setListen(false);
			break;
		case "Track":
			setListen(false);
			break;
		case "ProjectControlPage":
			switch(getPageType()){
			case "project":
				setListen(true);
				flush();
				break;
			case "track":
				setListen(false);
				break;
			case "device":
				setListen(false);
				break;
			}
			break;
		case "TrackControlPage":
			switch(getPageType()){
			case "project":
				setListen(false);
				break;
			case "track":
				setListen(true);
				flush();
				break;
			case "device":
				setListen(false);
				break;
			}
			break;
		case "DeviceControlPage":
			switch(getPageType()){
			case "project":
				setListen(false);
				break;
			case "track":
				setListen(false);
				break;
			case "device":
				setListen(true);
				flush();
				break;
			}
			break;
		case "LauncherClip":
			setListen(false);
			break;
		case "ClipSlot":
			setListen(false);
			break;
		}
		
		setParsListenMode(mode);
	}
	
	public void pageCallback(Object[] newValue, String parName) {
		// While not listening, changes are dropped, not queued.
		if(!canBroadcast()){
			return;
		}
		sendOSC(parName, newValue, true);
	}
	
	/**
	 * Wraps a single value, e.g. index 2 becomes {2}, for the array overload.
	 */
	public void pageCallback(Object newValue, String parName){
		Object[] args = {newValue};
		pageCallback(args, parName);
	}
	
	public void initCallback() {
		// Only project pages announce "add", sent without the "page" tag, so the address is the
		// prefix, "p<id>", then "add".
		if("project".equals(getPageType())){
			sendOSC("add", new Object[]{}, false);
		}
	}
	
	public void execute(LinkedList<String> oscTags, Object[] args){
		// The first tag is removed from the caller's list and used as the command; the last
		// remaining tag picks the action. For example ["index","set"] gives command "index" and
		// action "set", which calls setProperty. If no tag remains after the removal, getLast
		// throws NoSuchElementException.
		String command = oscTags.removeFirst();
		if(supportedPars.contains(command)){
			switch(oscTags.getLast()){
			case "get":
				break;
			case "set":
				setProperty(command, args);
				break;
			default:
				break;
			}
		}else{
			switch(command){
			case "restoreAutomationControl":
				restoreAutomationControls();
				break;
			default:
				break;
			}
		}
	}
	
	public void setProperty(String name, Object[] args){
		switch(name){
		case "index":
			// args[0] must be an Integer, or the cast throws ClassCastException.
			remoteControlPage.selectedPageIndex().set((int) args[0]);
			break;
		case "includeModVal":
			setIncludeModVal((boolean) args[0]);
			break;
		default:
			break;
		}
	}
	
	public String[] getNames(){
		return pageNames.get();
	}
	
	public String getName(int index){
		return pageNames.get(index);
	}
	
	public String getPageName(){
		return pageName.get();
	}
	
	public void setPageIndex(int index) {
		pageIndex.set(index);
	}
	
	public int getPageIndex() {
		return pageIndex.get();
	}
	
	public void movePage(boolean forward){
		if(forward){
			remoteControlPage.selectNextPage(false);
		}else{
			remoteControlPage.selectPreviousPage(false);
		}
	}
	
	public ControlParameterNode getPar(int index){
		return controlParameters[index];
	}
	
	public void setParsListenMode(String mode){
		for(int i = 0; i < PAGE_SIZE; i++){
			getPar(i).setListenMode(mode);
		}
	}
	
	public void restoreAutomationControls(){
		for(int i = 0; i < PAGE_SIZE; i++){
			getPar(i).restoreAutomationControl();
		}
	}
	
	/**
	 * With live true the prefix is skipped, giving just "p" plus the id. Otherwise, for id 2 and
	 * prefix [a, b], the result is [a, b, "p2"].
	 */
	public ArrayList<String> getProjectPath(boolean live){
		ArrayList<String> addressTags = new ArrayList<String>();
		if(!live){
			addressTags = new ArrayList<String>(getProjectRemotesHandler().getPathPrefix());
		}
		String pRemotesId = "p"+StringUtils.toString(id);
		addressTags.add(pRemotesId);
		return addressTags;
	}
	
	public ArrayList<String> getPath(boolean addPageTag){
		ArrayList<String> addressTags;
		// Track and device pages both take the track's path, so a device page's address holds no
		// device tag.
		if (getPageType().equals("project")){
			addressTags = getProjectPath(false);
		}else {
			addressTags = getTrack().getPath(false);
		}
		if (addPageTag) {
			addressTags.add("page");
		}
		return addressTags;
	}
	
	public String formatPath(String parName, boolean addPageTag){
		ArrayList<String> simpleTags = getPath(addPageTag);
		// The parameter name is always the last tag, after the optional "page" tag.
		simpleTags.add(parName);
		return StringUtils.formatAddress(simpleTags);
	}
	
	public void sendOSC(String parName, Object[] args, boolean addPageTag){
		try {
			oscClient.sendOSCMessage(formatPath(parName, addPageTag), args );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendOSC(String parName, Object arg, boolean addPageTag){
		Object[] args = {arg};
		sendOSC(parName, args, addPageTag);
	}
	
	public void print(String message){
		// Writes to the controller host's console.
		host.println(message);
	}
}
