/*
 * Gives typed read and write access to the server preference record held in a keyed pack. Each
 * getter reads one key and returns a fixed default when the key is absent, and each setter writes
 * into the same wrapped pack. saveProperties hands the whole pack to the owning ServerPreferences.
 * Nested wrappers for remote browser favorites, base web URLs and servers hold list packs of named
 * records. Each is built once per key, registered, and then returned from the cache. Installed
 * server languages are reached the same way, but their records are keyed by numeric language ID.
 */
package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The server standard preference object.
 *
 * @see ServerPreferences
 */
public class Properties extends RecordPackWrapper
{
    /**
     * getLanguage reads the numeric ID under SLID, while setLanguage writes an ISO string under
     * LANG, so a language set by ISO code is not what getLanguage returns.
     */
    private static final int KEY_LANGUAGE = JPack.buildKey("LANG");
    private static final int KEY_LANGUAGE_ID = JPack.buildKey("SLID");
    /**
     * Holds a record pack whose item keys are language IDs; getServerLanguages and ServerLanguages
     * read it.
     */
    private static final int KEY_LANGUAGES_INSTALLED = JPack.buildKey("SLGS");

    private static final int KEY_ADMIN = JPack.buildKey("ADMN");
    private static final int KEY_GUEST = JPack.buildKey("GUST");
    private static final int KEY_MIRRORING_QUEUE_PATH = JPack.buildKey("DBMD");
    private static final int KEY_USE_USER_CACHE_SIZE = JPack.buildKey("USUC");
    private static final int KEY_USER_CACHE_SIZE = JPack.buildKey("CASZ");
    private static final int KEY_SERVER_PORT = JPack.buildKey("PORT");
    /**
     * DLFC is stored in seconds, while its accessors take and return hours; the other delay and
     * timeout keys are read and written unchanged.
     */
    private static final int KEY_SERVER_TO_CLIENT_TIMEOUT = JPack.buildKey("DLTC");
    private static final int KEY_SERVER_FROM_CLIENT_TIMEOUT = JPack.buildKey("DLFC");
    private static final int KEY_SERVER_DISCONNECT_DELAY = JPack.buildKey("DLDC");
    private static final int KEY_SERVER_SHUTDOWN_DELAY = JPack.buildKey("DLSD");
    private static final int KEY_PASSWORD_EXPIRATION = JPack.buildKey("PEXP");
    private static final int KEY_SERVER_THREADS = JPack.buildKey("SVTH");
    private static final int KEY_SERVER_SEND_BUFFER_SIZE = JPack.buildKey("SSNB");
    private static final int KEY_SERVER_RECEIVE_BUFFER_SIZE = JPack.buildKey("SRCB");
    private static final int KEY_SERVER_FRAGMENT_SIZE = JPack.buildKey("SFRS");
    private static final int KEY_REMOTE_BROWSER_FAVORITES = JPack.buildKey("SFAV");
    private static final int KEY_BASE_WEB_URLS = JPack.buildKey("BWUL");
    private static final int KEY_SERVERS = JPack.buildKey("SERV");
    /**
     * RAsF and RAFs differ only in letter case and are separate keys: RAsF holds the on/off flag
     * and RAFs holds the list of folder strings.
     */
    private static final int KEY_RESTRICT_ASSET_FOLDERS = JPack.buildKey("RAsF");
    private static final int KEY_RESTRICTED_ASSET_FOLDERS = JPack.buildKey("RAFs");
    /**
     * The owner that receives the pack on save; it is used nowhere else in this class.
     */
    private ServerPreferences serverPreferences;

    /**
     * Package-private, so instances are created next to ServerPreferences; coreData is the record
     * pack that every option accessor reads and writes.
     */
    Properties(JPack coreData, ServerPreferences serverPreferences)
    {
        super(coreData);
        this.serverPreferences = serverPreferences;
    }

    public void saveProperties() throws IOException, CumulusException
    {
        // The setters only change the wrapped pack; this call passes the pack to
        // ServerPreferences.setProperties, and any IOException or CumulusException from that call
        // reaches the caller.
        serverPreferences.setProperties(this.getPack());
    }

    /**
     * Retrieve the language ID for the preferences.
     */
    public int getLanguage()
    {
        // Returns 0 when no language ID is stored.
        return getOption(KEY_LANGUAGE_ID, 0);
    }

    /**
     * Set the language for the server preferences by ISO code.
     */
    public void setLanguage(String langISO)
    {
        setOption(KEY_LANGUAGE, langISO);
    }

    /**
     * Retrieve the administrator user name.
     */
    public String getAdminUser()
    {
        // Returns null, not an empty string, when no admin name is stored.
        return getOption(KEY_ADMIN, (String) null);
    }

    /**
     * Set the server default administrator user name.
     */
    public void setAdminUser(String admin)
    {
        setOption(KEY_ADMIN, admin);
    }

    /**
     * Retrieve the guest user name.
     */
    public String getGuestUser()
    {
        return getOption(KEY_GUEST, (String) null);
    }

    /**
     * Set the server default guest user name.
     */
    public void setGuestUser(String guest)
    {
        setOption(KEY_GUEST, guest);
    }

    /**
     * Return the mirroring queue path.
     */
    public String getMirroringQueuePath() {
        return getOption(KEY_MIRRORING_QUEUE_PATH, (String) null);
    }

    /**
     * Set the mirroring queue path.
     */
    public void setMirroringQueuePath(String path) {
        setOption(KEY_MIRRORING_QUEUE_PATH, path);
    }

    /**
     * Retrieve whether the user cache size should be used.
     *
     * @return true if the user cache size should be used, false otherwise.
     */
    public boolean useUserCacheSize()
    {
        // Returns false when the flag was never stored.
        return getOption(KEY_USE_USER_CACHE_SIZE, false);
    }

    /**
     * Set whether or not the user cache size should be used.
     *
     * @param useUserCache true if the user cache size should be used, false otherwise.
     */
    public void setUseUserCacheSize(boolean useUserCache)
    {
        setOption(KEY_USE_USER_CACHE_SIZE, useUserCache);
    }

    /**
     * Retrieve the user cache size (in megabytes).
     *
     * @return the user cache size in megabytes.
     */
    public int getUserCacheSize()
    {
        // Returns 0 when no cache size is stored; the flag read by useUserCacheSize is separate
        // and is not checked here.
        return getOption(KEY_USER_CACHE_SIZE, 0);
    }

    /**
     * Set the user cache size.
     *
     * @param cacheSize the user cache size in megabytes.
     */
    public void setUserCacheSize(int cacheSize)
    {
        setOption(KEY_USER_CACHE_SIZE, cacheSize);
    }

    /**
     * Retrieve the server port.
     *
     * @return the port the server is to start on
     */
    public int getServerPort()
    {
        // 9287 is the default when no port is stored; Server.getPort uses the same default for
        // listed servers.
        return getOption(KEY_SERVER_PORT, 9287);
    }

    /**
     * Set the server port.
     *
     * @param port the port the server is to start on
     */
    public void setServerPort(int port)
    {
        setOption(KEY_SERVER_PORT, port);
    }

    /**
     * Returns password expiration in days.
     *
     * @return password expiration in days.
     */
    public int getPasswordExpiration()
    {
        // Returns 14 days when unset.
        return getOption(KEY_PASSWORD_EXPIRATION, 14);
    }

    /**
     * Sets password expiration in days.
     *
     * @param value password expiration in days.
     */
    public void setPasswordExpiration(int value)
    {
        setOption(KEY_PASSWORD_EXPIRATION, value);
    }

    //=== Server ===================================================================================

    /**
     * Return the send buffer size.
     */
    public int getSendBufferSize() {
        // The default is 16 * 1024 = 16384; the receive buffer size and the fragment size use the
        // same default.
        return getOption(KEY_SERVER_SEND_BUFFER_SIZE, 16 * 1024);
    }

    /**
     * Set the send buffer size.
     */
    public void setSendBufferSize(int value) {
        setOption(KEY_SERVER_SEND_BUFFER_SIZE, value);
    }

    /**
     * Return the message fragment size.
     */
    public int getMessageFragmentSize() {
        return getOption(KEY_SERVER_FRAGMENT_SIZE, 16 * 1024);
    }

    /**
     * Set the message fragment size.
     */
    public void setMessageFragmentSize(int value) {
        setOption(KEY_SERVER_FRAGMENT_SIZE, value);
    }

    /**
     * Return the receive buffer size.
     */
    public int getReceiveBufferSize() {
        return getOption(KEY_SERVER_RECEIVE_BUFFER_SIZE, 16 * 1024);
    }

    /**
     * Set the receive buffer size.
     */
    public void setReceiveBufferSize(int value) {
        setOption(KEY_SERVER_RECEIVE_BUFFER_SIZE, value);
    }

    /**
     * Return the number of server threads.
     */
    public int getServerThreads() {
        // Returns 4 threads when unset.
        return getOption(KEY_SERVER_THREADS, 4);
    }

    /**
     * Set the number of server threads.
     */
    public void setServerThreads(int value) {
        setOption(KEY_SERVER_THREADS, value);
    }

    /**
     * Return the server to client connection timeout (in seconds).
     *
     * @return connection timeout.
     */
    public int getServerToClientTimeout() {
        // Returns 60 seconds when unset.
        return getOption(KEY_SERVER_TO_CLIENT_TIMEOUT, 60);
    }

    /**
     * Set the server to client connection timeout (in seconds).
     *
     * @param timeout connection timeout.
     */
    public void setServerToClientTimeout(int timeout) {
        setOption(KEY_SERVER_TO_CLIENT_TIMEOUT, timeout);
    }

    /**
     * Return the server from client connection timeout (in hours).
     *
     * @return connection timeout.
     */
    public int getServerFromClientTimeout() {
        // The stored value is in seconds and integer division truncates it to whole hours. With
        // the default of 86400, the result is 24. A stored 5400 (1.5 h) returns 1.
        return getOption(KEY_SERVER_FROM_CLIENT_TIMEOUT, 86400) / 3600;
    }

    /**
     * Set the server from client connection timeout (in hours); it is stored in seconds.
     *
     * @param timeoutInHours connection timeout.
     */
    public void setServerFromClientTimeout(int timeoutInHours) {
        // Converts hours to seconds, for example 24 becomes 86400. Inputs above 596523 exceed the
        // int range after multiplying by 3600 and wrap around.
        setOption(KEY_SERVER_FROM_CLIENT_TIMEOUT, timeoutInHours * 60 * 60);
    }

    /**
     * Return the server disconnect delay (in seconds).
     *
     * @return delay in seconds.
     */
    public int getServerDisconnectDelay() {
        // Returns 5 seconds when unset.
        return getOption(KEY_SERVER_DISCONNECT_DELAY, 5);
    }

    /**
     * Set the server disconnect delay (in seconds).
     *
     * @param delay delay in seconds.
     */
    public void setServerDisconnectDelay(int delay) {
        setOption(KEY_SERVER_DISCONNECT_DELAY, delay);
    }

    /**
     * Return the server client timeout (in seconds). This value is fixed and not stored.
     *
     * @return delay in seconds.
     */
    public int getServerClientTimeout()
    {
        // A constant, read from no key; setServerClientTimeout leaves it unchanged.
        return 60;
    }

    /**
     * Does nothing; the server client timeout is fixed.
     *
     * @param delay ignored.
     */
    public void setServerClientTimeout(int delay)
    {
    }

    /**
     * Return the server shutdown delay (in seconds).
     *
     * @return delay in seconds.
     */
    public int getServerShutdownDelay() {
        // Returns 60 seconds when unset.
        return getOption(KEY_SERVER_SHUTDOWN_DELAY, 60);
    }

    /**
     * Set the server shutdown delay (in seconds).
     *
     * @param delay delay in seconds.
     */
    public void setServerShutdownDelay(int delay) {
        setOption(KEY_SERVER_SHUTDOWN_DELAY, delay);
    }

    /**
     * @return true if the restrict asset folder feature is enabled, false otherwise.
     */
    public boolean isRestrictAssetFolders()
    {
        // Defaults to true, so a pack without this key treats the restriction as enabled.
        return getOption(KEY_RESTRICT_ASSET_FOLDERS, true);
    }

    /**
     * Set or unset the restrict asset folder feature.
     *
     * @param value true to enable the feature, false to disable.
     */
    public void setRestrictAssetFolders(boolean value)
    {
        setOption(KEY_RESTRICT_ASSET_FOLDERS, value);
    }


    public List<String> getRestrictedAssetFolders()
    {
        // When the key is absent, a list pack from FallbackProvider is read instead. The strings
        // are copied into a new ArrayList, so editing the returned list leaves the preferences
        // unchanged until it is passed to setRestrictedAssetFolders.
        JPack pack = getOption(KEY_RESTRICTED_ASSET_FOLDERS, FallbackProvider.getListPackFallback());
        List<String> result = new ArrayList<String>();
        int count = pack.countItems();
        for (int i = 0; i < count; i++) {
            result.add(pack.getStringAt(i));
        }
        return result;
    }

    public void setRestrictedAssetFolders(List<String> restrictedAssetFolders)
    {
        // Builds a new list pack in iteration order and replaces the whole stored list, so no
        // earlier entries remain. A null argument throws NullPointerException in the for-each.
        JPack newPack = JPack.newListPack();
        for (String restrictedAssetFolder : restrictedAssetFolders) {
            newPack.putStringAt(restrictedAssetFolder);
        }
        setOption(KEY_RESTRICTED_ASSET_FOLDERS, newPack);
    }


    //=== Remote Browser Favorites =================================================================

    public static class RemoteBrowserFavorites extends ListPackWrapper
    {

        /**
         * Wraps a list pack whose items are favorite record packs. Each item is registered in
         * ListPackWrapper under its name and position, and lookups by name go through that
         * registry.
         */
        public RemoteBrowserFavorites(JPack coreData)
        {
            super(coreData);
        }

        public void deleteRemoteBrowserFavorite(RemoteBrowserFavorite favorite)
        {
            // Removal is by the favorite's stored name, so the argument must still carry the name
            // it was registered under.
            super.remove(favorite.getName());
        }

        /**
         * Returns false without changing anything when oldname is missing or newname already
         * exists, so two favorites never end up sharing a name through rename.
         */
        public boolean renameRemoteBrowserFavorite(String oldname, String newname)
        {
            RemoteBrowserFavorite favorite = getRemoteBrowserFavorite(oldname);
            RemoteBrowserFavorite favoriteNew = getRemoteBrowserFavorite(newname);
            if (favorite == null || favoriteNew != null)
                return false;

            // remove old
            getPos(oldname);
            // The old entry is removed while it is still registered under oldname; the name is
            // changed only after that, and the same wrapper is reused.
            super.remove(oldname);

            // add new
            favorite.setName(newname);
            // The pack is appended at the end, so a renamed favorite moves to the last position,
            // and it is registered under the new name with that new position.
            int newpos = append(favorite.getInternalPack());
            register(newname, newpos, favorite);

            return true;
        }

        public RemoteBrowserFavorite createRemoteBrowserFavorite(String name)
        {
            // An existing favorite with this name is returned as-is, so calling create twice
            // yields one entry.
            RemoteBrowserFavorite favorite = getRemoteBrowserFavorite(name);
            if (favorite == null)
            {
                // A new favorite gets a fresh record pack carrying only its name. The pack is
                // appended to the list and registered at the position that append returns.
                favorite = new RemoteBrowserFavorite(JPack.newRecordPack());
                favorite.setName(name);
                int pos = append(favorite.getInternalPack());
                register(name, pos, favorite);
            }

            return favorite;
        }

        public RemoteBrowserFavorite getRemoteBrowserFavorite(String name)
        {
            // Tries the registry first. On a miss, it scans every item and registers each
            // unregistered entry it finds, not just the match, so later lookups hit the registry
            // without rescanning.
            RemoteBrowserFavorite favorite = (RemoteBrowserFavorite) getPackWrapper(name);
            if (favorite == null)
            {
                for (int i = 0, size = coreData.countItems(); i < size; i++)
                {
                    JPack core = null;
                    try
                    {
                        // Items at this index that cannot be read as packages are skipped and
                        // never registered.
                        core = coreData.getPackageAt(i);
                    }
                    catch (JPack.NoSuchElementException ex) { continue; }

                    String tempName = RemoteBrowserFavorite.readName(core);
                    // An entry whose name is already registered is skipped, so when two items
                    // share a name the first one found is the one kept.
                    if (!isRegistered(tempName))
                    {
                        RemoteBrowserFavorite remoteBrowserFavoriteTemp = new RemoteBrowserFavorite(core);
                        register(tempName, i, remoteBrowserFavoriteTemp);
                        // The match is taken only from entries registered during this scan; an
                        // unknown name leaves the result null.
                        if (tempName.equals(name)) favorite = remoteBrowserFavoriteTemp;
                    }
                }
            }

            return favorite;
        }

        public List getRemoteBrowserFavorites()
        {
            // Names come in list order, and each is resolved through getRemoteBrowserFavorite. The
            // first call therefore fills the registry for every entry.
            List names = getRemoteBrowserFavoriteNames();
            List result = new ArrayList(names.size());
            for (Iterator iterator = names.iterator(); iterator.hasNext();)
            {
                String name = (String) iterator.next();
                result.add(getRemoteBrowserFavorite(name));
            }
            return result;
        }

        public List getRemoteBrowserFavoriteNames()
        {
            // Reads names straight from the packs in position order without registering anything.
            // Non-package items are left out, and an item with no name adds null.
            int size = coreData.countItems();
            List result = new ArrayList(size);
            for (int i = 0; i < size; i++)
            {
                try
                {
                    JPack core = coreData.getPackageAt(i);
                    result.add(RemoteBrowserFavorite.readName(core));
                }
                catch (JPack.NoSuchElementException ex) {}
            }
            return result;
        }

    }

    public RemoteBrowserFavorites getRemoteBrowserFavorites()
    {
        // Returns the wrapper registered under the key when there is one, so repeated calls share
        // one instance and its registry.
        RemoteBrowserFavorites remoteBrowserFavorites = (RemoteBrowserFavorites) getPackWrapper(KEY_REMOTE_BROWSER_FAVORITES);
        if (remoteBrowserFavorites == null)
        {
            JPack core = null;
            try
            {
                // When no favorites package is stored, a new empty list pack is wrapped instead.
                // Whether it reaches the stored pack depends on register.
                core = coreData.getPackage(KEY_REMOTE_BROWSER_FAVORITES);
            }
            catch (JPack.NoSuchElementException ex) {

                core = JPack.newListPack();
            }
            remoteBrowserFavorites = new RemoteBrowserFavorites(core);
            // Registering here makes later calls return this same wrapper instead of rereading
            // coreData.
            register(KEY_REMOTE_BROWSER_FAVORITES, remoteBrowserFavorites);
        }
        return remoteBrowserFavorites;
    }


    //=== Base Web URLs ============================================================================

    public static class BaseWebURLs extends ListPackWrapper
    {

        /**
         * Same name-registry scheme as RemoteBrowserFavorites, applied to BaseWebURL records.
         */
        public BaseWebURLs(JPack coreData)
        {
            super(coreData);
        }

        public void deleteBaseWebURL(BaseWebURL baseWebURL)
        {
            super.remove(baseWebURL.getName());
        }

        public boolean renameBaseWebURL(String oldname, String newname)
        {
            BaseWebURL baseWebURL = getBaseWebURL(oldname);
            // Fails with false when the old name is missing or the new name is taken. Otherwise
            // the entry is removed, renamed and appended at the end.
            BaseWebURL baseWebURLNew = getBaseWebURL(newname);
            if (baseWebURL == null || baseWebURLNew != null)
                return false;

            // remove old
            getPos(oldname);
            super.remove(oldname);

            // add new
            baseWebURL.setName(newname);
            int newpos = append(baseWebURL.getInternalPack());
            register(newname, newpos, baseWebURL);

            return true;
        }

        public BaseWebURL createBaseWebURL(String name)
        {
            // Returns any existing entry with this name instead of adding a duplicate.
            BaseWebURL baseWebURL = getBaseWebURL(name);
            if (baseWebURL == null)
            {
                baseWebURL = new BaseWebURL(JPack.newRecordPack());
                baseWebURL.setName(name);
                int pos = append(baseWebURL.getInternalPack());
                register(name, pos, baseWebURL);
            }

            return baseWebURL;
        }

        public BaseWebURL getBaseWebURL(String name)
        {
            // A registry miss triggers a full scan that registers every unregistered entry; the
            // first entry with a given name wins.
            BaseWebURL baseWebURL = (BaseWebURL) getPackWrapper(name);
            if (baseWebURL == null)
            {
                for (int i = 0, size = coreData.countItems(); i < size; i++)
                {
                    JPack core = null;
                    try
                    {
                        core = coreData.getPackageAt(i);
                    }
                    catch (JPack.NoSuchElementException ex) { continue; }

                    String tempName = BaseWebURL.readName(core);
                    if (!isRegistered(tempName))
                    {
                        BaseWebURL baseWebURLTemp = new BaseWebURL(core);
                        register(tempName, i, baseWebURLTemp);
                        if (tempName.equals(name)) baseWebURL = baseWebURLTemp;
                    }
                }
            }

            return baseWebURL;
        }

        public List getBaseWebURLs()
        {
            List names = getBaseWebURLNames();
            List result = new ArrayList(names.size());
            for (Iterator iterator = names.iterator(); iterator.hasNext();)
            {
                String name = (String) iterator.next();
                result.add(getBaseWebURL(name));
            }
            return result;
        }

        public List getBaseWebURLNames()
        {
            // Non-package items are skipped; records without a name add null.
            int size = coreData.countItems();
            List result = new ArrayList(size);
            for (int i = 0; i < size; i++)
            {
                try
                {
                    JPack core = coreData.getPackageAt(i);
                    result.add(BaseWebURL.readName(core));
                }
                catch (JPack.NoSuchElementException ex) {}
            }
            return result;
        }

    }

    public BaseWebURLs getBaseWebURLs()
    {
        // Cached per key; a missing package is replaced by a new empty list pack before wrapping.
        BaseWebURLs baseWebURLs = (BaseWebURLs) getPackWrapper(KEY_BASE_WEB_URLS);
        if (baseWebURLs == null)
        {
            JPack core = null;
            try
            {
                core = coreData.getPackage(KEY_BASE_WEB_URLS);
            }
            catch (JPack.NoSuchElementException ex) {

                core = JPack.newListPack();
            }
            baseWebURLs = new BaseWebURLs(core);
            register(KEY_BASE_WEB_URLS, baseWebURLs);
        }
        return baseWebURLs;
    }


    //=== Servers ==================================================================================

    public static class Servers extends ListPackWrapper
    {

        /**
         * Same name-registry scheme as the other list wrappers, applied to Server records, which
         * store their name under SNam.
         */
        public Servers(JPack coreData)
        {
            super(coreData);
        }

        public void deleteServer(Server server)
        {
            super.remove(server.getName());
        }

        public boolean renameServer(String oldname, String newname)
        {
            Server server = getServer(oldname);
            // Rename returns false when oldname is unknown or newname already exists. On success
            // the server moves to the end of the list.
            Server serverNew = getServer(newname);
            if (server == null || serverNew != null)
                return false;

            // remove old
            getPos(oldname);
            super.remove(oldname);

            // add new
            server.setName(newname);
            int newpos = append(server.getInternalPack());
            register(newname, newpos, server);

            return true;
        }

        public Server createServer(String name)
        {
            // Create returns the existing server for a known name, so names stay unique within the
            // list.
            Server server = getServer(name);
            if (server == null)
            {
                server = new Server(JPack.newRecordPack());
                server.setName(name);
                int pos = append(server.getInternalPack());
                register(name, pos, server);
            }

            return server;
        }

        public Server getServer(String name)
        {
            // A cache miss scans all items and registers each unregistered one, so one lookup
            // fills the registry for the whole list.
            Server server = (Server) getPackWrapper(name);
            if (server == null)
            {
                for (int i = 0, size = coreData.countItems(); i < size; i++)
                {
                    JPack core = null;
                    try
                    {
                        core = coreData.getPackageAt(i);
                    }
                    catch (JPack.NoSuchElementException ex) { continue; }

                    String tempName = Server.readName(core);
                    if (!isRegistered(tempName))
                    {
                        Server serverTemp = new Server(core);
                        register(tempName, i, serverTemp);
                        if (tempName.equals(name)) server = serverTemp;
                    }
                }
            }

            return server;
        }

        public List getServers()
        {
            List names = getServerNames();
            List result = new ArrayList(names.size());
            for (Iterator iterator = names.iterator(); iterator.hasNext();)
            {
                String name = (String) iterator.next();
                result.add(getServer(name));
            }
            return result;
        }

        public List getServerNames()
        {
            // Lists names in stored order; items that are not packages are left out.
            int size = coreData.countItems();
            List result = new ArrayList(size);
            for (int i = 0; i < size; i++)
            {
                try
                {
                    JPack core = coreData.getPackageAt(i);
                    result.add(Server.readName(core));
                }
                catch (JPack.NoSuchElementException ex) {}
            }
            return result;
        }

    }

    public Servers getServers()
    {
        // The first call wraps the stored package, or a new empty list pack, and registers it;
        // later calls return that cached wrapper.
        Servers servers = (Servers) getPackWrapper(KEY_SERVERS);
        if (servers == null)
        {
            JPack core = null;
            try
            {
                core = coreData.getPackage(KEY_SERVERS);
            }
            catch (JPack.NoSuchElementException ex) {

                core = JPack.newListPack();
            }
            servers = new Servers(core);
            register(KEY_SERVERS, servers);
        }
        return servers;
    }


    //=== Server Languages =========================================================================

    public static class ServerLanguages extends RecordPackWrapper
    {

        /**
         * Wraps a record pack whose item keys are the numeric language IDs, each pointing to one
         * language record.
         */
        public ServerLanguages(JPack coreData)
        {
            super(coreData);
        }

        public List getAvailableLanguageIDs()
        {
            // Uses countOptions with getIndKey, so each ID is the key at that index, boxed into an
            // Integer. Indexes that throw are skipped, which makes the list shorter than the
            // count.
            int size = countOptions();
            List result = new ArrayList(size);
            for (int i = 0; i < size; i++)
            {
                try
                {
                    int langID = coreData.getIndKey(i);
                    result.add(langID);
                }
                catch (JPack.NoSuchElementException ex) {}
            }
            return result;
        }

        public ServerLanguage getServerLanguage(int langID)
        {
            // The wrapper is cached per ID. An ID missing from the pack returns null, and nothing
            // is registered for it.
            ServerLanguage serverLanguage = (ServerLanguage) getPackWrapper(langID);
            if (serverLanguage == null && coreData.hasItem(langID))
            {
                try
                {
                    JPack core = coreData.getPackage(langID);
                    serverLanguage = new ServerLanguage(core, langID);
                    register(langID, serverLanguage);
                }
                catch (JPack.NoSuchElementException ex) {}
            }

            return serverLanguage;
        }

    }

    public ServerLanguages getServerLanguages()
    {
        // Unlike the list getters, this creates nothing when the key is absent and returns null,
        // so callers must check the result.
        ServerLanguages serverLanguages = (ServerLanguages) getPackWrapper(KEY_LANGUAGES_INSTALLED);
        if (serverLanguages == null && coreData.hasItem(KEY_LANGUAGES_INSTALLED))
        {
            try
            {
                JPack core = coreData.getPackage(KEY_LANGUAGES_INSTALLED);
                serverLanguages = new ServerLanguages(core);
                register(KEY_LANGUAGES_INSTALLED, serverLanguages);
            }
            catch (JPack.NoSuchElementException ex) {}
        }
        return serverLanguages;
    }


    //=== Server Language ==========================================================================

    public static class ServerLanguage extends RecordPackWrapper
    {

        private static final int KEY_ISO = JPack.buildKey("SLNA");
        private static final int KEY_DISPLAY_NAME = JPack.buildKey("SLDI");

        /**
         * The ID under which this record was found in ServerLanguages; it is not read from the
         * record itself.
         */
        private int langID;

        public ServerLanguage(JPack coreData, int langID)
        {
            super(coreData);
            this.langID = langID;
        }

        public String getDisplayName() {
            // Null when the record holds no display name.
            return getOption(KEY_DISPLAY_NAME, (String) null);
        }

        public String getISO() {
            return getOption(KEY_ISO, (String) null);
        }

        public int getLanguageID()
        {
            return langID;
        }

    }


    //=== Remote Browser Favorite ==================================================================

    public static class RemoteBrowserFavorite extends RecordPackWrapper
    {

        /**
         * BaseWebURL uses the same VNam code for its name, while Server uses SNam.
         */
        private static final int KEY_NAME = JPack.buildKey("VNam");
        private static final int KEY_PATH = JPack.buildKey("VPat");

        public RemoteBrowserFavorite(JPack coreData)
        {
            super(coreData);
        }

        public String getName() {
            return getOption(KEY_NAME, (String) null);
        }

        /**
         * Package-private so that names change only through the collection's create and rename.
         * Those calls keep the registry entry in step with the stored name.
         */
        void setName(String name) {
            setOption(KEY_NAME, name);
        }

        public String getPath() {
            return getOption(KEY_PATH, (String) null);
        }

        public void setPath(String path) {
            setOption(KEY_PATH, path);
        }

        /**
         * Exposes the wrapped pack so the collection can append it to its list.
         */
        JPack getInternalPack()
        {
            return getPack();
        }

        static String readName(JPack pack)
        {
            // Returns null for a record without a name. The hasItem check comes first, so the
            // caught exception is not expected in practice.
            if (!pack.hasItem(KEY_NAME))
                return null;

            try
            {
                return pack.getString(KEY_NAME);
            }
            catch (JPack.NoSuchElementException ex) {
                // impossible
                return null;
            }

        }

    }


    //=== Base Web URL =============================================================================

    public static class BaseWebURL extends RecordPackWrapper
    {

        /**
         * Same name code as RemoteBrowserFavorite.
         */
        private static final int KEY_NAME = JPack.buildKey("VNam");
        private static final int KEY_WEB_URL = JPack.buildKey("WURL");

        public BaseWebURL(JPack coreData)
        {
            super(coreData);
        }

        public String getName() {
            return getOption(KEY_NAME, (String) null);
        }

        /**
         * Package-private for the same reason as in the other records: renaming goes through
         * BaseWebURLs so the registry stays in step.
         */
        void setName(String name) {
            setOption(KEY_NAME, name);
        }

        public String getWebURL() {
            return getOption(KEY_WEB_URL, (String) null);
        }

        public void setWebURL(String webURL) {
            setOption(KEY_WEB_URL, webURL);
        }

        JPack getInternalPack()
        {
            return getPack();
        }

        static String readName(JPack pack)
        {
            // Null is returned for records that carry no name.
            if (!pack.hasItem(KEY_NAME))
                return null;

            try
            {
                return pack.getString(KEY_NAME);
            }
            catch (JPack.NoSuchElementException ex) {
                // impossible
                return null;
            }

        }

    }


    //=== Server ===================================================================================

    public static class Server extends RecordPackWrapper
    {

        private static final int KEY_NAME = JPack.buildKey("SNam");
        /**
         * The four-character code ends with a space.
         */
        private static final int KEY_IP = JPack.buildKey("SIP ");
        private static final int KEY_PORT = JPack.buildKey("SPor");

        public Server(JPack coreData)
        {
            super(coreData);
        }

        public String getName() {
            return getOption(KEY_NAME, (String) null);
        }

        void setName(String name) {
            setOption(KEY_NAME, name);
        }

        public String getIp() {
            return getOption(KEY_IP, (String) null);
        }

        public void setIp(String ip) {
            setOption(KEY_IP, ip);
        }

        public int getPort() {
            // Defaults to 9287, the same default as getServerPort.
            return getOption(KEY_PORT, 9287);
        }

        public void setPort(int port) {
            setOption(KEY_PORT, port);
        }

        JPack getInternalPack()
        {
            return getPack();
        }

        static String readName(JPack pack)
        {
            // A record without SNam yields null here and so appears as a null name in
            // getServerNames.
            if (!pack.hasItem(KEY_NAME))
                return null;

            try
            {
                return pack.getString(KEY_NAME);
            }
            catch (JPack.NoSuchElementException ex) {
                // impossible
                return null;
            }

        }

    }

}
