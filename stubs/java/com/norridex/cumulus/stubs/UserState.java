/*
 * Stand-in for the catalog server, which cannot be had: one user account on the server.
 */
package com.norridex.cumulus.stubs;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UserState {

    public final String uniqueID = UUID.randomUUID().toString();
    public volatile String login;
    public volatile String password;
    public volatile boolean admin;
    public volatile boolean guest;
    /** Server permissions, such as "$ServerAdmin". An administrator holds them all. */
    public final Set<String> serverPermissions = ConcurrentHashMap.newKeySet();
    /** Catalog permissions by catalog ID, such as "$TransferAssets". */
    public final Map<Integer, Set<String>> catalogPermissions = new ConcurrentHashMap<>();

    public UserState(String login, String password, boolean admin) {
        this.login = login;
        this.password = password;
        this.admin = admin;
    }

    public boolean hasServerPermission(String permission) {
        return admin || serverPermissions.contains(permission);
    }

    public boolean hasPermission(String permission, int catalogID) {
        return admin || catalogPermissions.getOrDefault(catalogID, Set.of()).contains(permission);
    }

    public void grant(int catalogID, String... permissions) {
        catalogPermissions.computeIfAbsent(catalogID, id -> ConcurrentHashMap.newKeySet()).addAll(Set.of(permissions));
    }
}
