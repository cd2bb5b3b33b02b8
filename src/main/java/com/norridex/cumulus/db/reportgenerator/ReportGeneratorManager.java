/*
 * Loads report generator classes from a server module and creates instances of them, with one
 * weakly held manager per Server. getReportGeneratorESPsAvailable asks the module for its
 * generator GUIDs. getReportGeneratorESP turns one GUID into a new instance through a remote class
 * loader that is built and cached the first time that GUID is used.
 */
package com.norridex.cumulus.db.reportgenerator;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ReportGeneratorManager
{
	private static final String SERVER_MODULE = "{5BACA955-ED6B-4b6b-A1D5-47F4B8B13D07}"; //$NON-NLS-1$
	private static final int KEY_MESSAGE = JPack.buildKey("Mess"); //$NON-NLS-1$
	private static final int MSG_GET_REPORT_GENERATORS = JPack.buildKey("GetR"); //$NON-NLS-1$
	
	/**
	 * The Server keys are weak and the values are WeakReferences, so this map alone keeps neither
	 * a server nor its manager alive.
	 */
	private static Map<Server, WeakReference> instances = new WeakHashMap<Server, WeakReference>();
	
	/**
	 * Entries are only added, never removed, so each module GUID is loaded at most once per
	 * manager.
	 */
	private Map<GUID, ClassLoaderCacheEntry> remoteModuleCache = new HashMap<GUID, ClassLoaderCacheEntry>();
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

	private ReportGeneratorManager(Server server)
	{
		if(server == null)
			throw new NullPointerException("server must be not null."); //$NON-NLS-1$
		
		this.server = server;
	}
	
	public static ReportGeneratorManager getInstance(Server server)
	{
		ReportGeneratorManager result = null;
		// A cleared reference counts as absent, so a new manager with an empty class cache
		// replaces the collected one.
		WeakReference ref = instances.get(server);
		if(ref != null)
			result = (ReportGeneratorManager)ref.get();
		
		if(result == null)
		{
			result = new ReportGeneratorManager(server);
			instances.put(server, new WeakReference<ReportGeneratorManager>(result));
		}
		
		return result;
	}
	
	public ReportGeneratorESP getReportGeneratorESP(GUID moduleUID) throws CumulusException, ClassNotFoundException, InvalidStateException
	{
		ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(moduleUID);
		
		ReportGeneratorESP instance = null;
		try
		{
			// Each call creates a new object from the cached class; only the class and its loader
			// are shared. Instantiation and access failures are rethrown as
			// ClassNotFoundException, and a class that is not a ReportGeneratorESP raises
			// InvalidStateException.
			Object obj = cacheEntry.getClazz().newInstance();
			if(obj instanceof ReportGeneratorESP)
				instance = (ReportGeneratorESP)obj;
			else
				throw new InvalidStateException("Loaded class " + cacheEntry.getClassName() + " is not of type " + ReportGeneratorESP.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InstantiationException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		}
		
		return instance;
	}

	private ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID moduleUID)
			throws CumulusException, ClassNotFoundException {
		
		ClassLoaderCacheEntry cacheEntry = remoteModuleCache.get(moduleUID);
		// The entry is stored only after the name lookup and loadClass succeed, so a failed load
		// is tried again on the next call.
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
	
	public GUID[] getReportGeneratorESPsAvailable() throws CumulusException, InvalidStateException
	{
		JPack msg = JPack.newRecordPack();
		GUID[] result = null;
		
		msg.putInt(KEY_MESSAGE, MSG_GET_REPORT_GENERATORS);
		
		byte[] bytes = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());
		
		// A null reply makes the method return null rather than an empty array.
		if(bytes != null)
		{
			JPack p = new JPack(bytes);
			int count = p.countItems();
			result = new GUID[count];
			
			int i = 0;
			// i advances only after a successful read. For example, with three items where item 1
			// is not a GUID, the loop stops with InvalidStateException "Invalid entry 1 t", where
			// t is that item's type, or 0 if the type cannot be read.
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
