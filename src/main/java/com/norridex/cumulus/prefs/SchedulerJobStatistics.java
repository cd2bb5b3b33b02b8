/*
 * Holds the run statistics of a scheduler job as four options in one record pack: next start,
 * status, last error message and last run. Getters return fixed defaults when an option is absent,
 * and the dates are stored as epoch milliseconds.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SchedulerJobStatistics extends BaseManager {
  /**
   * This message is returned when the SchedulerJob was not executed yet.
   */
  public static final int STATUS_OPTION_NOT_YET_EXECUTED = 0;

  /**
   * This message is returned when the SchedulerJob is being executed.
   */
  public static final int STATUS_OPTION_EXECUTING = 1;

  /**
   * This message is returned when the SchedulerJob succeeded.
   */
  public static final int STATUS_OPTION_SUCCESSFUL = 2;

  /**
   * This message is returned when the SchedulerJob was not successful.
   */
  public static final int STATUS_OPTION_ERROR = 3;

  /**
   * These indices point into registry and dataKeys, so they must follow the registry order.
   */
  private static final int NEXT_DATE = 0;

  private static final int STATUS = 1;

  private static final int ERRORMESSAGE = 2;

  private static final int LAST_RUN = 3;

  /**
   * No entry is a child class, so pathEntryToClass stays empty.
   */
  protected static final RegistryEntry[] registry = new RegistryEntry[] {
      new RegistryEntry("Strt", long.class, "Next Start Date", false), // $NON-NLS-1$
      new RegistryEntry("Stat", int.class, "Status", false), new RegistryEntry("EMsg", String.class, "Last Error Message", false), // $NON-NLS-1$ $NON-NLS-2$
      new RegistryEntry("Last", long.class, "Last Run Date", false) }; // $NON-NLS-1$ //$NON-NLS-2$

  protected static final int[] dataKeys = new int[registry.length];
  protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

  static {
    // Turns each registry key string into the int key used by getOption and setOption.
    int dataSize = registry.length;
    for (int i = 0; i < dataSize; i++) {
      dataKeys[i] = JPack.buildKey(registry[i].key);
      if (registry[i].childClass) {
        pathEntryToClass.put(registry[i].key, registry[i].clazz);
      }
    }
  }

  protected SchedulerJobStatistics(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Gets the last error message.
   */
  public String getErrorMessage() {
    // Returns an empty string when no error message was stored.
    return getOption(dataKeys[ERRORMESSAGE], ""); //$NON-NLS-1$
  }

  public void setErrorMessage(String msg) {
    setOption(dataKeys[ERRORMESSAGE], msg);
  }

  /**
   * Gets the next schedule date
   */
  public Date getNextStart() {
    // -1 marks a missing date, so a stored value of -1 also reads as null.
    long option = getOption(dataKeys[NEXT_DATE], -1L);
    if (option == -1) {
      return null;
    }
    return new Date(option);
  }

  public void setNextStart(Date date) {
    // date must not be null; getTime() would throw.
    setOption(dataKeys[NEXT_DATE], date.getTime());
  }

  /**
   * Uses the same -1 marker as getNextStart and returns null when the job has not run.
   */
  public Date getLastRun() {
    long option = getOption(dataKeys[LAST_RUN], -1L);
    if (option == -1) {
      return null;
    }
    return new Date(option);
  }

  public void setLastRun(Date date) {
    setOption(dataKeys[LAST_RUN], date.getTime());
  }

  public int getStatus() {
    // Returns STATUS_OPTION_NOT_YET_EXECUTED when no status was stored.
    return getOption(dataKeys[STATUS], STATUS_OPTION_NOT_YET_EXECUTED);
  }

  public void setStatus(int status) {
    // The value is stored without checking it against the STATUS_OPTION_ constants.
    setOption(dataKeys[STATUS], status);
  }

  protected static boolean hasChildClasses() {
    return false;
  }
}
