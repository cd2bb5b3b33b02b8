/*
 * Loads scheduler classes from a server module and creates instances of them, with one weakly held
 * manager per Server. getSchedulerESPsAvailable sends an actions request to the module and reads
 * the GUIDs in its reply. getSchedulerESP loads the class for one GUID through a remote class
 * loader, caches the class per GUID and returns a fresh instance on each call.
 */
package com.norridex.cumulus.db.scheduler;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SchedulerManager
{
	private static final String SERVER_MODULE = "{0076195E-2BC9-4e31-95FC-5687494EBD90}";
	private static final int KEY_MESSAGE = JPack.buildKey("Mess"); //$NON-NLS-1$
	private static final int MSG_GET_ACTIONS = JPack.buildKey("Acti"); //$NON-NLS-1$
	
	/**
	 * Raw-typed map from Server to a WeakReference to its manager; the keys are weak too, so this
	 * map keeps neither a server nor its manager alive.
	 */
	private static Map instances = new WeakHashMap();
	
	/**
	 * Maps each module GUID to its ClassLoaderCacheEntry and is never pruned, so each class is
	 * loaded at most once per manager.
	 */
	private Map remoteModuleCache = new HashMap();
	private Server server;
	private static final class ClassLoaderCacheEntry
	{
		ESPRemoteClassloader espClassloader;
		GUID actionUID;
		private Class clazz;
		String className;
		
		public ClassLoaderCacheEntry(GUID moduleUID, ESPRemoteClassloader espClassloader, Class clazz,String className) {
			this.actionUID = moduleUID;
			this.espClassloader = espClassloader;
			this.clazz = clazz;
			this.className = className;
		}
		
		public Class getClazz() {
			return clazz;
		}
		
		public GUID getActionUID() {
			return actionUID;
		}
		
		public ESPRemoteClassloader getClassloader() {
			return espClassloader;
		}
		
		public String getClassName() {
			return className;
		}
	};

	private SchedulerManager(Server server)
	{
		if(server == null)
			throw new NullPointerException("server must be not null."); //$NON-NLS-1$
		
		this.server = server;
	}
	
	public static SchedulerManager getInstance(Server server)
	{
		SchedulerManager result = null;
		// A missing or cleared reference leads to a new manager that replaces the map entry.
		WeakReference ref = (WeakReference)instances.get(server);
		if(ref != null)
			result = (SchedulerManager)ref.get();
		
		if(result == null)
		{
			result = new SchedulerManager(server);
			instances.put(server, new WeakReference(result));
		}
		
		return result;
	}
	
	public SchedulerESP getSchedulerESP(GUID moduleUID) throws CumulusException, ClassNotFoundException, InvalidStateException
	{
		ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(moduleUID);
		
		SchedulerESP instance = null;
		try
		{
			// newInstance runs the no-argument constructor on every call. Its
			// InstantiationException and IllegalAccessException come back as
			// ClassNotFoundException, and an object of the wrong type raises
			// InvalidStateException.
			Object obj = cacheEntry.getClazz().newInstance();
			if(obj instanceof SchedulerESP)
				instance = (SchedulerESP)obj;
			else
				throw new InvalidStateException("Loaded class " + cacheEntry.getClassName() + " is not of type " + SchedulerESP.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InstantiationException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		}
		
		return instance;
	}

	private ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID moduleUID)
			throws CumulusException, ClassNotFoundException {
		ClassLoaderCacheEntry cacheEntry = (ClassLoaderCacheEntry)remoteModuleCache.get(moduleUID);
		// Caching happens only after loadClass returns, so a lookup that throws leaves no entry
		// and is tried again later.
		if(cacheEntry == null)
		{
			ESPRemoteClassloader espClassloader =
				new ESPRemoteClassloader(ESPRemoteClassloader.getClassLoader(this.getClass()), server, moduleUID, SERVER_MODULE);
			String className = espClassloader.getESPClassName(moduleUID);
			Class aClass = espClassloader.loadClass(className);
			
			cacheEntry = new ClassLoaderCacheEntry(moduleUID, espClassloader, aClass, className);
			remoteModuleCache.put(moduleUID, cacheEntry);
		}
		return cacheEntry;
	}

	public GUID[] getSchedulerESPsAvailable() throws CumulusException,
			InvalidStateException {
		JPack msg = JPack.newRecordPack();
		GUID[] result = null;
		
		msg.putInt(KEY_MESSAGE, MSG_GET_ACTIONS);
		
		// The reply is read as a plain list of GUIDs, and a null reply makes the method return
		// null.
		byte[] bytes = server.sendMessage(SERVER_MODULE, msg.getData());
		
		if(bytes != null)
		{
			JPack p = new JPack(bytes);
			int count = p.countItems();
			result = new GUID[count];
			
			int i = 0;
			// For example, a reply of two GUIDs gives a two-element array. If item 0 is not a
			// GUID, reading stops at once with InvalidStateException "Invalid entry 0 t", where t
			// is that item's type, or 0 if the type cannot be read.
			while(i < count)
			{
				try {
					result[i] = p.getGuidAt(i);
					i++;
				} catch (JPack.NoSuchElementException e) {
					int itemTypeAt = 0;
					try {
						itemTypeAt = p.getItemTypeAt(i);
					} catch (JPack.NoSuchElementException e1) { }
					throw new InvalidStateException("Invalid entry " + i + " " + itemTypeAt); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		return result;
	}
}
