package com.norridex.cumulus;

import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Permissions;
import com.norridex.cumulus.db.permissions.PermissionsList;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs J11-J13: per-item permissions through the server's permissions module. */
class ItemPermissionsTest extends CumulusStarted {

    private ServerState state;
    private Server server;
    private PermissionManager permissions;
    private CatalogState photos;
    private UserState jo;

    @BeforeEach
    void logIn() {
        state = newServer();
        server = login(state, "admin");
        permissions = PermissionManager.getInstance(server);
        photos = state.addCatalog("Photos", "Photos.cat");
        AuthenticationManager.getAuthenticationManager(server).createUser("jo");
        jo = state.user("jo");
    }

    /**
     * A record of the Photos catalog, built here as long as the stand-in hands out no items: the
     * code under test reads only its IDs and its collection's table.
     */
    private Item record(int itemID) {
        ItemCollection records = new ItemCollection(0, null, "AssetRecords") {
        };
        return new RecordItem(0, photos.id, itemID) {
            @Override
            public ItemCollection getItemCollection() {
                return records;
            }
        };
    }

    private Permissions read(int itemID) throws InvalidStateException {
        return permissions.getPermissionsList("AssetRecords", Set.of(new ItemIdentifier(photos.id, itemID))).getPermissions(photos.id, itemID);
    }

    @Test
    void itemPermissionsAreReadChangedSavedAndChecked() throws Exception {
        PermissionsList list = permissions.getPermissionsList("AssetRecords",
                Set.of(new ItemIdentifier(photos.id, 7), new ItemIdentifier(photos.id, 8)));
        list.addPermission(jo.uniqueID, "$ViewItem", false);
        list.save();
        assertEquals(List.of(jo.uniqueID), List.copyOf(read(7).getUserAndRoleNames()));

        Permissions item7 = read(7);
        item7.removePermission(jo.uniqueID, "$ViewItem");
        item7.save();
        assertFalse(read(7).hasPermission(jo.uniqueID, "$ViewItem"));
        assertTrue(read(8).hasPermission(jo.uniqueID, "$ViewItem"));

        // an item with permissions of its own answers for itself; any other, its table in the catalog
        UserContext context = login(state, "jo").getCumulusSession().getUserContext();
        assertTrue(context.hasPermission("$ViewItem", record(8)));
        assertFalse(context.hasPermission("$ViewItem", record(7)));
        jo.grant(photos.id, AuthenticationManager.buildTablePermission("AssetRecords", false, "$ViewItem"));
        assertTrue(context.hasPermission("$ViewItem", record(7)));

        assertThrows(CumulusException.class, () -> permissions.getPermissionsList("AssetRecords", Set.of(new ItemIdentifier(99, 1))));
    }

    @Test
    void usersAndRolesAreLookedUpForPermissionEditing() {
        AuthenticationManager manager = AuthenticationManager.getAuthenticationManager(server);
        manager.createRole("Editors");
        Roles roles = permissions.getRoles();
        assertEquals(1, roles.countRoles());
        assertEquals("Editors", roles.getRole(0).getDisplayName());
        assertEquals("Editors", permissions.getName(roles.getRole(0).getUniqueID()));

        assertEquals("jo", permissions.getUsers("J").getUser(0).getDisplayName());
        assertEquals(2, permissions.getUsers("").countUsers());
        assertEquals(jo.uniqueID, permissions.getUserByLoginName("jo").getUniqueID());
        assertNull(permissions.getUserByLoginName("nobody"));
        assertEquals("jo", permissions.getName(jo.uniqueID));
        assertEquals(PermissionManager.UUID_CURRENT_USER, permissions.getCurrentUserTemplate().getDisplayName());

        assertFalse(permissions.isAdvancedMode());
        manager.setAdvancedMode();
        assertTrue(permissions.isAdvancedMode());
    }

    @Test
    void aPermissionTemplateIsMergedIntoTheItemsPermissions() throws Exception {
        AuthenticationManager.getAuthenticationManager(server).createRole("Editors");
        String editors = permissions.getRoles().getRole(0).getUniqueID();
        Permissions before = permissions.getPermissions(record(7));
        before.addPermission(editors, "$DeleteItem");
        before.save();

        PermissionTemplate template = new PermissionTemplate(JPack.newRecordPack(), null, null, null, null) {
        };
        template.addPermission(PermissionManager.UUID_CURRENT_USER, "$ModifyItem");
        template.addPermission(editors, "$ViewItem");
        template.addPermissionRemoval(editors, "$DeleteItem");
        permissions.applyPermissionTemplate(record(7), template);

        Permissions after = read(7);
        assertTrue(after.hasPermission(state.user("admin").uniqueID, "$ModifyItem"));
        assertTrue(after.hasPermission(editors, "$ViewItem"));
        assertFalse(after.hasPermission(editors, "$DeleteItem"));
    }
}
