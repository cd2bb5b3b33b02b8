package com.norridex.cumulus.db.validator;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ValidatorManager {

	/*
	 * The server module to which the validator messages are sent.
	 */
	private static final String SERVER_MODULE = "{49E45708-B1BF-4a8d-B839-EC7006C4036C}";

	/******************
	 * MESSAGE INFRASTRUCTURE
	 ******************/
	private static final int KEY_MESSAGE = JPack.buildKey("Mess");
	
	/******************
	 * Validator searching message
	 ******************/
	private static final int MSG_GET_VALIDATORS = JPack.buildKey("Vali");

	/**
	 * The per-server instances, held by weak references.
	 */
	private static Map<Server, WeakReference<ValidatorManager>> instances = new WeakHashMap<Server, WeakReference<ValidatorManager>>();

	private Server server;

	private Map<GUID, ClassLoaderCacheEntry> remoteModuleCache = new HashMap<GUID, ClassLoaderCacheEntry>();
	
	/**
	 * Constructor function that is private as the class is a singleton.
	 * 
	 * @param server the server on which this manager operates
	 */
	private ValidatorManager(Server server) {
		if (server==null)
			throw new NullPointerException("server must be not null.");
		this.server = server;
	}

	/**
	 * This function returns the instance of this manager that is connected to the 
	 * server provided as parameter.
	 * @param server a non null server.
	 * 
	 * @return a validator manager instance.
	 */
	public static ValidatorManager getInstance(Server server) {
		ValidatorManager result = null;
		WeakReference<ValidatorManager> ref =  instances.get(server);
		if (ref!=null)
			result = ref.get();
		if (result == null) {
			result = new ValidatorManager(server);
			instances.put(server, new WeakReference<ValidatorManager>(result));
		}
		return result;
	}
	
	/**
	 * Returns the validator associated with the guid provided as parameter.
	 * @param guid a non <code>null</code> guid
	 * 
	 * @throws CumulusException	if the command did not complete successfully.
	 * @throws InvalidStateException 
	 * @throws ClassNotFoundException 
	 */
	public ValidatorESP getValidator(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException {
		
		ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);
		
		ValidatorESP instance = null;
		try {
			Object obj = cacheEntry.getClazz().newInstance();
			if (obj instanceof ValidatorESP) {
				instance = (ValidatorESP)obj; 
			} else {
				throw new InvalidStateException("Loaded class "+cacheEntry.getClassName() +" is not of type " + ValidatorESP.class.getName());
			}
		} catch (InstantiationException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		}
		return instance;
	}

	private ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException {
		
		ClassLoaderCacheEntry cacheEntry = remoteModuleCache.get(guid);
		
		if (cacheEntry == null) {
			ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(ESPRemoteClassloader.getClassLoader(getClass()), server, guid, SERVER_MODULE);
		
			String espClassName = espClassloader.getESPClassName(guid);
			
			Class aClass = espClassloader.loadClass(espClassName);
			cacheEntry = new ClassLoaderCacheEntry(guid, aClass, espClassName);
			
			remoteModuleCache.put(guid, cacheEntry);
		}
		return cacheEntry;
	}
	
	/**
	 * Returns a set of GUIDs which represent the available validators.
	 *
	 * @throws CumulusException		if the command did not complete successfully.
	 * @throws InvalidStateException
	 */
	public Set<GUID> getValidatorUIDsAvailable() throws CumulusException, InvalidStateException {
		JPack msg = JPack.newRecordPack();

		Set<GUID> result = new HashSet<GUID>();
		
		msg.putInt(KEY_MESSAGE, MSG_GET_VALIDATORS);

		byte[] bytes = server.sendServerModuleMessage( SERVER_MODULE, msg.getData() );
		if (null != bytes )
		{
			JPack p = new JPack(bytes);
			
			int count = p.countItems();
			
			for (int i = 0; i < count; i++)
			{
				try {
					GUID guid = p.getGuidAt(i);
					
					result.add(guid);
				
				} catch (JPack.NoSuchElementException e) {
					int itemTypeAt = 0;
					try {
						itemTypeAt = p.getItemTypeAt(i);
					} catch (JPack.NoSuchElementException e1) {
						// ignore this exception as this is not indicative
					}
					throw new InvalidStateException("Invalid entry "+i+" "+itemTypeAt);
				}
				
			}
			
		}		
		
		return result;
	}
	
	private static final class ClassLoaderCacheEntry {
		
		private Class clazz;
		private GUID moduleUID;
		private String className;
		
		public ClassLoaderCacheEntry(GUID moduleUID, Class clazz, String className) {
			this.moduleUID = moduleUID;
			this.clazz = clazz;
			this.className = className;
		}
		public Class getClazz() {return clazz;}

		public GUID getModuleUID() {return moduleUID;}

		public String getClassName() {return className;}

	}
}
