package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackupJobStatistics extends BaseManager {

    public static final int STATUS_OPTION_NOT_YET_EXECUTED = 0;
    public static final int STATUS_OPTION_EXECUTING = 1;
    public static final int STATUS_OPTION_SUCCESSFUL = 2;
    public static final int STATUS_OPTION_ERROR = 3;

    private static final int NEXT_DATE = 0;
    private static final int STATUS = 1;
    private static final int ERRORMESSAGE = 2;

    /**
     * Holds key, clazz and description of entries in this settingManager.
     */
    protected final static RegistryEntry[] registry = {
            new RegistryEntry("Strt", long.class, "Next Start Date", false),
            new RegistryEntry("Stat", int.class, "Status", false),
            new RegistryEntry("EMsg", String.class, "Last Error Message", false)
    };

    protected static final int[] dataKeys = new int[registry.length];
    protected final static Map<String, Class> pathEntryToClass;

    static {

        int dataSize = registry.length;
        pathEntryToClass = new HashMap<String, Class>();

        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);

            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }

    }

    /**
     * Instantiates a new basemanager
     *
     * @param coreData     .. package this manager works with
     * @param saver        .. saver to persist data
     * @param path         .. path to use
     * @param preferences  .. the preferencesdatabase to use
     * @param changeWriter .. filters used for change-notification
     */
    protected BackupJobStatistics(final JPack coreData,
                                    final Saver saver,
                                    final String path,
                                    final PreferencesImpl preferences,
                                    final ChangeManager changeWriter) {

        super(coreData, saver, path, preferences, changeWriter);
    }

    /**
     * @return the error message
     */
    public String getErrorMessage() {
        // Defaults to an empty string when no error has been stored.
        return getOption(dataKeys[ERRORMESSAGE], "");
    }

    public void setErrorMessage(String msg) {
        setOption(dataKeys[ERRORMESSAGE], msg);
    }

    /**
     * @return the start date, can be null
     */
    public Date getNextStart() {
        // -1 marks "no start date stored" and is returned as null, so a date of exactly -1 ms
        // cannot be told apart from unset.
        long option = getOption(dataKeys[NEXT_DATE], (long) -1);

        if (option == -1) {
            return null;
        } else {
            return new Date(option);
        }
    }

    /**
     * sets the date of the next start
     * @param date time at which the job gets started
     */
    public void setNextStart(Date date) {
        // date must not be null: calling getTime on null throws NullPointerException, so this
        // setter cannot clear the date.
        setOption(dataKeys[NEXT_DATE], date.getTime());
    }

    /**
     * @return the status of the job, one of STATUS_OPTION_..
     */
    public int getStatus() {
        // Statistics with no stored status report STATUS_OPTION_NOT_YET_EXECUTED.
        return getOption(dataKeys[STATUS], STATUS_OPTION_NOT_YET_EXECUTED);
    }

    /**
     * sets the status of the job
     * @param status one of STATUS_OPTION_..
     */
    public void setStatus(int status) {
        setOption(dataKeys[STATUS], status);
    }

    protected static boolean hasChildClasses() {
        return false;
    }

}
