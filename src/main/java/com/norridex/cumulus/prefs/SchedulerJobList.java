/*
 * Manages the list of scheduler jobs: each job is a named set on the server and also an entry in
 * the local list pack, cached as a SchedulerJob wrapper under its name and position. Create,
 * import and copy first create the named set through preferences and only then append the pack and
 * register the wrapper, so a failed server call leaves the local list untouched. Lookups wrap raw
 * list entries lazily.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

public class SchedulerJobList extends ListPackManager {
  /**
   * The single "List" entry is marked as a child class, so every path entry under this list
   * resolves to SchedulerJob.
   */
  protected static final RegistryEntry[] registry = new RegistryEntry[] { new RegistryEntry("List", SchedulerJob.class, "Scheduler Job", true) };

  protected SchedulerJobList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
    super(coreData, saver, path, preferences, changeManager);
  }

  /**
   * Rejects an empty name, builds a fresh record pack whose path comes from the name's primary
   * key, and registers it under the index returned by append.
   */
  public synchronized SchedulerJob create(String name) throws CumulusException, InvalidNameException {
    if (Str.isEmpty(name)) {
      throw new InvalidNameException("Empty name not allowed.");
    }
    SchedulerJob newSet = new SchedulerJob(JPack.newRecordPack(), saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(name)), preferences, changeManager);
    newSet.setName(name);
    // Always creates the set as shared, unlike importSet, which passes isShared().
    preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.SCHEDULER_JOBS], name, true, newSet.getPack());
    int pos = append(newSet.getPack());
    register(name, pos, newSet);
    return newSet;
  }

  /**
   * Only admins may import; anyone else gets PermissionDeniedException. A name clash shows up as
   * InvalidNameException from createNamedSet and is handled by duplicatesMode; any mode other than
   * ADD_NUMBER or REPLACE returns null.
   */
  public synchronized SchedulerJob importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {

    if (preferences.getCumulusSession().getUserContext().isAdmin()) {
      SchedulerJob result = null;
      SchedulerJob newSet = new SchedulerJob(data, saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(data)), preferences, changeManager);
      try {
        JPack serverResult = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.SCHEDULER_JOBS], newSet.getName(), isShared(), newSet.getPack());
        // The wrapper is rebuilt from the pack the server returned, not from the imported data, so
        // its path uses the server's primary key values.
        result = new SchedulerJob(serverResult, saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(serverResult)), preferences, changeManager);
        int pos = append(result.getPack());
        register(result.getName(), pos, result);
      } catch (InvalidNameException iox) {
        switch (duplicatesMode) {
        case ADD_NUMBER:
          boolean foundValidName = false;
          int nameSuffix = 1;
          String baseName = newSet.getName();
          // Repeats until the server accepts a name; only InvalidNameException is swallowed, so
          // any other CumulusException leaves the method.
          while (!foundValidName) {
            try {
              // Suffixes are added to the name captured before the loop, so "Nightly" becomes
              // "Nightly 1", then "Nightly 2", never "Nightly 1 2".
              String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
              newSet.setName(newName);
              JPack newSetPackage = preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.SCHEDULER_JOBS], newSet.getName(), isShared(), newSet.getPack());
              result = new SchedulerJob(newSetPackage, saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(newSetPackage)), preferences, changeManager);
              int pos = append(result.getPack());
              register(result.getName(), pos, result);
              foundValidName = true;
            } catch (InvalidNameException x) {
            }
          }
          break;
        case REPLACE:
          // The return value is ignored; the call registers any not yet registered list entries
          // before remove runs.
          getSchedulerJob(newSet.getName());
          remove(newSet.getName());
          // REPLACE makes no createNamedSet call; the imported pack replaces the local entry and
          // save(true) writes the list.
          int pos = append(newSet.getPack());
          register(newSet.getName(), pos, newSet);
          save(true);
          result = newSet;
          break;
        default:
          // nothing to do, result == null
        }
      }
      return result;
    } else {
      throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
    }
  }

  /**
   * A null name or source throws NullPointerException before the empty-name check. The server set
   * is created from the source's pack under the new name.
   */
  public synchronized SchedulerJob copy(String newName, SchedulerJob copySource) throws CumulusException, InvalidNameException {
    if (copySource == null || newName == null) {
      throw new NullPointerException("source or name is null");
    }
    if (Str.isEmpty(newName)) {
      throw new InvalidNameException("Empty name not allowed.");
    }
    JPack pack = copySource.getPack();
    preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.SCHEDULER_JOBS], newName, true, pack);
    // Building a new JPack from the source data gives the copy its own pack object before it is
    // renamed.
    JPack binary = new JPack(pack.getData());
    SchedulerJob newSet = new SchedulerJob(binary, saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(newName)), preferences, changeManager);
    newSet.setName(newName);
    int pos = append(newSet.getPack());
    register(newName, pos, newSet);
    return newSet;
  }

  /**
   * Deletes on the server first, then locally; unlike the creating methods this is not
   * synchronized.
   */
  public void delete(SchedulerJob setToDelete) throws CumulusException {
    preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.SCHEDULER_JOBS], setToDelete.getName());
    remove(setToDelete.getName());
  }

  /**
   * Reads names straight from the raw entries in list order, without creating or registering
   * wrappers.
   */
  public List<String> getSchedulerJobNames() {
    List<String> result = new ArrayList<String>();
    int maxSize = coreData.countItems();
    for (int i = 0; i < maxSize; i++) {
      JPack core = null;
      try {
        core = coreData.getPackageAt(i);
      } catch (JPack.NoSuchElementException x) {
        // can never happen
      }
      result.add(SchedulerJob.readName(core));
    }
    return result;
  }

  /**
   * On a cache miss, walks the whole list, wrapping and registering every unregistered entry, and
   * returns the first whose name equals name; null if none matches, including for a null or empty
   * name.
   */
  public SchedulerJob getSchedulerJob(String name) {
    SchedulerJob schedulerJob = (SchedulerJob) getBaseManager(name);
    if (schedulerJob == null) {
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++) {
        JPack core = null;
        try {
          core = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException x) {
          // can never happen
        }
        String foundName = SchedulerJob.readName(core);
        if (!isRegistered(foundName)) {
          SchedulerJob schedulerJobTemp = new SchedulerJob(core, saver, buildPath(path, SchedulerJob.getPKKeys(), SchedulerJob.getPKValues(foundName)), preferences, changeManager);
          register(foundName, i, schedulerJobTemp);
          if (schedulerJob == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
            schedulerJob = schedulerJobTemp;
          }
        }
      }
    }
    return schedulerJob;
  }

  /**
   * checkType validates the path entry; any entry that passes maps to SchedulerJob.
   */
  protected static Class getChildClass(PathEntry pathEntry) {
    checkType(pathEntry);
    return SchedulerJob.class;
  }

  protected static boolean hasChildClasses() {
    return true;
  }
}
