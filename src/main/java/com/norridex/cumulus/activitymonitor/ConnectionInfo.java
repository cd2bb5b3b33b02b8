package com.norridex.cumulus.activitymonitor;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * This object gives you information about a client connection on the server. You acquire a ConnectionInfo object
 * by calling getConnectionInfo on a previously opened ActivityMonitor object.
 */
public class ConnectionInfo extends RecordPackWrapper {


	/**
	 * Package-private: instances are created only by ActivityMonitor.getConnectionInfo.
	 */
	ConnectionInfo(JPack jpack) {
		super(jpack);
		// resolve the host's IP and display name in the background
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String ip;
					{
						InetAddress inet = InetAddress.getByName(getHostName());
						ip = inet.getHostAddress();
						// Writes lock the instance because the getters are synchronized methods
						// and read these fields from other threads.
						synchronized(ConnectionInfo.this) {
							hostIPDisplay = ip;
						}
						String name = inet.getHostName();
						StringBuilder sb = new StringBuilder(name);
						if(!name.equals(hostIPDisplay)) {
							sb.append(" (").append(hostIPDisplay).append(')');
						}
						synchronized(ConnectionInfo.this) {
							hostNameDisplay = sb.toString();
						}
					}
				}catch(UnknownHostException e) {}
			}
		});
		t.start();
	}
	
	
	/**
	 * Returns the name of the user currently logged in to the connection.
	 */
	public String getUserName() {
		return getOption(AMON_KEY_USER_NAME, "");
	}
	
	
	/**
	 * Returns the host name of the client connection. Use getHostDisplayName() 
	 * if you want to display this hostname in your UI.
	 */
	public String getHostName() {
		return getOption(AMON_KEY_HOST_NAME, "");
	}
	
	
	/**
	 * Gets an IP address of the host that this connection is from
	 * @return A String representing the IP address of the user's host
	 */
	public synchronized String getHostIPAddress() {
		// If the background lookup has not finished, the lookup runs here while holding the lock.
		// The result is null when the host cannot be resolved.
		if(Str.isEmpty(hostIPDisplay)) {
			try {
				InetAddress inet = InetAddress.getByName(getHostName());
				hostIPDisplay = inet.getHostAddress();
				
			}catch(UnknownHostException e) {}
		}
		return hostIPDisplay;
	}
	
	
	/**
	 * Returns a nicer hostname to display in the UI. Once the host has been 
	 * resolved, the DisplayName shows the resolved hostname and the IP in 
	 * parenthesis if the hostname is not the IP. Until then, the host name 
	 * is returned.
	 * 
	 * Usually DisplayName is more useful than HostName to display in the UI.
	 * 
	 * 
	 */
	public synchronized String getHostDisplayName() {
		// The raw host name is returned until the background lookup has stored a display name.
		if(Str.isEmpty(hostNameDisplay)) {
			return getHostName();
		}else {
			return hostNameDisplay;
		}
	}
	private String hostNameDisplay = null;
	private String hostIPDisplay = null;
	
	/**
	 * Indicates whether this is a connection for a user with an administrator account on the server. 
	 */
	public boolean isAdmin() {
		return getOption(AMON_KEY_IS_ADMIN, false, true);
	}
	
	
	/**
	 * Gets the connection ID, which can be used to dissconnect the exact connection 
	 */
	public long getConnectionID() {
		// -1 is returned when the pack has no connection ID.
		return getOption(AMON_KEY_CONNECTION_ID, -1L);
	}
	
	
	/**
	 * Indicates whether it is a correctly established client/server connection. 
	 * Some connections can be established but not yet have a valid state . 
	 * That is if the connection was just established and are still negotiating with the server.
	 * + Or if the connection has sent an incorrect login/password and is waiting to get disconnected or to try to retry.
	 */
	public boolean isValidConnection() {
		// A connection is reported valid when the pack has no entry for it.
		return getOption(AMON_KEY_IS_VALID_CONNECTION, true, true);
	}
	
	
	/**
	 * Gets the ID of the catalog that the client is connected to.
	 */
	public int getCatalogID() {
		// -1 is returned when the pack has no catalog ID.
		return getOption(AMON_KEY_CATALOG_ID, -1);
	}
	
	
	/**
	 * Returns the name of the catalog to which the client is connected.
	 */
	public String getCatalogName() {
		return getOption(AMON_KEY_CATALOG_NAME, "");
	}
	
	
	/**
	 * Gets the time of login
	 */
	public Date getLoginTime() {
		// The pack stores the login time in seconds, and the current time is used when it is
		// absent. Multiplying by 1000L as a long avoids int overflow: 1,700,000,000 seconds times
		// 1000 exceeds 2,147,483,647.
		return new Date(getOption(AMON_KEY_CLIENT_LOGIN_TIME, (int)(System.currentTimeMillis() / 1000)) * 1000L);
	}
	
	
	/**
	 * Returns a human-friendly String representation of a connection
	 */
	@Override
	public String toString() {
		return getClass().getName()
				+ "["
				+ getConnectionID() + ", "
				+ getCatalogID() + ", "
				+ getCatalogName() + ", "
				+ getHostName() + ", "
				+ getLoginTime() + ", "
				+ isAdmin() + ", "
				+ isValidConnection()
				+ "]";
	}

	/***************************************************************************
	 * Pack Keys
	 **************************************************************************/
	
	private static final int AMON_KEY_USER_NAME = JPack.buildKey("UNam");
	private static final int AMON_KEY_HOST_NAME = JPack.buildKey("Hnam");
	private static final int AMON_KEY_IS_ADMIN = JPack.buildKey("IAdm");
	private static final int AMON_KEY_CONNECTION_ID = JPack.buildKey("CoID");
	private static final int AMON_KEY_IS_VALID_CONNECTION = JPack.buildKey("IVCo");
	private static final int AMON_KEY_CATALOG_ID = JPack.buildKey("CaID");
	private static final int AMON_KEY_CATALOG_NAME = JPack.buildKey("CaNm");
	private static final int AMON_KEY_CLIENT_LOGIN_TIME = JPack.buildKey("ToLg");
	
	
}
