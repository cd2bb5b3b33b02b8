package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;

public class BackupJobList extends ListPackManager {

    /**
     * Holds key, clazz and description of entries in this settingManager.
     */
    protected final static RegistryEntry[] registry = {
            new RegistryEntry("List", BackupJob.class, "Backup Job", true),
    };

    /**
     * Instantiates a new basemanager
     *
     * @param coreData     .. package this manager works with
     * @param saver        .. saver to persist data
     * @param path         .. path to use
     * @param preferences  .. the preferencesdatabase to use
     * @param changeWriter .. filters used for change-notification
     */
    protected BackupJobList(final JPack coreData,
                            final Saver saver,
                            final String path,
                            final PreferencesImpl preferences,
                            final BaseManager.ChangeManager changeWriter) {

        super(coreData, saver, path, preferences, changeWriter);
    }

    /**
     * Creates a new backup job at the server
     * @param name the name
     * @return the created backup job
     * @throws CumulusException
     * @throws InvalidNameException
     */
    public synchronized BackupJob create(final String name)
            throws CumulusException, InvalidNameException {

        // Rejects null and empty names before anything is sent to the server.
        if (Str.isEmpty(name)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // The name is set before the server call, so the pack sent to createNamedSet already
        // carries it.
        BackupJob newSet = new BackupJob(JPack.newRecordPack(),
                saver,
                buildPath(path,BackupJob.getPKKeys(), BackupJob.getPKValues(name)),
                preferences, changeManager);
        newSet.setName(name);

        // The server set is created first; if this throws, nothing has been appended or registered
        // locally.
        preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.BACKUP_JOBS], name, true, newSet.getPack());
        // The position returned by append is what register records, so both must happen together.
        int pos = append(newSet.getPack());
        register(name, pos, newSet);

        return newSet;
    }

    /**
     * Imports the specific set into the preferencesdatabase
     * @param source the importdata
     * @param duplicatesMode the mode of importing
     * @return the created backupJob
     * @throws CumulusException
     * @throws PermissionDeniedException
     */
    public synchronized BackupJob importSet(
            final JPack source,
            final SetImportDuplicatesMode duplicatesMode)
            throws CumulusException, PermissionDeniedException {

        // Only admins may import; everyone else gets PermissionDeniedException below.
        if(preferences.getCumulusSession().getUserContext().isAdmin()) {
            BackupJob result = null;

            // This path is built from the name in the source pack, before any renaming below.
            BackupJob newSet = new BackupJob(source, saver,
                    buildPath(path,BackupJob.getPKKeys(), BackupJob.getPKValues(source)),
                    preferences, changeManager);

            try {
                JPack serverResult = preferences.createNamedSet(
                        ServerSettings.dataKeys[ServerSettings.BACKUP_JOBS],
                        newSet.getName(), isShared(), newSet.getPack());

                // On success the returned job wraps the pack the server sent back, not the source
                // pack.
                result = new BackupJob(serverResult, saver, buildPath(path, BackupJob.getPKKeys(), BackupJob.getPKValues(serverResult)), preferences, changeManager);
                int pos = append(result.getPack());
                register(result.getName(), pos, result);

            } catch (InvalidNameException e) {
                // An InvalidNameException from the server is treated as a name clash and resolved
                // by duplicatesMode.
                switch (duplicatesMode) {
                    case ADD_NUMBER:
                        boolean foundValidName = false;
                        int nameSuffix = 1;
                        String baseName = newSet.getName();

                        while (!foundValidName) {
                            try {
                                // TODO: improve me - search for unoccupied name, don't just increase the number
                                String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();

                                // Renaming changes newSet's own pack, so later attempts are built
                                // on the same object.
                                newSet.setName(newName);

                                JPack newSetPackage = preferences.createNamedSet(
                                        ServerSettings.dataKeys[ServerSettings.BACKUP_JOBS],
                                        newSet.getName(), isShared(), newSet.getPack());

                                result = new BackupJob(newSetPackage,
                                        saver,
                                        buildPath(path,BackupJob.getPKKeys(), BackupJob.getPKValues(newSetPackage)),
                                        preferences, changeManager);
                                int pos = append(result.getPack());
                                register(result.getName(), pos, result);

                                foundValidName = true;
                            } catch (InvalidNameException ex) {
                                // we have to search further...
                            }
                        }

                        break;

                    // REPLACE sends nothing to the server here: it swaps the local entry and
                    // saves.
                    case REPLACE:
                        getBackupJob(newSet.getName());
                        remove(newSet.getName());

                        int pos = append(newSet.getPack());
                        register(newSet.getName(), pos, newSet);
                        save(true);

                        return newSet;

                    // SetImportDuplicatesMode.SKIP does nothing.
                    default:
                }
            }

            // Stays null when the mode skipped the duplicate.
            return result;
        }

        throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null,null);
    }

    /**
     * Copies an existing backupJob into a new one.
     * @param newName the name of the new backup job
     * @param copySource the object from which is being copied from
     * @return  the newly created backup job
     * @throws CumulusException
     * @throws InvalidNameException
     */
    public synchronized BackupJob copy(final String newName, final BackupJob copySource)
            throws CumulusException, InvalidNameException {

        if (copySource == null || newName == null) {
            throw new NullPointerException("source or name is null");
        }

        if (Str.isEmpty(newName)) {
            throw new InvalidNameException("Empty name not allowed.");
        }

        // Both the server call and the new local job start from the source's data.
        final JPack pack = copySource.getPack();

        preferences.createNamedSet(ServerSettings.dataKeys[ServerSettings.BACKUP_JOBS], newName, true, pack);

        // The new job gets its own JPack built from the source's data rather than the source's
        // pack object.
        final JPack binary = new JPack(pack.getData());
        final BackupJob newSet = new BackupJob(binary,
                saver,
                buildPath(path,BackupJob.getPKKeys(), BackupJob.getPKValues(newName)),
                preferences, changeManager);

        // The name is changed only after the server set has been created with newName.
        newSet.setName(newName);

        final int pos = append(newSet.getPack());

        register(newName, pos, newSet);

        return newSet;
    }

    /**
     * Deletes the given backup job at the server and removes it from this list
     * @param setToDelete
     * @throws CumulusException
     */
    public void delete(final BackupJob setToDelete) throws CumulusException {
        // The server set is deleted before the local entry; if this throws, the list is left
        // unchanged.
        preferences.deleteNamedSet(ServerSettings.dataKeys[ServerSettings.BACKUP_JOBS], setToDelete.getName());
        remove(setToDelete.getName());
    }

    /**
     * Give you a list of all backupjobnames
     * @return all backupjobs
     */
    public List<String> getBackupJobNames()
    {
        List<String> result = new ArrayList<String>();

        // The result has one entry per readable index.
        int maxSize = coreData.countItems();

        JPack core;
        String foundName;

        for (int i = 0; i < maxSize; ++i) {
            core = null;

            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException ex) {
                continue;
            }

            foundName = BackupJob.readName(core);
            result.add(foundName);
        }

        return result;
    }

    /**
     * Returns the backup job with the given name, registering all not yet registered jobs on the way.
     * @param name jobname
     * @return the backupjob with name
     */
    public BackupJob getBackupJob(String name) {
        // Jobs already registered are returned without scanning.
        BackupJob backupJob = (BackupJob)getBaseManager(name);

        if (backupJob == null) {
            int maxSize = coreData.countItems();


            JPack core;
            String foundName;
            BackupJob backupJobTemp;

            for (int i = 0; i < maxSize; ++i) {
                core = null;

                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException ex) {
                    continue;
                }

                foundName = BackupJob.readName(core);

                // Every job not yet registered is registered during the scan, not only the one
                // asked for, with its index as position.
                if (!isRegistered(foundName)) {
                    backupJobTemp = new BackupJob(core,
                            saver, buildPath(path,BackupJob.getPKKeys(), BackupJob.getPKValues(foundName)), preferences, changeManager);

                    register(foundName, i, backupJobTemp);

                    // An empty name never matches, and the first newly registered match wins.
                    if (backupJob == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
                        backupJob = backupJobTemp;
                    }
                }
            }
        }

        return backupJob;
    }

    protected static boolean hasChildClasses() {
        return true;
    }

    protected static Class getChildClass(final PathEntry pathEntry) {
        checkType(pathEntry);

        // Every child of this list is a BackupJob, whatever the record key.
        return BackupJob.class;
    }

}
