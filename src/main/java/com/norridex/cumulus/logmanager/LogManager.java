package com.norridex.cumulus.logmanager;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.text.Collator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class LogManager {

    /**
     * Set once by initLogProperties; every server module message below goes through this
     * connection.
     */
    private Server server = null;


    // Item Keys
    static final int KEY_MESSAGE = JPack.buildKey("Mess");
    static final int KEY_PARAMETER = JPack.buildKey("Parm");
    static final int KEY_RESULT = JPack.buildKey("Rest");

    // Action Keys
    static final int MESSAGE_GET_DEFAULT_FOLDER = JPack.buildKey("gDef");
    static final int MESSAGE_SET_DEFAULT_FOLDER = JPack.buildKey("sDef");
    static final int MESSAGE_GET_LOG_SETTINGS = JPack.buildKey("gSet");
    static final int MESSAGE_SET_LOG_SETTINGS = JPack.buildKey("sSet");

    // Log Settings Keys
    static final int KEY_LOG_CATALOG_NAME = JPack.buildKey("Name");
    static final int KEY_LOG_DEFAULT_FOLDER = JPack.buildKey("DFld");
    static final int KEY_LOG_FLAGS = JPack.buildKey("Flag");
    static final int KEY_LOG_COLUMNS = JPack.buildKey("Cols");
    static final int KEY_LOG_EVENTS = JPack.buildKey("Evts");
    static final int KEY_LOG_FOLDER_PATH = JPack.buildKey("Fldr");

    // Log Setting Flags
    static final int LOG_FLAG_ENABLED = 1;
    static final int LOG_FLAG_DAILY_FILE = 2;

    /**
     * Identifies the server module that receives every log settings message built in this class.
     */
    private static final String SERVER_LOG_MODULE_GUID = "{2B0F5130-3B94-11D4-9FE3-0080AD783050}";

    private static Collator collator = Collator.getInstance();
    static {
        // Secondary strength makes catalog name ordering ignore case while still telling accented
        // letters apart.
        collator.setStrength(Collator.SECONDARY);
    }

    /**
     * Keyed by catalog ID and filled once at construction, with only the catalogs the user may
     * administer logging for.
     */
    private HashMap<Integer, LogManagerCatalogProperties> catalogLogPropertiesMap =
            new HashMap<Integer, LogManagerCatalogProperties>();

    /**
     * Null when the server's reply carried no result item.
     */
    private String defaultLogFolder;

    private LogManager(Server server) throws CumulusException {
        initLogProperties(server);
    }

    private LogManager(String serverName, String userName, String password) throws CumulusException,
            ServerNotFoundException, LoginFailedException, PasswordExpiredException {
        // Connects with the given credentials, so server lookup and login failures surface as the
        // declared exceptions.
        initLogProperties(Server.openConnection(true, serverName, userName, password));
    }

    /**
     * Open a {@link LogManager} object onto a Cumulus Server.
     *
     * @param server A valid {@link Server} object loaded by the Java application.
     * @return A dynamically created {@link LogManager} object.
     * @throws CumulusException
     */
    static public LogManager openConnection(Server server) throws CumulusException {
        return new LogManager(server);
    }

    static public LogManager openConnection(String serverName, String userName, String password) throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException {
        return new LogManager(serverName, userName, password);
    }

    /**
     * Loads every catalog's settings in one pass; a CumulusException from any catalog aborts
     * construction.
     */
    private void initLogProperties(Server server) throws CumulusException {
        this.server = server;

        Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
        UserContext userContext = server.getCumulusSession().getUserContext();

        for (Integer catalogID : catalogIDs) {
            Catalog catalog = server.openCatalog(catalogID);

            // Catalogs without $LogAdmin permission get no entry, so their IDs cannot be used with
            // the per-catalog accessors.
            if (userContext.hasPermission("$LogAdmin", catalog)) {
                // Settings are requested by catalog name, not by ID.
                catalogLogPropertiesMap.put(catalogID, new LogManagerCatalogProperties(
                        loadLogProperties(catalog.getName())));
            }
        }
        defaultLogFolder = loadDefaultLogFolder();
    }

    /**
     * Save all log properties after modifications.
     *
     * @throws CumulusException
     * @throws CumulusLogManagerException
     */
    public void save() throws CumulusException, CumulusLogManagerException {
        // Stays null until a catalog rejects its settings; null at the end means there is nothing
        // to throw.
        StringBuilder concatExceptionMessages = null;

        // Written first, so if this throws, no catalog settings are sent.
        saveDefaultLogFolder(defaultLogFolder);
        for(LogManagerCatalogProperties logManagerCatalogProperties : catalogLogPropertiesMap.values()) {
            // Only CumulusLogManagerException is collected here; a CumulusException still leaves
            // the loop, and later catalogs are not saved.
            try {
                logManagerCatalogProperties.saveLogCatalogProperties();
            } catch (CumulusLogManagerException e) {
                // Concatenate the error messages together into a single exception, so one failing catalog
                // does not stop the remaining catalogs from being saved
                if (concatExceptionMessages == null)
                    concatExceptionMessages = new StringBuilder(e.getMessage());
                else {
                    // One line per failing catalog, each already prefixed with its catalog name by
                    // saveLogCatalogProperties.
                    concatExceptionMessages.append("\r\n");
                    concatExceptionMessages.append(e.getMessage());
                }
            }
        }
        if(concatExceptionMessages != null)
            throw new CumulusLogManagerException(concatExceptionMessages.toString());
    }


    /**
     * Get the Cumulus Server's default log folder.
     *
     * @return A Java String version of the Cumulus Server's default log folder.
     */
    public String getDefaultLogFolder() {
        return defaultLogFolder;
    }

    /**
       Set the Cumulus Server's default log folder.  This will be the default set to all newly created catalogs.
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param defaultLogFolder A Java String version of the Cumulus Server's default log folder.
     */
    public void setDefaultLogFolder(String defaultLogFolder) {
        this.defaultLogFolder = defaultLogFolder;
    }

    /**
     * Get the logging-enabled flag on the current catalog.
     *
     * @param catalogID The catalog to which the desired value applies () {@link LogManager#getCatalogIdentifiers().
     * @return Whether catalog logging for this catalog is enabled.
     */
    public boolean getEnableLogging(Integer catalogID) {
        // catalogID must be a key from getCatalogIdentifiers; for any other ID, get returns null
        // and the call throws NullPointerException. The same holds for every per-catalog accessor
        // below.
        return catalogLogPropertiesMap.get(catalogID).getEnableLogging();
    }

    /**
     * Set the logging-enabled flag on the specified catalog.
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param catalogID The catalog to which this value will apply () {@link LogManager#getCatalogIdentifiers().
     * @param enableLogging Set true to enable catalog logging for this catalog.
     */
    public void setEnableLogging(Integer catalogID, boolean enableLogging) {
        catalogLogPropertiesMap.get(catalogID).setEnableLogging(enableLogging);
    }

    /**
     * Get the log folder on the current catalog.  When this setting is empty, the catalog uses the
     * default log folder specified on this Server.
     *
     * @param catalogID The catalog to which the desired value applies () {@link LogManager#getCatalogIdentifiers().
     * @return The log folder for the current catalog.  May be empty.
     */
    public String getLogFolder(Integer catalogID) {
        return catalogLogPropertiesMap.get(catalogID).getLogFolder();
    }

    /**
     * Set the log folder on the specified catalog.  When this setting is empty, the catalog uses the
     * default log folder specified on this Server.
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param catalogID The catalog to which this value will be applied () {@link LogManager#getCatalogIdentifiers().
     * @param logFolder The log folder to apply to this catalog.  Set to null or empty String to use the default log folder.
     */
    public void setLogFolder(Integer catalogID, String logFolder) {
        catalogLogPropertiesMap.get(catalogID).setLogFolder(logFolder);
    }

    /**
     * Get the DailyLogFile flag on the current catalog.
     *
     * @param catalogID The catalog to which the desired value applies () {@link LogManager#getCatalogIdentifiers().
     * @return true if log files should be dated and created once per day for this catalog.
     */
    public boolean getDailyLogFile(Integer catalogID) {
        return catalogLogPropertiesMap.get(catalogID).getDailyLogFile();
    }

    /**
     * Set the DailyLogFile flag on the specified catalog.
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param catalogID The catalog to which this value will apply () {@link LogManager#getCatalogIdentifiers().
     * @param dailyLogFile When true, log files should be dated and created once per day for this catalog.
     */
    public void setDailyLogFile(Integer catalogID, boolean dailyLogFile) {
        catalogLogPropertiesMap.get(catalogID).setDailyLogFile(dailyLogFile);
    }

    /**
     * Get the catalog logging columns on the current catalog.  This value is a comma-separted list of column names.
     *
     * @param catalogID The catalog to which the desired value applies () {@link LogManager#getCatalogIdentifiers().
     * @return The log columns for the specified catalog.
     */
    public String getLogColumns(Integer catalogID) {
        return catalogLogPropertiesMap.get(catalogID).getLogColumns();
    }

    /**
     * Set the log columns on the specified catalog.  This value should be a comma-separted list of column names.
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param catalogID The catalog to which this value will apply () {@link LogManager#getCatalogIdentifiers().
     * @param logColumns A comma-separted list of column names to be included in the catalog log file for this catalog.
     */
    public void setLogColumns(Integer catalogID, String logColumns) {
        catalogLogPropertiesMap.get(catalogID).setLogColumns(logColumns);
    }

    /**
     * Get the catalog logging filter on the current catalog.  This value is a comma-separated list of event keywords, such as:
     * <br/>
     * <b><font face="monospace">Authenticated,Exception,Find</font></b>
     *
     * @param catalogID The catalog to which the desired value applies () {@link LogManager#getCatalogIdentifiers().
     * @return The log filter for the specified catalog.
     */
    public String getLogEventFilter(Integer catalogID) {
        return catalogLogPropertiesMap.get(catalogID).getLogEventFilter();
    }

    /**
     * Set the log filter on the specified catalog.  This value should be a comma-separated list of event keywords:
     * <br/>
     * <b><font face="monospace">Authenticated,Exception,Find</font></b>
     * <p/>
     * Changes made to this method can be committed by calling the {{@link #save()} method.
     *
     * @param catalogID      The catalog to which this value will apply () {@link LogManager#getCatalogIdentifiers().
     * @param logEventFilter A comma-separted list of event keywords to include in the catalog log file for the specified catalog
     */
    public void setLogEventFilter(Integer catalogID, String logEventFilter) {
        catalogLogPropertiesMap.get(catalogID).setLogEventFilter(logEventFilter);
    }

    /**
     * Get an array of name:id objects to represent each catalog attached to this server for which the user
     * has log administration permission.  These are sorted by name.
     *
     * @return An array of catalog identifiers for the log-administrable catalogs attached to this server.
     */
    public CatalogIdentifiers[] getCatalogIdentifiers() {
        // Built fresh on each call from the map, so callers never share the returned array.
        TreeSet<CatalogIdentifiers> sortedSet = new TreeSet<CatalogIdentifiers>();
        for (Integer catalogID : catalogLogPropertiesMap.keySet()) {

            LogManagerCatalogProperties prop = catalogLogPropertiesMap.get(catalogID);
            sortedSet.add(new CatalogIdentifiers(catalogID, prop.getCatalogName()));
        }
        return sortedSet.toArray(new CatalogIdentifiers[sortedSet.size()]);
    }

    /**
     * Pairs a catalog name with its ID; ordering uses the shared collator on names, then IDs, while
     * equality compares both fields.
     */
    public static class CatalogIdentifiers implements Comparable {

        private String catalogName;
        private Integer catalogID;

        public CatalogIdentifiers(Integer catalogID, String catalogName) {
            this.catalogID = catalogID;
            this.catalogName = catalogName;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public void setCatalogName(String catalogName) {
            this.catalogName = catalogName;
        }

        public Integer getCatalogID() {
            return catalogID;
        }

        public void setCatalogID(Integer catalogID) {
            this.catalogID = catalogID;
        }

        public String toString() {
            return catalogName;
        }

        @Override
        public int compareTo(Object obj) {

            int result = getCollator().compare(catalogName, ((CatalogIdentifiers) obj).getCatalogName());
            return result != 0 ? result : catalogID.compareTo(((CatalogIdentifiers) obj).getCatalogID());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CatalogIdentifiers that = (CatalogIdentifiers) o;

            if (!catalogID.equals(that.catalogID)) return false;
            if (!catalogName.equals(that.catalogName)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = catalogName.hashCode();
            // Combines both fields that equals compares, so equal objects always have equal
            // hashes.
            result = 31 * result + catalogID.hashCode();
            return result;
        }
    }


    /**
     * Wraps one catalog's settings pack; setters change only this local pack until
     * saveLogCatalogProperties sends it.
     */
    private class LogManagerCatalogProperties extends BaseManager {

        public LogManagerCatalogProperties(JPack coreData) {
            super(coreData, null);
        }

        public boolean getEnableLogging() {
            // The flags item is a bit set; a missing item reads as 0, which means both flags are
            // off.
            return ((getOption(KEY_LOG_FLAGS, 0) & LOG_FLAG_ENABLED) != 0);
        }

        public void setEnableLogging(boolean enableLogging) {
            // Read-modify-write keeps the other bit. For example, flags 3 with logging turned off
            // gives 3 & ~1 = 2, so the daily file bit stays set.
            setOption(KEY_LOG_FLAGS, enableLogging ? (getOption(KEY_LOG_FLAGS, 0) | LOG_FLAG_ENABLED) : (getOption(KEY_LOG_FLAGS, 0) & ~LOG_FLAG_ENABLED));
        }


        public String getLogFolder() {
            // Empty means the catalog falls back to the server's default log folder.
            return getOption(KEY_LOG_FOLDER_PATH, "");
        }

        public void setLogFolder(String logFolder) {
            setOption(KEY_LOG_FOLDER_PATH, logFolder);
        }

        public boolean getDailyLogFile() {
            return ((getOption(KEY_LOG_FLAGS, 0) & LOG_FLAG_DAILY_FILE) != 0);
        }

        public void setDailyLogFile(boolean dailyLogFile) {
            setOption(KEY_LOG_FLAGS, dailyLogFile ? (getOption(KEY_LOG_FLAGS, 0) | LOG_FLAG_DAILY_FILE)
                                                  : (getOption(KEY_LOG_FLAGS, 0) & ~LOG_FLAG_DAILY_FILE));
        }

        public String getLogColumns() {
            // Bytes are decoded with the platform default charset, the same charset the setters
            // use to encode them.
            return new String(getOption(KEY_LOG_COLUMNS, new byte[0]));
        }

        public void setLogColumns(String logColumns) {
            // Encoded with the platform default charset; getLogColumns reads it back the same way.
            setOption(KEY_LOG_COLUMNS, logColumns.getBytes());
        }

        public String getCatalogName() {
            return getOption(KEY_LOG_CATALOG_NAME, "");
        }

        public String getLogEventFilter() {
            return new String(getOption(KEY_LOG_EVENTS, new byte[0]));
        }

        public void setLogEventFilter(String logEventFilter) {
            setOption(KEY_LOG_EVENTS, logEventFilter.getBytes());
        }

        public void saveLogCatalogProperties() throws CumulusException, CumulusLogManagerException {
            // Sends the whole local pack, not just the items that changed.
            JPack result = saveLogProperties(getPack());

            // A message item in the reply marks the save as rejected by the server.
            if (result != null && result.hasItem(KEY_MESSAGE)) {
                // After the reload, rejected local edits are discarded and later reads return the
                // values the server holds.
                try {
                    // Reload the property package before throwing the exception
                    coreData = loadLogProperties(getCatalogName());
                    // The pack has already been reloaded even when this read fails.
                    String errorMessage = result.getString(KEY_MESSAGE);
                    throw new CumulusLogManagerException(getCatalogName() + ": " + errorMessage);
                } catch (JPack.NoSuchElementException e) {
                    // no readable message: report the catalog name only
                    throw new CumulusLogManagerException(getCatalogName());
                }
            }
        }
    }


    static protected Collator getCollator() {
        if (collator == null) {
        }
        return collator;
    }

    /**
     * Asks the log module for the server's default folder; returns null when the reply has no
     * result item.
     */
    protected String loadDefaultLogFolder() throws CumulusException {
        JPack commandPack = JPack.newRecordPack();
        commandPack.putInt(KEY_MESSAGE, MESSAGE_GET_DEFAULT_FOLDER);

        String defaultLogFolder = null;

        try {
            // The same pack is reused: initializeFromData replaces the request contents with the
            // server's reply.
            commandPack.initializeFromData(server.sendServerModuleMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));
            if (commandPack.hasItem(KEY_RESULT)) {
                defaultLogFolder = commandPack.getString(KEY_RESULT);
            }
        } catch (JPack.NoSuchElementException e) {
            // missing result: leave the folder null
        }

        return defaultLogFolder;
    }

    /**
     * The reply is not read here, so nothing the server answers is checked.
     */
    protected void saveDefaultLogFolder(String defaultLogFolder) throws CumulusException {
        JPack commandPack = JPack.newRecordPack();
        commandPack.putInt(KEY_MESSAGE, MESSAGE_SET_DEFAULT_FOLDER);
        commandPack.putString(KEY_PARAMETER, defaultLogFolder);
        server.sendServerModuleMessage(SERVER_LOG_MODULE_GUID, commandPack.getData());
    }

    /**
     * Returns the catalog's settings pack, or null when the reply lacks a result item. A null name
     * sends the request without a parameter.
     */
    protected JPack loadLogProperties(String catalog) throws CumulusException {

        JPack commandPack = JPack.newRecordPack();
        commandPack.putInt(KEY_MESSAGE, MESSAGE_GET_LOG_SETTINGS);

        if (catalog != null)
            commandPack.putString(KEY_PARAMETER, catalog);

        JPack result = null;

        try {
            commandPack.initializeFromData(server.sendServerModuleMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));
            if (commandPack.hasItem(KEY_RESULT)) {
                result = commandPack.getPackage(KEY_RESULT);
            }
        } catch (JPack.NoSuchElementException e) {
            // missing result: return null
        }

        return result;
    }

    /**
     * Returns the whole reply pack; saveLogCatalogProperties checks it for a message item to
     * detect rejection.
     */
    protected JPack saveLogProperties(JPack cmdParam) throws CumulusException {

        JPack commandPack = JPack.newRecordPack();
        commandPack.putInt(KEY_MESSAGE, MESSAGE_SET_LOG_SETTINGS);

        if (cmdParam != null)
            commandPack.putPackage(KEY_PARAMETER, cmdParam);

        commandPack.initializeFromData(server.sendServerModuleMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));

        return commandPack;
    }
}
