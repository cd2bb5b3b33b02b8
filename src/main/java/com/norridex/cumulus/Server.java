package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Allows access to a Cumulus server.
 */
public final class Server {
    /**
     * Four-character tags turned into JPack keys; they name the two fields of each entry read in
     * getBaseWebURLs.
     */
    private static final int KEY_BASE_WEB_URL_NAME = JPack.buildKey("VNam");
    private static final int KEY_BASE_WEB_URL_URL = JPack.buildKey("WURL");

    /**
     * Handle to the native server object. equals and hashCode depend on it alone.
     */
    private long m_native = 0;

    /**
     * volatile is required for the double-checked lazy init in getCumulusSession. Without it,
     * another thread could see the reference before the object is fully published.
     */
    private volatile CumulusSession cumulusSession = null;

    /**
     * The constructor is private, which leaves creation to native code reached through
     * openConnection1.
     */
    private Server(long ptr) {
        m_native = ptr;
    }

    /**
     * Connects (logs into) the given server and user/password combination. The serial number information of the
     * running Canto Cumulus client is used.
     *
     * @param bWriteAccess
     *         whether write access is to be granted (TRUE) or not (FALSE)
     * @param server
     *         the server address to connect (log into)
     * @param user
     *         the user name
     * @param password
     *         the users password
     *
     * @see #connectToServer(String, boolean,
     *      String, String, String)
     */
    public static Server connectToServer(boolean bWriteAccess, String server, String user, String password)
            throws CumulusException {
        // Turns the three login exceptions into a plain CumulusException with every detail field
        // copied, so callers need to catch only one type. Any other CumulusException passes
        // through unchanged.
        try {
            return openConnection(Cumulus.getSerialNumber(bWriteAccess), bWriteAccess, server, user, password);
        } catch (LoginFailedException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());

        } catch (PasswordExpiredException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());

        } catch (ServerNotFoundException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());
        }
    }

    /**
     * Connects (logs into) the given server and user/password combination.
     *
     * @param sSerialNumber
     *         unlocking code for Canto Cumulus
     * @param bWriteAccess
     *         whether write access is to be granted (TRUE) or not (FALSE)
     * @param server
     *         the server address to connect (log into)
     * @param user
     *         the user name
     * @param password
     *         the users password
     *
     * @see #connectToServer(boolean, String, String, String)
     */
    public static Server connectToServer(String sSerialNumber, boolean bWriteAccess, String server, String user,
            String password) throws CumulusException {
        // Same conversion as the overload above, but with an explicit serial number.
        try {
            return openConnection(sSerialNumber, bWriteAccess, server, user, password);
        } catch (LoginFailedException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());

        } catch (PasswordExpiredException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());

        } catch (ServerNotFoundException e) {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(), e.getFileName(),
                    e.getLineNumber(), e.getModuleName(), e.getMessageFormatString(), e.getMessageParam());
        }
    }

    /**
     * Connects (logs into) the given server and user/password combination. The serial number information of the
     * running Canto Cumulus client is used.
     *
     * @param bWriteAccess
     *         whether write access is to be granted (TRUE) or not (FALSE)
     * @param server
     *         the server address to connect (log into)
     * @param user
     *         the user name
     * @param password
     *         the users password
     *
     * @see #openConnection(String, boolean,
     *      String, String, String)
     */
    public static Server openConnection(boolean bWriteAccess, String server, String user, String password)
            throws LoginFailedException, PasswordExpiredException, ServerNotFoundException, CumulusException {
        // Unlike connectToServer, these overloads let LoginFailedException,
        // PasswordExpiredException and ServerNotFoundException reach the caller, who can then
        // react to each one.
        return openConnection1(Cumulus.getSerialNumber(bWriteAccess), bWriteAccess, server, user, password);
    }

    /**
     * Connects (logs into) the given server and user/password combination.
     *
     * @param sSerialNumber
     *         unlocking code for Canto Cumulus
     * @param bWriteAccess
     *         whether write access is to be granted (TRUE) or not (FALSE)
     * @param server
     *         the server address to connect (log into)
     * @param user
     *         the user name
     * @param password
     *         the users password
     *
     * @see #openConnection(boolean, String, String,
     *      String)
     * @see #connectToServer(boolean, String, String, String)
     */
    public static Server openConnection(String sSerialNumber, boolean bWriteAccess, String server, String user,
            String password) throws LoginFailedException, ServerNotFoundException, PasswordExpiredException,
            CumulusException {
        return openConnection1(sSerialNumber, bWriteAccess, server, user, password);
    }

    private native static Server openConnection1(String sSerialNumber, boolean bWriteAccess, String server, String user,
            String password) throws CumulusException;

    /**
     * Returns the <code>CumulusSession</code> of the server.
     *
     * @return the <code>CumulusSession</code>
     *
     * @see CumulusSession
     */
    public CumulusSession getCumulusSession() {
        // Double-checked locking: the native call runs at most once as long as it returns
        // non-null. A null result is not cached, so the next call tries again.
        if (cumulusSession == null) {
            synchronized (this) {
                if (cumulusSession == null) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }

        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    /**
     * Returns the server address the client is connected to.
     *
     * @return the servername
     */
    public String getServerAddress() {
        return getServerAddress1();
    }

    private native String getServerAddress1();


    /**
     * Returns <tt>true</tt> if the connection is still working, otherwise <tt>false</tt>.
     *
     * @return true if ok
     */
    public boolean isAlive() {
        // Only a CumulusException from the native probe counts as not alive; any other exception
        // still reaches the caller.
        try {
            isAlive1();
            return true;
        } catch (CumulusException e) {
            return false;
        }
    }

    private native void isAlive1() throws CumulusException;

    /**
     * Gets the catalog ids from the server.
     *
     * @param sharedOnly
     *         if true, only shared catalogs are queried, otherwise all catalogs are taken into account
     * @param publishedToInternetOnly
     *         if true, only published-to-internet catalogs are queried
     *
     * @return a <code>Set</code> of catalog ids
     */
    public Set<Integer> getCatalogIDs(boolean sharedOnly, boolean publishedToInternetOnly) {
        Set<Integer> result = new HashSet<Integer>();
        int[] catalogIDs = getCatalogIDs1(sharedOnly, publishedToInternetOnly);
        // A null native array yields an empty set. The result is a new, unordered HashSet, and
        // repeated IDs collapse into one entry.
        if (catalogIDs != null) {
            for (int catalogID : catalogIDs) {
                result.add(catalogID);
            }
        }

        return result;
    }

    private native int[] getCatalogIDs1(boolean sharedOnly, boolean publishedToInternetOnly);

    /**
     * Returns the <code>CatalogInfo</code> for the requested catalog id on the server.
     *
     * @param catalogID
     *         the catalog id
     *
     * @return the <code>CatalogInfo</code>
     */
    public CatalogInfo getCatalogInfo(int catalogID) throws CumulusException {
        // Every call asks the server again and nothing is cached, so each ServerCatalog getter
        // makes a fresh request.
        return new CatalogInfo(catalogID, getCatalogInfo1(catalogID));
    }

    private native JPack getCatalogInfo1(int catalogID);

    /**
     * Returns the catalog description.
     *
     * @param catalogID
     *         numerical id of catalog to query
     *
     * @return the catalog description
     *
     * @see #getCatalogDisplayName(int, int)
     */
    public String getCatalogDescription(int catalogID, int languageID) throws CumulusException {
        return getCatalogDescription1(catalogID, languageID);
    }

    private native String getCatalogDescription1(int catalogID, int languageID);

    /**
     * Returns the catalog name.
     *
     * @param catalogID
     *         numerical id of catalog to query
     *
     * @return the catalog name
     *
     * @see #getCatalogDescription(int, int)
     */
    public String getCatalogDisplayName(int catalogID, int languageID) throws CumulusException {
        return getCatalogDisplayName1(catalogID, languageID);
    }

    private native String getCatalogDisplayName1(int catalogID, int languageID);

    /**
     * Sets the sharing attributes of the given catalog on the server.
     *
     * @param catalogID
     *         the catalog id
     * @param shared
     *         whether the given catalog should be shared
     * @param publishedToInternet
     *         whether the given catalog should be published to the internet
     */
    public void setSharing(int catalogID, boolean shared, boolean publishedToInternet)
            throws PermissionDeniedException, CumulusException {
        // Both flags are written together. To change just one, read the other from getCatalogInfo
        // first, as ServerCatalog does.
        setSharing1(catalogID, shared, publishedToInternet);
    }

    private native void setSharing1(int catalogID, boolean shared, boolean publishedToInternet);

    /**
     * Returns the catalog ID for this name.
     *
     * @param catalogName
     *         the name of the catalog to find
     */
    public int findCatalogID(String catalogName) throws CumulusException {
        return findCatalogID1(catalogName);
    }

    private native int findCatalogID1(String catalogName) throws CumulusException;

    /**
     * Returns the catalog ID for this catalog reference.
     *
     * @param catalogReference
     *         a catalog reference pack
     */
    public int findCatalogID(JPack catalogReference) throws CumulusException {
        return findCatalogID2(catalogReference);
    }

    private native int findCatalogID2(JPack catalogReference);

    /**
     * Returns the catalog ID for this catalog location.
     *
     * @param catalogLocation
     *         the location of the catalog to find
     */
    public int findCatalogIDByLocation(String catalogLocation) {
        return findCatalogIDByLocation1(catalogLocation);
    }

    private native int findCatalogIDByLocation1(String catalogLocation);

    /**
     * Opens the catalog with the given catalog ID on the server.
     *
     * @param catalogID
     *         the catalog id
     * @return the catalog
     */
    public Catalog openCatalog(int catalogID) {
        return openCatalog1(catalogID);
    }

    private native Catalog openCatalog1(int catalogID);

    /**
     * Returns a new {@link MultiItemCollection} object for the given table associated with this client connection,
     * e.g. "Categories" or "AssetRecords".
     *
     * @return a new {@link MultiItemCollection}
     * @see com.norridex.cumulus.MultiItemCollection
     */
    public MultiItemCollection newMultiItemCollection(String tableName) throws CumulusException {
        return newMultiItemCollection1(tableName);
    }

    private native MultiItemCollection newMultiItemCollection1(String tableName);

    /**
     * Returns a new {@link com.norridex.cumulus.MultiRecordItemCollection} object associated with this client connection.
     *
     * @return a new {@link com.norridex.cumulus.MultiRecordItemCollection}
     * @see com.norridex.cumulus.MultiRecordItemCollection
     */
    public MultiRecordItemCollection newMultiRecordItemCollection() {
        // The cast relies on the native side returning the record-specific subclass for the
        // "AssetRecords" table; any other type throws ClassCastException here.
        return (MultiRecordItemCollection) newMultiItemCollection1("AssetRecords");
    }

    /**
     * Returns a new {@link com.norridex.cumulus.MultiCategoryItemCollection} object associated with this client
     * connection.
     *
     * @return a new {@link com.norridex.cumulus.MultiCategoryItemCollection}
     *
     * @see com.norridex.cumulus.MultiCategoryItemCollection
     */
    public MultiCategoryItemCollection newMultiCategoryItemCollection() {
        // Same reliance, here for "Categories" and MultiCategoryItemCollection.
        return (MultiCategoryItemCollection) newMultiItemCollection1("Categories");
    }

    /**
     * <p>Changes the password for the currently logged in user.
     *
     * @param oldPassword
     *         the old password
     * @param newPassword
     *         the new password
     * @throws CumulusException
     *             if the password could not be changed
     */
    public void changePassword(String oldPassword, String newPassword) throws CumulusException {
        changePassword1(oldPassword, newPassword);
    }

    private native void changePassword1(String oldPassword, String newPassword) throws CumulusException;

    /**
     * <p>Changes the password for the user on the server.</p>
     *
     * @param server
     *         the server on which the password is to be changed
     * @param user
     *         the name of the user for which the password is to be changed
     * @param oldPassword
     *         the old password
     * @param newPassword
     *         the new desired password
     * @throws CumulusException
     *             if the password could not be changed
     */
    public static void changePassword(String server, String user, String oldPassword, String newPassword)
            throws CumulusException {
        changePassword2("XXX-XXX-XXX-XXX-XXX-XXX", server, user, oldPassword, newPassword);
    }

    private native static void changePassword2(String key, String server, String user, String oldPassword,
            String newPassword) throws CumulusException;

    /**
     * <p>Sends a custom message to the given server module.</p>
     *
     * @param module
     *         the module identifier
     * @param inData
     *         the parameter data that is passed to the module
     * @return a byte array with the answer data
     */
    public byte[] sendServerModuleMessage(String module, byte[] inData) throws CumulusException {
        return sendServerModuleMessage1(module, inData);
    }

    private native byte[] sendServerModuleMessage1(String module, byte[] inData);

    /**
     * <p>Creates a new catalog on the connected server.</p>
     *
     * @param selector
     *         UID of the item to select
     * @param dbSpec
     *         the database specification of the new catalog
     * @return the new catalog ID
     * @see #addExistingCatalog(GUID, String)
     * @see #addNewEmptyCatalog(int, GUID, String)
     */
    public int addNewCatalog(GUID selector, String dbSpec) throws CumulusException {
        return addNewCatalog1(selector, dbSpec, null);
    }

    /**
     * <p>Creates a new catalog on the connected server using the given catalog template.</p>
     *
     * @param selector
     *         the UID of the item to select
     * @param dbSpec
     *         the database specification of the new catalog
     * @param catalogTemplate
     *         the path to a catalog template which is used as basis for the new catalog
     * @return the new catalog ID
     * @see #addExistingCatalog(GUID, String)
     * @see #addNewEmptyCatalog(int, GUID, String)
     */
    public int addNewCatalog(GUID selector, String dbSpec, String catalogTemplate) throws CumulusException {
        return addNewCatalog1(selector, dbSpec, catalogTemplate);
    }

    private native int addNewCatalog1(GUID selector, String dbSpec, String catalogTemplate)
            throws CumulusException;

    /**
     * <p>Adds a catalog on the connected server that uses an existing database as storage.</p>
     *
     * @param selector
     *         UID of the item to select
     * @param dbSpec
     *         the database specification
     * @return the new catalog ID
     * @see #addNewCatalog(GUID, String)
     */
    public int addExistingCatalog(GUID selector, String dbSpec) throws CumulusException {
        return addExistingCatalog1(selector, dbSpec);
    }

    private native int addExistingCatalog1(GUID selector, String dbSpec) throws CumulusException;

    /**
     * <p>Removes the given catalog from the server.</p>
     *
     * @param catalogID
     *         the numerical catalog ID to remove
     * @param timeout
     *         the timeout for the operation
     * @param message
     *         the message passed along with the removal
     */
    public void removeCatalog(int catalogID, int timeout, String message) throws CumulusException {
        removeCatalog1(catalogID, timeout, message);
    }

    private native void removeCatalog1(int catalogID, int timeout, String message);

    /**
     * <p>Creates a new empty catalog on this server using the settings of the given source catalog.</p>
     *
     * @param srcCatalogID  the numerical catalog ID of the source catalog
     * @param selector      the UID of the item to select
     * @param newDBSpec     the database specification of the new catalog
     * @return the new catalog ID.
     * @see #addNewCatalog(com.norridex.cumulus.GUID, String)
     * @see #addExistingCatalog(com.norridex.cumulus.GUID, String)
     */
    public int addNewEmptyCatalog(int srcCatalogID, GUID selector, String newDBSpec) throws CumulusException {
        return addNewEmptyCatalog1(srcCatalogID, selector, newDBSpec);
    }

    private native int addNewEmptyCatalog1(int srcCatalogID, GUID selector, String newDBSpec);

    /**
     * <p>Copies the catalog to a new location on this server.</p>
     *
     * @param srcCatalogID
     *            the numerical catalog ID to be copied
     * @param selectorUID
     *            the UID of the item to select
     * @param newDBSpec
     *            the new database specification
     * @throws CumulusException
     *             if the catalog can't be copied
     */
    public void copyCatalog(int srcCatalogID, GUID selectorUID, String newDBSpec) throws CumulusException {
        copyCatalog1(srcCatalogID, selectorUID, newDBSpec);
    }

    private native void copyCatalog1(int srcCatalogID, GUID selectorUID, String newDBSpec)
            throws CumulusException;

    /**
     * Returns the base web URLs of the server, mapped from their names to the URLs.
     *
     * @return the base web URLs by name
     */
    public Map<String, String> getBaseWebURLs() {
        // TreeMap keeps the result sorted by name. If two entries share a name, the later one
        // replaces the earlier one.
        Map<String, String> result = new TreeMap<String, String>();
        JPack baseWebURLs1 = getBaseWebURLs1();
        if (baseWebURLs1 != null) {
            int itemCount = baseWebURLs1.countItems();
            for (int i = 0; i < itemCount; ++i) {
                try {
                    // An entry lacking the name or URL field is skipped without ending the loop. A
                    // null pack from the native side gives an empty map.
                    JPack singleEntry = baseWebURLs1.getPackageAt(i);
                    String name = singleEntry.getString(KEY_BASE_WEB_URL_NAME);
                    String url = singleEntry.getString(KEY_BASE_WEB_URL_URL);
                    result.put(name, url);
                } catch (JPack.NoSuchElementException notLikely) {
                }
            }
        }

        return result;
    }

    private native JPack getBaseWebURLs1();

    public Object getParent() {
        return getCumulusSession();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Server server = (Server) o;

        // Equality means the same native handle, so two Server objects wrapping one handle are
        // equal.
        if (m_native != server.m_native) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Folds the 64-bit handle into 32 bits, consistent with equals. Example: 0x1_0000_0002
        // gives 2 ^ 1 = 3.
        return (int) m_native ^ (int) (m_native >> 32);
    }

    protected void finalize() {
        // finalizeNative1 runs before the superclass finalizer, and any failure in the superclass
        // finalizer is ignored.
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }

    private native void finalizeNative1();

    public MultiRecordItemCollection openMultiRecordItemCollection(String collectionSetName)
            throws CumulusException {
        return openMultiRecordItemCollection1(collectionSetName);
    }

    private native MultiRecordItemCollection openMultiRecordItemCollection1(String collectionSetName);

    public Set<String> getCollectionNames() {
        return CollectionUtilities.toSet(getCollectionNames1());
    }

    private native String[] getCollectionNames1();

    public MultiCatalogCollection newMultiCatalogCollection() {
        // Goes through the public newMultiItemCollection and casts the result to the record
        // collection type, the same way newMultiRecordItemCollection does.
        return new MultiCatalogCollection(this, (MultiRecordItemCollection) newMultiItemCollection("AssetRecords"));
    }

    public MultiCatalogCollection openMultiCatalogCollection(String name) {
        return new MultiCatalogCollection(this, openMultiRecordItemCollection(name));
    }

    public ServerCatalogs getServerCatalogs() {
        return new ServerCatalogs(this);
    }

    public boolean getIsAdministrator() {
        // This needs the session, so the first call may trigger the lazy native session lookup.
        return getCumulusSession().getUserContext().isAdmin();
    }

    public boolean getIsEnterpriseServer() {
        return false;
    }

    /**
     * Returns the same as {@link #getServerAddress()}.
     */
    public String getName() {
        return getServerAddress();
    }

    /**
     * Read-only view of the pack returned by getCatalogInfo1, together with the catalog ID it was
     * requested for.
     */
    public static final class CatalogInfo extends RecordPackWrapper {
        private static final int KEY_CATALOG_INFO_NAME =
                JPack.buildKey("Name");

        private static final int KEY_CATALOG_INFO_LOCATION =
                JPack.buildKey("Loca");

        private static final int KEY_CATALOG_INFO_IS_DAMAGED =
                JPack.buildKey("Damg");

        private static final int KEY_CATALOG_INFO_IS_SHARED =
                JPack.buildKey("Shar");

        private static final int KEY_CATALOG_INFO_IS_PUBLISHED_TO_INTERNET =
                JPack.buildKey("Inet");

        private static final int KEY_CATALOG_INFO_CAN_MIGRATE =
                JPack.buildKey("CMig");

        private int catalogID;

        private CatalogInfo(int catalogID, JPack coreData) {
            super(coreData);
            // The ID is stored beside the pack rather than read from it.
            this.catalogID = catalogID;
        }

        public int getCatalogID() {
            return catalogID;
        }

        public String getCatalogName() {
            // Missing fields fall back to defaults: an empty string for text, and false for the
            // flag getters below.
            return getOption(KEY_CATALOG_INFO_NAME, "");
        }

        /**
         * Returns the same as {@link #getCatalogName()}.
         *
         * @see #getCatalogName()
         */
        public String toString() {
            return getCatalogName();
        }

        public String getCatalogLocation() {
            return getOption(KEY_CATALOG_INFO_LOCATION, "");
        }

        /**
         * Indicates whether the server considers the catalog database damaged.
         *
         * @return true if the catalog is damaged
         */
        public boolean isDamaged() {
            return getOption(KEY_CATALOG_INFO_IS_DAMAGED, false, true);
        }

        public boolean isShared() {
            return getOption(KEY_CATALOG_INFO_IS_SHARED, false, true);
        }

        public boolean isPublishedToInternet() {
            return getOption(KEY_CATALOG_INFO_IS_PUBLISHED_TO_INTERNET, false, true);
        }

        public boolean canMigrate() {
            return getOption(KEY_CATALOG_INFO_CAN_MIGRATE, false, true);
        }
    }

    /**
     * <p>Same as {@link #sendServerModuleMessage(String, byte[])}.
     *
     * @param module
     *         the module identifier
     * @param inData
     *         the parameter data that is passed to the module
     * @return a byte array with the answer data
     */
    public byte[] sendMessage(String module, byte[] inData) throws CumulusException {
        return sendServerModuleMessage(module, inData);
    }

    /**
     * <p>Broadcasts a discovery package into the current network and collects the addresses
     * of all answering servers within the given timeout.</p>
     *
     * @param timeout
     *         the number of millis to wait for an answer
     * @return a set of socket addresses (maybe empty if no server found)
     */
    public static Set<SocketAddress> findServer(final int timeout) {
        Set<SocketAddress> foundServer = new HashSet<SocketAddress>();

        DatagramSocket socket = null;
        try {
            // Any failure while creating, configuring or sending on the socket is swallowed by the
            // outer catch, and the possibly empty set is returned. A negative timeout ends up
            // there too, because setSoTimeout rejects it.
            socket = new DatagramSocket();
            try {
                // The same timeout limits each receive and also the whole listening window. With
                // zero, receive would block indefinitely, but the deadline has already passed, so
                // the loop never runs and the set stays empty. The last receive can start just
                // before the deadline and block for up to a full timeout, so the call can take
                // close to twice the timeout.
                socket.setSoTimeout(timeout);

                // Only the sender address of each reply is kept; the reply content is never
                // parsed.
                JPack pack = JPack.newRecordPack();
                pack.putInt(JPack.buildKey("bMID"), 0x736F5251);
                pack.putGUID(JPack.buildKey("bSOC"), new GUID("{D9EB8A00-47EF-11D2-AB9E-008048E82F96}"));
                pack.putGUID(JPack.buildKey("bCPC"), new GUID("{4AEBFA90-2AC4-11D2-83CF-008048E85C63}"));
                pack.putInt(JPack.buildKey("bSer"), 0x55746520);
                byte[] msg = pack.getData();

                // prefix the message with its length as 4 big-endian bytes
                final int input = msg.length;
                byte[] dataToSend = new byte[msg.length + 4];
                int offset = 0;
                // Big-endian length with shifts of 24, 16, 8 and 0. Example: a 300-byte message
                // (0x12C) gets the prefix 00 00 01 2C.
                for (int shift = 24;
                     shift >= 0;
                     shift -= 8) {
                    dataToSend[offset++] = (byte) (input >> shift);
                }
                System.arraycopy(msg, 0, dataToSend, 4, input);

                // Limited broadcast to the configured PortNumber. Each answering server appears as
                // the source address of a reply.
                InetAddress address = InetAddress.getByName(System.getProperty("com.norridex.cumulus.discovery.address", "255.255.255.255"));
                DatagramPacket packet =
                        new DatagramPacket(dataToSend, 0, dataToSend.length, address, Configuration.getIntegerValue("PortNumber"));
                socket.send(packet);

                // A longer reply is truncated to the buffer size, which is harmless because only
                // the sender address is used.
                byte[] byteStore = new byte[32768]; // 32 KB receive buffer
                long endtime = System.currentTimeMillis() + timeout;
                while (endtime > System.currentTimeMillis()) {
                    // A fresh packet each round gives the full buffer length again, since a
                    // previous receive shrinks the packet's length to what arrived.
                    packet = new DatagramPacket(byteStore, byteStore.length);
                    try {
                        // Timeouts and other receive errors are swallowed, so the loop keeps
                        // listening until the deadline.
                        socket.receive(packet);
                        // Empty datagrams are ignored. Replies from the same address and port
                        // collapse into one set entry.
                        if (packet.getLength() > 0) {
                            foundServer.add(packet.getSocketAddress());
                        }
                    } catch (IOException e) {
                    }
                }
            } finally {
                socket.close();
            }
        } catch (Exception e) {
        } finally {
            // The inner finally may already have closed the socket; closing a DatagramSocket a
            // second time has no effect.
            if (socket != null) {
                socket.close();
            }
        }

        return foundServer;
    }
}
