package com.norridex.cumulus.db.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Class loader that fetches class files and resources from a server module.
 *
 * The ESP class name for a given guid can be requested via getESPClassName(GUID guid).
 */
public class ESPRemoteClassloader extends ClassLoader{
	
	/**
	 * The module classload message keyword
	 */
	private static final String MARKER_PREFIX_ESP_CLASSLOADER_SERVER_MESSAGE = "{88C6A17D-6D6C-456c-B138-6DA93350D449}";

	/* Flags to form valid JPack messages */

	/**
	 * Message key which flags a Classloader message.
	 */
	private static final int KEY_CLASSLOADER_MESSAGE	= JPack.buildKey("Mess");

	/**
	 * The actual Classloader message
	 * @see #MSG_CLASSLOADER_GET_RESOURCE_DATA
	 * @see #MSG_CLASSLOADER_GET_ESP_CLASS_NAME
	 */
	private static final int MSG_CLASSLOADER_GET_RESOURCE_DATA = JPack.buildKey("CLGD");
	private static final int MSG_CLASSLOADER_GET_ESP_CLASS_NAME = JPack.buildKey("CLNm");

	/**
	 * The classload data
	 */
	private static final int KEY_CLASSLOADER_DATA	= JPack.buildKey("CLDt");
	/**
	 * The guid of the ESP category. Used to identify the search category on the server side.
	 */
	private static final int KEY_CLASSLOADER_GUID	= JPack.buildKey("CLUI");
	/**
	 * The class name to be loaded
	 */
	private static final int KEY_CLASSLOADER_RESOURCE_NAME	= JPack.buildKey("CLAN");
	/**
	 * The class file
	 */
	private static final int KEY_CLASSLOADER_RESOURCE_DATA	= JPack.buildKey("CLDa");
	
	
	/*
	 * The current server
	 */
	private Server server;
	/*
	 * The guid of the ESP plugin context
	 */
	protected GUID remoteUID;
	/*
	 * The server module to which the messages are sent.
	 */
	private String serverModule;
	
	/*
	 * The class cache
	 */
	protected Map<String, Class> classCache = new HashMap<String, Class>();
	
	/**
	 * Constructor
	 * @param parentClassLoader the parent classloader
	 * @param server the server
	 * @param remoteUID the guid used to identify the ESP category
	 * @param serverModule the server module to search and load from
	 */
	public ESPRemoteClassloader(ClassLoader parentClassLoader, Server server, GUID remoteUID, String serverModule) {
		super(parentClassLoader);
		this.server = server;
		this.remoteUID = remoteUID;
		this.serverModule = serverModule;
	}
	
	/**
	 * Gets the esp class name
	 *
	 * @param guid the guid of the ESP category.
	 *
	 * @return	the class name or <code>null</code> if no matching server module was found
	 *
	 * @throws CumulusException		if the command did not complete successfully.
	 */
	public String getESPClassName(GUID guid) throws CumulusException {
		
		JPack msg = JPack.newRecordPack();
		
		String result = null;
		
		msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_ESP_CLASS_NAME);
		JPack gp = JPack.newRecordPack();
		gp.putGUID(KEY_CLASSLOADER_GUID, guid);
		msg.putPackage(KEY_CLASSLOADER_DATA, gp);

		byte[] bytes = server.sendServerModuleMessage( MARKER_PREFIX_ESP_CLASSLOADER_SERVER_MESSAGE + this.serverModule + guid.toString(), msg.getData() );
		if (null != bytes )
		{
			JPack p = new JPack(bytes);
			
			if (p.hasItem(ESPRemoteClassloader.KEY_CLASSLOADER_RESOURCE_NAME)) {
				try {
					result = p.getString(ESPRemoteClassloader.KEY_CLASSLOADER_RESOURCE_NAME);
				} catch (JPack.NoSuchElementException e) {
					// ignore this as we have already tested for it above
				}
			}			
		}		
		
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#findClass(java.lang.String)
	 */
	@Override
	protected Class findClass(String name) throws ClassNotFoundException {
		Class clazz =  classCache.get(name);
		if (clazz==null) {
			byte[] classBytes = new byte[0];
			try {
				// now we convert the java package  name to the file path
				String path = name.replace('.', '/') + ".class";
				classBytes = getResourceData(this.remoteUID, path);
				if (classBytes == null)
					throw new ClassNotFoundException(name);
				clazz = defineClass(name, classBytes, 0, classBytes.length);
				classCache.put(name,clazz);
			} catch (CumulusException e1) {
				throw new ClassNotFoundException();
			} catch (FileNotFoundException e) {
				throw new ClassNotFoundException();
			}
		}
		return clazz;
	}

	/* (non-Javadoc)
	 * @see java.lang.ClassLoader#findResource(java.lang.String)
	 */
	@Override
	protected URL findResource(String name) {

		/* 
		 * We need to return a URL object which points to the data of the resource. 
		 * However, we do not know how the URL is used. 
		 * So we create a custom URL connection which just returns the data stream so it can work with a remote java class. 
		 */
		try {
			final byte[] data = getResourceData(this.remoteUID, name);
			
			if (data==null)
				return null;
			
			URL url;
			try {
				url = new URL("", "", 0, name, new URLStreamHandler(){
					@Override
					protected URLConnection openConnection(URL u)
							throws IOException {
						return new URLConnection(u) {
							@Override
							public InputStream getInputStream() throws IOException {
								return new ByteArrayInputStream(data);
							}
							@Override
							public void connect() throws IOException {}						
						};
					}
				});
				return url;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} catch (CumulusException e) {
			return null;
		} catch (FileNotFoundException e) {
			return null;
		}
	    
		return null;
	}
	
	/**
	 * Gets the resource data
	 *
	 * @param guid the guid of the ESP category.
	 * @param resourceName the path of the resource to load.
	 *
	 * @return	the resource data for the class file
	 *
	 * @throws CumulusException		if the command did not complete successfully.
	 * @throws FileNotFoundException	if the server reply contains no resource data.
	 */
	private byte[] getResourceData(GUID guid, String resourceName) throws CumulusException, FileNotFoundException {
		
		JPack msg = JPack.newRecordPack();

		byte[] result = null;
		
		msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_RESOURCE_DATA);
		JPack gp = JPack.newRecordPack();
		gp.putGUID(KEY_CLASSLOADER_GUID, guid);
		gp.putString(KEY_CLASSLOADER_RESOURCE_NAME, resourceName);
		msg.putPackage(KEY_CLASSLOADER_DATA, gp);

		byte[] bytes = server.sendServerModuleMessage( MARKER_PREFIX_ESP_CLASSLOADER_SERVER_MESSAGE + this.serverModule + guid.toString() + resourceName, msg.getData() );
		if (null != bytes )
		{
			JPack p = new JPack(bytes);
			
			if (p.hasItem(ESPRemoteClassloader.KEY_CLASSLOADER_RESOURCE_DATA)) {
				try {
					// item type of the raw byte data
					result = p.getItemData(ESPRemoteClassloader.KEY_CLASSLOADER_RESOURCE_DATA, 1115255909);
				} catch (JPack.NoSuchElementException e) {
					// ignore this as we have already tested for it above
				} catch (InvalidTypeException e) {
					// ignored, the result stays null
				}
			} else {
				throw new FileNotFoundException();
			}
			
		}		
		
		return result;
	}
	
	/**
	 * Returns the classloader that is to be used in the given context.
	 * In general the parameter is the calling class of the code that tries to find the correct class loader<br>
	 * To do this we compare the application's classloader and the thread's local classloader and take the one on the lower level.
	 *
	 * @param callingContext	the class for which the corresponding ClassLoader is wanted.
	 */
	public static ClassLoader getClassLoader(Class callingContext) {
		
		ClassLoader callingClassClassLoader = callingContext.getClassLoader();
		
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		
		if (isChildClassLoader(result, callingClassClassLoader)) {
			// set the application classloader to be the one used
			result = callingClassClassLoader;
		}
		
		// get the system class loader
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		if (ESPRemoteClassloader.isChildClassLoader(result, systemClassLoader))
			// set the returned result to be the system tclass loader
			result = systemClassLoader;
		
		return result;
	}
	
	/**
	 * Determines if a classloader is the same as or a descendant of another one
	 * @param potentialParent	the potential parent
	 * @param potentialChild the potential child object
	 *
	 * @returns	true if potentialChild is potentialParent or has it among its parents,
	 *          or if potentialParent is <code>null</code> and potentialChild is not.
	 */
	private static boolean isChildClassLoader(ClassLoader potentialParent, ClassLoader potentialChild) {
		if (potentialParent == potentialChild)
			return true;
		if (potentialChild==null)
			return false;
		if (potentialParent==null)
			return true;
		ClassLoader current = potentialChild;
		while (current != null) {
			if (current == potentialParent)
				return true;
			current = current.getParent();
		}
		return false;
	}
	
}
