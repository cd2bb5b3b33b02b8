/*
 * Tests per-item permissions on the records and categories of one catalog through
 * PermissionManager. They read and save permissions for a set of items, check them as another
 * user, look up users and roles for permission editing, and merge a permission template into an
 * item's existing entries. The logIn setup runs before each test and gives it a new stub server,
 * an admin login, a Photos catalog and a user named jo. The read helper fetches what is saved for
 * one item, so a check never reuses an object that a test has changed.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Permissions;
import com.norridex.cumulus.db.permissions.PermissionsList;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.prefs.PermissionTemplatesList;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserState;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.InvalidStateException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static com.norridex.cumulus.prefs.PreferencesTest.named;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs J11-J13: per-item permissions through the server's permissions module. */
class ItemPermissionsTest extends CumulusStarted {

    /**
     * Stub server state shared by the setup and the tests, which use it for users' unique IDs and
     * to grant table rights directly.
     */
    private ServerState state;
    private Server server;
    private PermissionManager permissions;
    private CatalogCollection photos;
    private int photosID;
    private UserState jo;

    /**
     * Runs before each test, so every test starts with a new stub server, a new Photos catalog and
     * a new user jo.
     */
    @BeforeEach
    void logIn() {
        state = newServer();
        server = login(state, "admin");
        // This permissions module is bound to the admin login, so every permission call made
        // through it acts as admin.
        permissions = PermissionManager.getInstance(server);
        photosID = state.addCatalog("Photos", "Photos.cat").id;
        // The catalog is opened through the server's catalog list by the ID that the stub state
        // returned when it added the catalog.
        photos = server.getServerCatalogs().getServerCatalogByID(photosID).open();
        AuthenticationManager.getAuthenticationManager(server).createUser("jo");
        // The stub's view of jo supplies the unique ID that permission entries are keyed by.
        jo = state.user("jo");
    }

    /**
     * Builds a list of just this one item and takes its entry, so each call reads what is saved
     * and not an object the test still holds.
     */
    private Permissions read(Item item) throws InvalidStateException {
        return permissions.getPermissionsList(item.getItemCollection().getTableName(), Set.of(new ItemIdentifier(photosID, item.getID())))
                .getPermissions(photosID, item.getID());
    }

    @Test
    void itemPermissionsAreReadChangedSavedAndChecked() throws Exception {
        // Two new records, so a change to one can be shown not to reach the other.
        RecordItem first = photos.getRecords().newRecord().getRecordItem(), second = photos.getRecords().newRecord().getRecordItem();
        PermissionsList list = permissions.getPermissionsList("AssetRecords",
                Set.of(new ItemIdentifier(photosID, first.getID()), new ItemIdentifier(photosID, second.getID())));
        // An entry added to the list applies to every item in it, so both records get $ViewItem
        // for jo.
        list.addPermission(jo.uniqueID, "$ViewItem", false);
        list.save();
        // After the save, the first record's entries name jo and nobody else.
        assertEquals(List.of(jo.uniqueID), List.copyOf(read(first).getUserAndRoleNames()));

        Permissions ofFirst = read(first);
        // A removal made through one item's own Permissions object changes only that item, and the
        // second record keeps jo's entry, as the next two checks show.
        ofFirst.removePermission(jo.uniqueID, "$ViewItem");
        ofFirst.save();
        assertFalse(read(first).hasPermission(jo.uniqueID, "$ViewItem"));
        assertTrue(read(second).hasPermission(jo.uniqueID, "$ViewItem"));

        // an item with permissions of its own answers for itself; any other, its table in the catalog
        Server joServer = login(state, "jo");
        // Records opened under jo's own login, so the checks below use jo's rights instead of
        // admin's.
        RecordItemCollection joRecords = joServer.openCatalog(photosID).newRecordItemCollection(false);
        UserContext context = joServer.getCumulusSession().getUserContext();
        // jo has no table right yet, so this passes only because the second record's own entry
        // allows viewing.
        assertTrue(context.hasPermission("$ViewItem", joRecords.getRecordItemByID(second.getID())));
        // With its only entry removed, the first record is judged by the AssetRecords table, where
        // jo has no right yet.
        assertFalse(context.hasPermission("$ViewItem", joRecords.getRecordItemByID(first.getID())));
        // The table right is granted through the stub state, and the first record becomes visible
        // without any change to its item permissions.
        jo.grant(photosID, AuthenticationManager.buildTablePermission("AssetRecords", false, "$ViewItem"));
        assertTrue(context.hasPermission("$ViewItem", joRecords.getRecordItemByID(first.getID())));

        // An identifier in catalog 99, which does not exist, makes building the list fail instead
        // of returning an empty list.
        assertThrows(CumulusException.class, () -> permissions.getPermissionsList("AssetRecords", Set.of(new ItemIdentifier(99, 1))));
    }

    @Test
    void usersAndRolesAreLookedUpForPermissionEditing() {
        AuthenticationManager manager = AuthenticationManager.getAuthenticationManager(server);
        manager.createRole("Editors");
        Roles roles = permissions.getRoles();
        // The new role is the only one, so index 0 is Editors; getName turns a role's unique ID
        // into its display name, as it does for a user's ID below.
        assertEquals(1, roles.countRoles());
        assertEquals("Editors", roles.getRole(0).getDisplayName());
        assertEquals("Editors", permissions.getName(roles.getRole(0).getUniqueID()));

        // The filter "J" still finds the login jo, so the match does not depend on case.
        assertEquals("jo", permissions.getUsers("J").getUser(0).getDisplayName());
        // An empty filter returns every user, here admin and jo, so the count is two.
        assertEquals(2, permissions.getUsers("").countUsers());
        assertEquals(jo.uniqueID, permissions.getUserByLoginName("jo").getUniqueID());
        // An unknown login gives null rather than an exception.
        assertNull(permissions.getUserByLoginName("nobody"));
        assertEquals("jo", permissions.getName(jo.uniqueID));
        // The current-user template is a placeholder whose display name is the UUID_CURRENT_USER
        // constant itself.
        assertEquals(PermissionManager.UUID_CURRENT_USER, permissions.getCurrentUserTemplate().getDisplayName());

        // Advanced mode is off until the authentication manager turns it on, and the permissions
        // module reports the change at once.
        assertFalse(permissions.isAdvancedMode());
        manager.setAdvancedMode();
        assertTrue(permissions.isAdvancedMode());
    }

    @Test
    void aPermissionTemplateIsMergedIntoTheItemsPermissions() throws Exception {
        AuthenticationManager.getAuthenticationManager(server).createRole("Editors");
        String editors = permissions.getRoles().getRole(0).getUniqueID();
        Record record = photos.getRecords().newRecord();
        Category category = photos.getCategories().newCategory("Trips");
        // The record starts with one entry of its own that lets Editors delete it, so the
        // template's removal below has something to take away.
        Permissions before = permissions.getPermissions(record);
        before.addPermission(editors, "$DeleteItem");
        before.save();

        Preferences preferences = server.getCumulusSession().getPreferences();
        // The cast shows that the preferences at this path are the permission templates list;
        // named comes from PreferencesTest.
        PermissionTemplatesList templates = (PermissionTemplatesList) preferences.getPreferences("/SSET/PeTL");
        // The import creates the Editing template, which gets two additions and one removal before
        // the whole list is saved.
        PermissionTemplate editing = templates.importSet(named("Editing"), SetImportDuplicatesMode.SKIP);
        // UUID_CURRENT_USER is a placeholder that becomes the logged-in user when the template is
        // applied, which is admin here, as the loop below checks with admin's ID.
        editing.addPermission(PermissionManager.UUID_CURRENT_USER, "$ModifyItem");
        editing.addPermission(editors, "$ViewItem");
        editing.addPermissionRemoval(editors, "$DeleteItem");
        templates.save();
        // The template is read back by name from the preferences, so the form that was stored is
        // the one applied.
        PermissionTemplate template = preferences.getPermissionTemplate("Editing");
        // The template is applied to a record that already lets Editors delete it and to a new
        // category that has no entries at all.
        permissions.applyPermissionTemplate(record, template);
        permissions.applyPermissionTemplate(category, template);

        // Both items end up alike: the template's grants are added, and its removal takes the
        // delete right from the record, while the category had no such right to lose.
        for (Item item : List.of(record.getRecordItem(), category.getCategoryItem())) {
            Permissions after = read(item);
            assertTrue(after.hasPermission(state.user("admin").uniqueID, "$ModifyItem"));
            assertTrue(after.hasPermission(editors, "$ViewItem"));
            assertFalse(after.hasPermission(editors, "$DeleteItem"));
        }
    }
}
