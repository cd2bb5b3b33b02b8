/*
 * Gives access to the workspaces held in a preferences list pack, wrapping each raw entry in a
 * Workspace only when one is asked for. getWorkspaceNames reads names straight from the raw packs
 * without building wrappers. getWorkspace first asks the inherited cache of registered managers
 * and, on a miss, wraps and registers every still-unregistered entry in one pass. The static
 * registry and getChildClass both name Workspace as the child type.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * List of workspaces contained in a preferences block
 */
public class WorkspaceList extends ListPackManager {

    /**
     * Registry of the child entries of this list
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("List", Workspace.class, "Workspace", true)
    };

    /*
     * Constructor.
     */
    protected WorkspaceList(JPack coreData,
                            Saver s,
                            String path,
                            PreferencesImpl preferences,
                            ChangeManager changeManager) {

        // The coreData, saver, path, preferences and changeManager fields used by the methods
        // below are inherited, not declared here.
        super(coreData, s, path, preferences, changeManager);
    }

    // ----------------------------------------------------------------

    /**
     * Returns the names of the workspaces registered in this list. (This
     * method avoids instantiating the entire contents of the list.)
     */
    public List<String> getWorkspaceNames() {
        List<String> result = new ArrayList<>();
        // A slot whose package cannot be read is skipped, so the result keeps pack order but can
        // be shorter than countItems.
        int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            try {
                JPack core = coreData.getPackageAt(i);
                result.add(Workspace.readName(core));
            } catch (JPack.NoSuchElementException ex) {
            }
        }
        return result;
    }

    /**
     * Returns the workspace with the specified name.
     */
    public Workspace getWorkspace(String name) {
        Workspace workspace = (Workspace)getBaseManager(name);
        // On a cache miss the scan registers every entry not yet registered, not just the match;
        // e.g. with unregistered "Alpha" and "beta", getWorkspace("BETA") registers both and
        // returns the "beta" wrapper, and null comes back when no name matches.
        if (workspace == null) {
            int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                try {
                    JPack core = coreData.getPackageAt(i);
                    String foundName = Workspace.readName(core);
                    if (!isRegistered(foundName)) {
                        Workspace temp = new Workspace(core,
                                                       saver,
                                                       buildPath(path, Workspace.getPKKeys(), Workspace.getPKValues(foundName)),
                                                       preferences,
                                                       changeManager);
                        register(foundName, i, temp);
                        // The match ignores case, an empty name never matches, and only the first
                        // match is kept.
                        if (workspace == null && !Str.isEmpty(foundName) && foundName.equalsIgnoreCase(name)) {
                            workspace = temp;
                        }
                    }
                } catch (JPack.NoSuchElementException ex) {
                }
            }
        }
        return workspace;
    }

    // ----------------------------------------------------------------
    // Overrides of BaseManager-derived classes
    // ----------------------------------------------------------------

    protected static Class getChildClass(PathEntry pathEntry) {
        // Once checkType has been called on the path entry, the child class reported is Workspace.
        checkType(pathEntry);
        return Workspace.class;
    }

    protected static boolean hasChildClasses() { return true; }
}

// EOF
