/*
 * Per-server client for the database-mirror server module: it sends keyed request packs to that
 * module through the Server, decodes the replies, and loads mirror implementation classes from the
 * server with a remote class loader. getInstance hands out one cached manager per Server, held
 * weakly so it can be collected. Each manager keeps its own per-GUID cache of loaded mirror
 * classes, so a mirror's class is fetched once and each later getMirrorESP call only creates a new
 * instance of it.
 */
package com.norridex.cumulus.db.dbmirror;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DBMirrorManager {

   /**
    * Key under which every request carries its operation code, either MSG_GET_MIRRORS or
    * MSG_DB_MIRROR_GET_MIRRORING_INFO.
    */
   private static final int KEY_MESSAGE = JPack.buildKey("Mess");

   private static final int MSG_GET_MIRRORS = JPack.buildKey("Mirr");
   private static final int MSG_DB_MIRROR_GET_MIRRORING_INFO = JPack.buildKey("MiIn");

   private static final int KEY_MIRRORING_CATALOG_UID = JPack.buildKey("CUID");

   /**
    * Server module that answers both requests and supplies the mirror classes to the remote class
    * loader.
    */
   private static final String SERVER_MODULE = "{11C4C434-B854-416d-8A35-C3C5C817C9A0}";

   /**
    * Maps a Server to a WeakReference to its manager. WeakHashMap holds the key weakly and the
    * value is itself weak, so this cache keeps neither the server nor the manager alive.
    */
   private static Map instances = new WeakHashMap();

   private Server server;

   // mirror GUID -> ClassLoaderCacheEntry
   private Map remoteMirrorModuleCache = new HashMap();


   /**
    * Private so that managers are only created through getInstance.
    */
   private DBMirrorManager(Server server) {
      if (server == null) {
         throw new NullPointerException("server must be not null.");
      }
      this.server = server;
   }


   public static DBMirrorManager getInstance(Server server) {
      DBMirrorManager result = null;

      WeakReference ref = (WeakReference) instances.get(server);
      if (ref != null) {
         result = (DBMirrorManager) ref.get();
      }

      // A null result covers both a server seen for the first time and a manager that has since
      // been collected. Either way a new manager replaces the entry.
      if (result == null) {
         result = new DBMirrorManager(server);
         instances.put(server, new WeakReference(result));
      }

      return result;
   }


   /**
    * Each call returns a fresh instance; only the class and its loader are cached. The loaded
    * class needs an accessible no-argument constructor, and instantiation failures are reported as
    * ClassNotFoundException carrying the original cause.
    */
   public DBMirrorESP getMirrorESP(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException {
      DBMirrorManager.ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);

      // Instantiate the mirror
      try {
         Object obj = cacheEntry.getClazz().newInstance();

         // Rejects a module whose class loads but does not implement DBMirrorESP. The message uses
         // the class name kept in the cache entry.
         if (!(obj instanceof DBMirrorESP)) {
            throw new InvalidStateException("Loaded class " + cacheEntry.getClassName() + " is not of type " + DBMirrorESP.class.getName());
         }

         return (DBMirrorESP) obj;
      }
      catch (InstantiationException e) {
         throw new ClassNotFoundException(e.getMessage(), e);
      }
      catch (IllegalAccessException e) {
         throw new ClassNotFoundException(e.getMessage(), e);
      }
   }


   /**
    * On the first request for a GUID, a new remote class loader parented to this class's loader
    * asks the server for the class name and loads that class. The entry is then reused for that
    * GUID for the life of this manager. A failure caches nothing, so the next call tries again.
    */
   private DBMirrorManager.ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException {
      DBMirrorManager.ClassLoaderCacheEntry cacheEntry = (DBMirrorManager.ClassLoaderCacheEntry) remoteMirrorModuleCache.get(guid);

      if (cacheEntry == null) {
         ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(ESPRemoteClassloader.getClassLoader(getClass()), server, guid, SERVER_MODULE);

         String mirrorClassName = espClassloader.getESPClassName(guid);

         Class mirrorClass = espClassloader.loadClass(mirrorClassName);

         cacheEntry = new DBMirrorManager.ClassLoaderCacheEntry(guid, espClassloader, mirrorClass, mirrorClassName);

         remoteMirrorModuleCache.put(guid, cacheEntry);
      }
      return cacheEntry;
   }


   public MirroringInfo getMirroringInfo(GUID catalogUID) throws CumulusException {
      JPack msg = JPack.newRecordPack();
      msg.putInt(KEY_MESSAGE, MSG_DB_MIRROR_GET_MIRRORING_INFO);
      msg.putGUID(KEY_MIRRORING_CATALOG_UID, catalogUID);

      // The reply is wrapped as it comes. MirroringInfo returns -1 or null for any value the reply
      // lacks.
      JPack result = new JPack(server.sendMessage(SERVER_MODULE, msg.getData()));
      return new MirroringInfo(result);
   }


   public GUID[] getMirrorsAvailable() throws CumulusException, InvalidStateException {
      JPack msg = JPack.newRecordPack();
      msg.putInt(KEY_MESSAGE, MSG_GET_MIRRORS);

      byte[] bytes = server.sendMessage(SERVER_MODULE, msg.getData());

      // Returns null rather than an empty array when the server sends no reply.
      GUID[] result = null;
      if (bytes != null) {
         JPack pack = new JPack(bytes);

         int count = pack.countItems();
         result = new GUID[count];
         for (int i = 0; i < count; i++) {
            try {
               result[i] = pack.getGuidAt(i);
            }
            catch (JPack.NoSuchElementException e) {
               // The item type stays 0 when it cannot be read either, so the exception message
               // still names the failing index.
               int itemTypeAt = 0;
               try {
                  itemTypeAt = pack.getItemTypeAt(i);
               }
               catch (JPack.NoSuchElementException e1) {
                  //swallow
               }
               throw new InvalidStateException("Invalid entry " + i + " " + itemTypeAt);
            }
         }
      }

      return result;
   }


   /**
    * Cache entry holding the classloader and the loaded class of a mirror module.
    *
    */
   private static final class ClassLoaderCacheEntry {

      ESPRemoteClassloader espClassloader;
      private Class clazz;
      GUID mirrorUID;
      String className;


      public ClassLoaderCacheEntry(GUID mirrorUID, ESPRemoteClassloader espClassloader, Class clazz, String className) {
         this.mirrorUID = mirrorUID;
         this.espClassloader = espClassloader;
         this.clazz = clazz;

         this.className = className;
      }

      public Class getClazz() {
         return clazz;
      }


      public GUID getMirrorUID() {
         return mirrorUID;
      }

      public ESPRemoteClassloader getClassloader() {
         return espClassloader;
      }

      public String getClassName() {
         return className;
      }
   }
}
