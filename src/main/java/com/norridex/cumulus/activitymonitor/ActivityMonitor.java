package com.norridex.cumulus.activitymonitor;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.activitymonitor.event.ActivityEvent;
import com.norridex.cumulus.activitymonitor.event.ActivityListener;
import com.norridex.cumulus.activitymonitor.event.ConnectionsEvent;
import com.norridex.cumulus.activitymonitor.event.ConnectionsListener;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.utils.JPack;

/**
 * The ActivityMonitor class allows us to collect data about the server, such as activity, online users, and session information.
 *
 *
 */
public class ActivityMonitor {


	/**
	 * Field initializers such as m_native = 0 run before this body, so a handle set during
	 * initNative1 is not reset to 0.
	 */
	public ActivityMonitor(Server parentServer) {
		initNative1(parentServer);
		server = parentServer;
	}
	
	private native void initNative1(Server parentServer);

	
	private Server server;
	
	/**
	 * Gets the Server associated with this ActivityMonitor
	 * @return The Server associated with this ActivityMonitor
	 */
	public Server getServer() {
		return server;
	}
	
	
	/***************************************************************************
	 * ActivityListener / ConnectionsListener
	 ***************************************************************************/		
	
	/**
	 * Registers an ActivityListener to receive activity events.
	 * An ActivityListener object receive event notifications whenever the 
	 * client activity on the server changes.
	 * 
	 * @param listener ActivityListener to receive activity events
	 */
	public void addActivityListener(ActivityListener<ActivityMonitor> listener){
		// Both event managers are static and shared by every monitor. Listeners are keyed by the
		// native handle, and the fire methods look them up by that same handle.
		activityEventManager.addListener(m_native, this, listener);
	} 

	/**
	 * Removes a previously registered ActivityListener that was once added with addActivityListener().
	 * 
	 * @param listener ActivityListener to remove
	 */
	public void removeActivityListener(ActivityListener<ActivityMonitor> listener){
		// Removal uses the same handle key, so it only finds listeners added through this monitor.
		activityEventManager.removeListener(m_native, listener);
	}

	
	/**
	 * Registers a ConnectionsListener to be receive catalog connection events.
	 * Once you've created and registered a ConnectionsListener, it receives
	 * event notifications until it's removed from the ActivityMonitor with 
	 * <code>removeConnectionsListener</code>.
	 * 
	 * @param listener ConnectionsListener to receive catalog connection events
	 */
	public void addConnectionsListener(ConnectionsListener<ActivityMonitor> listener){
		connectionsEventManager.addListener(m_native, this, listener);
	} 

	/**
	 * Removes a previously registered ConnectionsListener.
	 * 
	 * @param listener ConnectionsListener to remove
	 */
	public void removeConnectionsListener(ConnectionsListener<ActivityMonitor> listener){
		connectionsEventManager.removeListener(m_native, listener);
	}

	
	/**
	 * Gets an array of currently available connection IDs.
	 * 
	 * @return Returns an array of connection IDs
	 */
	public long[] getConnectionIDs() {
		return getConnectionIDs1();
	}
	private native long[] getConnectionIDs1();
	
	
	/**
	 * Returns a ConnectionInfo object that gives you information about the specified connection.
	 * 
	 * @param connectionID The connection id to get information about
	 * 
	 * @see ConnectionInfo
	 */
	public ConnectionInfo getConnectionInfo(long connectionID) {
		// Each call builds a new ConnectionInfo, and each one starts its own host lookup thread.
		return new ConnectionInfo(getConnectionInfo1(connectionID));
	}
	private native JPack getConnectionInfo1(long connectionID);
	
	/**
	 * Disconnects the connection.
	 * 
	 * <p>A message can be sent to the connection and a grace time given 
	 * before the connection is disconnected.
	 * 
	 * 
	 * @param connectionID The connection to disconnect
	 * @param graceTimeSeconds Number of seconds to wait till the connection is disconnected
	 * @param message The message sent to the client till the client is disconnected
	 * 
	 * @see ConnectionInfo
	 */
	public void disconnectConnection(long connectionID, int graceTimeSeconds, String message) {
		// graceTimeSeconds and message are passed to native code unchanged.
		disconnectConnection1(connectionID, graceTimeSeconds, message);
	}
	private native void disconnectConnection1(long connectionID, int graceTimeSeconds, String message);
	
	
	/***************************************************************************
	 * Fire Activity Event
	 **************************************************************************/

	// private static
	private static EventManager<ActivityMonitor, ActivityListener<ActivityMonitor>, ActivityEvent<ActivityMonitor>> activityEventManager = new EventManager<ActivityMonitor, ActivityListener<ActivityMonitor>, ActivityEvent<ActivityMonitor>>();

	/**
	 * source is a native handle, not a Java object. An event is built only when some listener is
	 * registered for that handle.
	 */
	private static void fireActivityChanged(long source, float activity) {
		if (activityEventManager.hasListener(source)){
			activityEventManager.fire(source, new ActivityEvent<ActivityMonitor>(activity));
		}
	}

	
	/***************************************************************************
	 * Fire Connections Event
	 **************************************************************************/

	// private static
	private static EventManager<ActivityMonitor, ConnectionsListener<ActivityMonitor>, ConnectionsEvent<ActivityMonitor>> connectionsEventManager = new EventManager<ActivityMonitor, ConnectionsListener<ActivityMonitor>, ConnectionsEvent<ActivityMonitor>>();

	/**
	 * As with activity, nothing is built or fired for a handle that has no registered listeners.
	 */
	private static void fireCatalogConnectionsChanged(long source) {
		if (connectionsEventManager.hasListener(source)){
			connectionsEventManager.fire(source, new ConnectionsEvent<ActivityMonitor>());
		}
	}

	/** Handle of the native peer object */
	private long m_native = 0;
	
	@Override
	protected void finalize() {
		// The native peer is released before Object.finalize runs. Any Throwable from
		// super.finalize is ignored.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
	private native void finalizeNative1();
}
