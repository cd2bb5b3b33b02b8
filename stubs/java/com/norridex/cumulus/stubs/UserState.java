/*
 * Stand-in for the catalog server, which cannot be had: one user account on the server: its
 * login, field values, roles and department, and the permissions granted to it directly.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UserState {

    /** Of the form "U:{GUID}:{GUID}", as PermissionManager.UUID_CURRENT_USER. */
    public final String uniqueID = "U:{" + UUID.randomUUID() + "}:{" + UUID.randomUUID() + "}";
    public volatile String login;
    public volatile String password;
    public volatile boolean admin;
    public volatile boolean guest;
    /** Server permissions, such as "$ServerAdmin". An administrator holds them all. */
    public final Set<String> serverPermissions = ConcurrentHashMap.newKeySet();
    /** Catalog permissions by catalog ID, such as "$TransferAssets". */
    public final Map<Integer, Set<String>> catalogPermissions = new ConcurrentHashMap<>();
    /** Field values by user field UID (the login name is {@link #login}): String, Boolean, Integer, Double, Date or Long. */
    public final Map<GUID, Object> fieldValues = new ConcurrentHashMap<>();
    /** The roles the user has; they grant their permissions to the user. */
    public final Set<RoleState> roles = ConcurrentHashMap.newKeySet();
    public volatile int departmentID = -1;

    public UserState(String login, String password, boolean admin) {
        this.login = login;
        this.password = password;
        this.admin = admin;
    }

    public boolean hasServerPermission(String permission) {
        return admin || grantedServerPermissions().contains(permission);
    }

    public boolean hasPermission(String permission, int catalogID) {
        return admin || grantedPermissions(catalogID).contains(permission);
    }

    /** The server permissions granted to the user directly and by its roles. */
    public Set<String> grantedServerPermissions() {
        Set<String> granted = new TreeSet<>(serverPermissions);
        roles.forEach(role -> granted.addAll(role.serverPermissions()));
        return granted;
    }

    /** The permissions in a catalog granted to the user directly and by its roles. */
    public Set<String> grantedPermissions(int catalogID) {
        Set<String> granted = new TreeSet<>(catalogPermissions.getOrDefault(catalogID, Set.of()));
        roles.forEach(role -> granted.addAll(role.permissions(catalogID)));
        return granted;
    }

    public void grant(int catalogID, String... permissions) {
        catalogPermissions.computeIfAbsent(catalogID, id -> ConcurrentHashMap.newKeySet()).addAll(Set.of(permissions));
    }
}
