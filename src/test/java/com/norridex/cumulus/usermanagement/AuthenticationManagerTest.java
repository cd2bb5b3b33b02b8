/*
 * Tests the user-management API. Users, roles, field definitions, departments and client groups
 * are created, saved, duplicated, renamed and deleted through an AuthenticationManager. It also
 * checks the permissions, view sets and live filters a logged-in user's UserContext draws from its
 * roles. Before each test a new server state is made, admin logs in and two catalogs, Photos and
 * Texts, are added. Tests change the store through the admin's manager and check the result
 * through that manager or through a fresh login of another user. joIsEditor builds the role case
 * that several tests share.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.RecordQueriesList;
import com.norridex.cumulus.prefs.RecordViewSetList;
import com.norridex.cumulus.prefs.ServerSettings;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.stubs.UserStore;
import com.norridex.cumulus.usermanagement.event.AuthenticatorAdapter;
import com.norridex.cumulus.usermanagement.event.DepartmentStructureChangedEvent;
import com.norridex.cumulus.usermanagement.event.FieldEvent;
import com.norridex.cumulus.usermanagement.event.RoleEvent;
import com.norridex.cumulus.usermanagement.event.UserEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.norridex.cumulus.UserContextPredefinedFields.*;
import static com.norridex.cumulus.prefs.PreferencesTest.named;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs J1-J10: users, roles, fields, departments, client groups and the permission checks drawn from them. */
class AuthenticationManagerTest extends CumulusStarted {

    /**
     * Server state shared by the manager and by every later login in the test. Tests add catalogs,
     * licensed features and products to it directly.
     */
    private ServerState state;
    private AuthenticationManager manager;

    @BeforeEach
    void logIn() {
        state = newServer();
        // Manager of the admin login; changes made through it are what later logins of other users
        // see.
        manager = AuthenticationManager.getAuthenticationManager(login(state, "admin"));
        state.addCatalog("Photos", "Photos.cat");
        state.addCatalog("Texts", "Texts.cat");
    }

    /** User "jo" with the role "Editors": access to Photos, a permission there and everywhere, a server permission, a record filter and a view set. */
    private void joIsEditor() {
        manager.createUser("jo");
        Role editors = manager.createRole("Editors");
        editors.getCatalogNames().addCatalog("Photos");
        // Added without a catalog, this permission applies in each catalog the role reaches. Texts
        // still yields nothing, because the role has no access to it.
        editors.getRolePermissions().addPermission("$ViewRecords");
        editors.getRolePermissions().addPermission("Photos", "$TransferAssets");
        editors.getServerPermissions().addServerPermission("$BrowseUsers");
        editors.getRoleConversions().addConversion("Photos", "full");
        // Creates the Photos live filter and turns its record filter on; hasRecordLiveFilter then
        // reports true for Photos only.
        editors.getLiveFiltering().createCatalogLiveFilter("Photos").getCatalogLiveFilterQuery().setRecordFilterEnabled(true);
        editors.getRecordViewSets().addEntity("Photos", "Compact");
        // Membership is kept on the role; the user's own role names follow from it, as
        // getRoleNames shows in a later test.
        editors.getUserNames().addUser("jo");
        manager.saveRole(editors);
    }

    private static Catalog open(Server server, String name) {
        // Finds the catalog ID by name on this connection and opens it, so its rights are those of
        // the logged-in user.
        return server.openCatalog(server.findCatalogID(name));
    }

    @Test
    void theCurrentUserKnowsItsIdentityAndFieldValues() {
        User jo = manager.createUser("jo");
        jo.getFieldValues().createFieldValue(FID_FIRST_NAME).setFieldValue("Jo");
        jo.getFieldValues().createFieldValue(FID_LAST_NAME).setFieldValue("Smith");
        jo.getFieldValues().createFieldValue(FID_EMAIL_ADDRESS).setFieldValue("jo@example.com");
        manager.saveUser(jo);

        UserContext context = login(state, "jo").getCumulusSession().getUserContext();
        assertEquals("jo", context.getLoginName());
        // The RFC 822 form is the first and last name in quotes, then the e-mail address in angle
        // brackets.
        assertEquals("\"Jo Smith\" <jo@example.com>", context.getEmailAddressRFC822());
        assertEquals(FID_LAST_NAME, context.findFieldByName("Last Name"));
        assertEquals("Last Name", context.getFieldName(FID_LAST_NAME, 0));
        assertEquals(4, context.getFieldType(FID_LOGIN_EXPIRATION_DATE));
        // Unique user IDs begin with U:{, the same form passed to setUserSettings in a later test.
        assertTrue(context.getUniqueUserID().startsWith("U:{"));
        // A user with no roles has no role IDs and is not an administrator.
        assertTrue(context.getRoleUIDs().isEmpty());
        assertFalse(context.isAdmin());
    }

    @Test
    void permissionsComeFromTheRolesInTheirCatalogs() {
        joIsEditor();
        Server jo = login(state, "jo");
        UserContext context = jo.getCumulusSession().getUserContext();
        Catalog photos = open(jo, "Photos"), texts = open(jo, "Texts");
        // Transfer rights on the opened catalog follow from the role's $TransferAssets in Photos.
        assertTrue(photos.getCanTransferAssets());
        // Photos combines the catalog-free $ViewRecords and the Photos-only $TransferAssets. Both
        // sides are made sets, so order is not checked.
        assertEquals(Set.of("$ViewRecords", "$TransferAssets"), Set.copyOf(context.getPermissions(photos)));
        assertTrue(context.hasServerPermission("$BrowseUsers"));
        assertEquals(List.of("$BrowseUsers"), List.copyOf(context.getServerPermissions()));
        // no right: the role gives nothing in a catalog it has no access to, nor what it does not hold
        assertFalse(context.hasPermission("$ViewRecords", texts));
        assertFalse(context.hasPermission("$DeleteRecords", photos));
        assertFalse(context.hasServerPermission(PredefinedPermissions.SERVER_PERMISSION_USER_ADMIN));
        // The context holds exactly one role, Editors.
        assertEquals(1, context.getRoleUIDs().size());
    }

    @Test
    void namedSetsAndLiveFiltersFollowTheRoles() throws Exception {
        joIsEditor();
        Server admin = login(state, "admin");
        // Record view sets are read from the preferences at /SSET/RCVW. The admin imports Full and
        // Compact, skipping duplicates.
        RecordViewSetList views = (RecordViewSetList) admin.getCumulusSession().getPreferences().getPreferences("/SSET/RCVW");
        views.importSet(named("Full"), SetImportDuplicatesMode.SKIP);
        views.importSet(named("Compact"), SetImportDuplicatesMode.SKIP);
        Server jo = login(state, "jo");
        UserContext context = jo.getCumulusSession().getUserContext();
        // jo sees only the view set the role lists for Photos, and none in Texts, for which the
        // role has no entry.
        assertEquals(List.of("Compact"), List.copyOf(context.getRecordViewSetNames(open(jo, "Photos"))));
        assertTrue(context.getRecordViewSetNames(open(jo, "Texts")).isEmpty());
        assertTrue(context.hasRecordLiveFilter(open(jo, "Photos")));
        assertFalse(context.hasRecordLiveFilter(open(jo, "Texts")));
        // The admin login sees both imported sets in Texts too, sorted by name.
        assertEquals(List.of("Compact", "Full"), List.copyOf(admin.getCumulusSession().getUserContext().getRecordViewSetNames(open(admin, "Texts"))));
    }

    @Test
    void usersAreCreatedSavedDuplicatedStrippedAndDeleted() throws Exception {
        User jo = manager.createUser("jo");
        jo.getFieldValues().createFieldValue(FID_FIRST_NAME).setFieldValue("Jo");
        // Login-active set to true is what makes isActive true on the duplicate.
        jo.getFieldValues().createFieldValue(FID_LOGIN_ACTIVE).setFieldValue(true);
        jo.setDepartmentID(3);
        jo.save();
        // Names are unique: a second create of jo fails, and so does duplicating onto the existing
        // admin name.
        assertThrows(CumulusException.class, () -> manager.createUser("jo"));
        assertThrows(CumulusException.class, () -> manager.duplicateUser("jo", "admin"));

        User ann = manager.duplicateUser("jo", "ann");
        assertEquals("ann", ann.getName());
        assertTrue(ann.isActive());
        assertEquals(3, ann.getDepartmentID());
        // User names come back sorted, so index 2 in the stripped list is jo.
        assertArrayEquals(new String[] { "admin", "ann", "jo" }, manager.getUserNamesAsArray());
        // Stripped users carry only the requested fields: first name is kept, login-active is
        // dropped.
        List<User> stripped = manager.getStrippedUsers(new GUID[] { FID_FIRST_NAME });
        assertEquals("Jo", stripped.get(2).getFieldValues().getValue(FID_FIRST_NAME, "?"));
        assertFalse(stripped.get(2).getFieldValues().fieldHasValue(FID_LOGIN_ACTIVE));

        RecordQueriesList joQueries = login(state, "jo").getCumulusSession().getPreferences().getUserSettings().getRecordQueriesList();
        joQueries.create("Mine", "Record Name == jo", false);
        joQueries.save();
        // Copies jo's user settings, including the Mine query, to ann. The unknown ID in the
        // target list does not stop the copy.
        manager.setUserSettings(state.user("jo").uniqueID, new String[] { state.user("ann").uniqueID, "U:{unknown}" });
        Preferences annPreferences = login(state, "ann").getCumulusSession().getPreferences();
        assertEquals("Record Name == jo", annPreferences.getRecordQuery("Mine").getQuery());
        // The copied settings take the name of their new owner.
        assertEquals("ann", annPreferences.getUserSettings().getName());

        manager.deleteUser("ann");
        assertThrows(CumulusException.class, () -> manager.getUser("ann"));
        // A direct login by host name, user and empty password fails, and its message names the
        // licence.
        LoginFailedException refused = assertThrows(LoginFailedException.class,
                () -> AuthenticationManager.getAuthenticationManager("localhost", "admin", ""));
        assertTrue(refused.getMessage().contains("licence"));
    }

    @Test
    void rolesKeepCatalogsPermissionsConversionsFiltersAndUsers() {
        joIsEditor();
        Role read = manager.getRole("Editors");
        assertEquals(Set.of("jo"), read.getUserNames().getUsernames());
        assertEquals(Set.of("Photos"), read.getCatalogNames().getCatalogNames());
        // The per-catalog list for Photos holds only the Photos permission, not the catalog-free
        // $ViewRecords.
        assertEquals(List.of("$TransferAssets"), read.getRolePermissions().getPermissions("Photos"));
        assertEquals(List.of("full"), read.getRoleConversions().getConversions("Photos"));
        assertTrue(read.getLiveFiltering().getCatalogLiveFilter("Photos").getCatalogLiveFilterQuery().isRecordFilterEnabled());
        // The user side reports the same membership the role holds.
        assertEquals(Set.of("Editors"), manager.getUser("jo").getRoleNames().getNames());

        // A duplicate takes the role's rights, including the server permission, but none of its
        // users.
        Role copy = manager.duplicateRole("Editors", "Reviewers");
        assertTrue(copy.getUserNames().getUsernames().isEmpty());
        assertEquals(List.of("$BrowseUsers"), copy.getServerPermissions().getServerPermissions());
        manager.renameRole("Reviewers", "Proofreaders");
        assertArrayEquals(new String[] { "Editors", "Proofreaders" }, manager.getRoleNamesAsArray());
        // Renaming onto an existing role name fails.
        assertThrows(CumulusException.class, () -> manager.renameRole("Proofreaders", "Editors"));

        // After jo is taken out of the role and the role is saved, jo has no role names.
        read.getUserNames().removeUser("jo");
        manager.saveRole(read);
        assertEquals(0, manager.getUserRoleNamesAsArray("jo").length);
    }

    @Test
    void deletingAnAssignedRoleTakesItAndItsRightsFromItsUsers() {
        joIsEditor();
        // The context is taken before the delete, yet it loses the server permission afterwards. A
        // context follows the store rather than keeping what held at login.
        UserContext context = login(state, "jo").getCumulusSession().getUserContext();
        manager.deleteRole("Editors");
        assertTrue(manager.getUser("jo").getRoleNames().getNames().isEmpty());
        assertFalse(context.hasServerPermission("$BrowseUsers"));
        assertThrows(CumulusException.class, () -> manager.getRole("Editors"));
    }

    @Test
    void onlyAUserAdministratorChangesTheUserStore() {
        manager.createUser("jo");
        AuthenticationManager asJo = AuthenticationManager.getAuthenticationManager(login(state, "jo"));
        // Without the user-admin server permission, jo can neither create roles nor save users or
        // roles, not even its own user.
        assertThrows(CumulusException.class, () -> asJo.createRole("Mine"));
        assertThrows(CumulusException.class, asJo.getUser("jo")::save);
        Role admins = manager.createRole("Admins");
        assertThrows(CumulusException.class, asJo.getRole("Admins")::save);
        // Once jo holds user-admin through a saved role, asJo, made before the grant, may create
        // roles.
        admins.getServerPermissions().addServerPermission(PredefinedPermissions.SERVER_PERMISSION_USER_ADMIN);
        admins.getUserNames().addUser("jo");
        manager.saveRole(admins);
        asJo.createRole("Mine");
        assertArrayEquals(new String[] { "Admins", "Mine" }, manager.getRoleNamesAsArray());
    }

    @Test
    void fieldDefinitionsAreCachedUntilCleared() {
        // Predefined fields exist from the start.
        assertEquals("First Name", manager.getFieldDefinition(FID_FIRST_NAME).getName(0));
        UserFieldDefinition team = manager.createFieldDefinition("Team", 0);
        manager.saveFieldDefinition(team);
        // A newly saved field is not seen until the cache is cleared; after that its name reads
        // back.
        assertNull(manager.getFieldDefinition(team.getGUID()));
        manager.clearFieldDefinitionCache();
        assertEquals("Team", manager.getFieldDefinition(team.getGUID()).getName(7));

        User jo = manager.createUser("jo");
        jo.getFieldValues().createFieldValue(team.getGUID()).setFieldValue("Blue");
        manager.saveUser(jo);
        // Deleting a field definition also removes its value from users who had it.
        manager.deleteFieldDefinition(team.getGUID());
        assertFalse(Arrays.asList(manager.getFieldDefinitionGUIDsAsArray()).contains(team.getGUID()));
        assertFalse(manager.getUser("jo").getFieldValues().fieldHasValue(team.getGUID()));
    }

    @Test
    void departmentsNeedTheLicensedFeatureAndAdvancedMode() {
        // Departments need both the licensed feature and advanced mode; with only the feature,
        // supportsDepartments is still false.
        assertNull(manager.getDepartments());
        state.licensedFeatures.add(Feature.DEPARTMENTS.getID());
        assertFalse(manager.supportsDepartments());
        manager.setAdvancedMode();
        assertTrue(manager.supportsDepartments());

        AuthenticationManager.Department root = manager.getDepartments();
        // IDs follow the order of creation: Sales 1, EMEA 2, Support 3.
        root.addSubDepartment("Sales").addSubDepartment("EMEA");
        root.addSubDepartment("Support");
        manager.setDepartments(root);
        assertEquals(Map.of(1, "Sales", 2, "EMEA", 3, "Support"), manager.getDepartmentIDs());
        // The hierarchy maps EMEA (2) to its ancestors: Sales (1) and the root (-1).
        assertEquals(Set.of(-1, 1), manager.getDepartments().getParentHierarchy(null, null).get(2));

        // Without the feature, saving the structure again fails.
        state.licensedFeatures.clear();
        assertThrows(CumulusException.class, () -> manager.setDepartments(root));
    }

    @Test
    void clientGroupsHoldLicensedProducts() {
        // The product list stays empty until a product is put into the user store; then it offers
        // that product.
        assertTrue(manager.getAvailableProductList().getProductUIDs().isEmpty());
        UserStore.of(state).products.put("{p1}", "Portal");
        Product portal = (Product) manager.getAvailableProductList().getProducts().get(0);

        OpenCatalogClientGroup web = manager.createOpenCatalogClientGroup("Web");
        web.getProductList().createProduct(portal.getUID(), portal.getName());
        manager.saveOpenCatalogClientGroup(web);
        // duplicate copies the saved group as Print and leaves the source named Web.
        manager.duplicate("Print", web);
        assertEquals("Web", web.getName());
        manager.renameOpenCatalogClientGroup("Web", "Online");
        // Names come sorted: Online before Print.
        assertEquals(List.of("Online", "Print"), manager.getOpenCatalogClientGroupNames());
        assertEquals("Portal", manager.getOpenCatalogClientGroup("Print").getProductList().getProduct("{p1}").getName());
        assertThrows(CumulusException.class, () -> manager.createOpenCatalogClientGroup("Print"));
        manager.deleteOpenCatalogClientGroup("Print");
        assertThrows(CumulusException.class, () -> manager.getOpenCatalogClientGroup("Print"));
    }

    @Test
    void modesAndServerSettingsNameLists() throws Exception {
        // A new store starts in simple mode; a second setAdvancedMode throws.
        assertTrue(manager.isSimpleMode());
        manager.setAdvancedMode();
        assertFalse(manager.isSimpleMode());
        assertThrows(CumulusException.class, manager::setAdvancedMode);
        assertTrue(manager.isAdmin());

        joIsEditor();
        // An asset-handling set and a query are put into the /SSET server settings and saved, so
        // the manager's ServerSettings reads them.
        ServerSettings serverSettings = (ServerSettings) login(state, "admin").getCumulusSession().getPreferences().getPreferences("/SSET");
        serverSettings.getAssetHandlingSetList().importSet(named("Standard"), SetImportDuplicatesMode.SKIP);
        serverSettings.getRecordQueriesList().create("Recent", "Date > 1", false);
        serverSettings.save();
        AuthenticationManager.ServerSettings settings = manager.getServerSettings();
        assertEquals(List.of("Standard"), settings.getAssetHandlingSetNames());
        // The name lists come sorted and contain what the setup and joIsEditor added.
        assertEquals(List.of("admin", "jo"), settings.getUserNames());
        assertEquals(List.of("Editors"), settings.getRoleNames());
        assertEquals(List.of("Photos", "Texts"), settings.getCatalogNames());
        assertTrue(settings.getPermissionNames().contains(PredefinedPermissions.PERMISSION_CATALOG_OPEN));
        assertEquals("Date > 1", settings.getRecordQueries().get("Recent"));
    }

    @Test
    void listenersOfEveryConnectionHearOfChanges() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // The listener sits on a second admin connection, so it hears changes made through
        // manager, which belongs to another connection.
        AuthenticationManager.getAuthenticationManager(login(state, "admin")).addAuthenticatorListener(new AuthenticatorAdapter<AuthenticationManager>() {
            public void userAdded(UserEvent<AuthenticationManager> event) { events.add(event.toString()); }
            public void roleRenamed(RoleEvent<AuthenticationManager> event) { events.add(event.toString()); }
            public void fieldDeleted(FieldEvent<AuthenticationManager> event) { events.add("field deleted"); }
            public void departmentStructureChanged(DepartmentStructureChangedEvent<AuthenticationManager> event) { events.add(event.toString()); }
        });
        manager.createUser("jo");
        manager.createRole("A");
        manager.renameRole("A", "B");
        // The field event's toString is not checked, so the listener records a fixed text for it.
        manager.deleteFieldDefinition(FID_COMPANY);
        state.licensedFeatures.add(Feature.DEPARTMENTS.getID());
        // With the feature licensed, saving the unchanged structure still fires a structure-change
        // event.
        manager.setDepartments(manager.getDepartments());
        // Events are polled in order, waiting up to 5 seconds each; a missing event yields null
        // and fails the comparison.
        for (String expected : new String[] { "UserEvent[jo ADDED]", "RoleEvent[A -> B]", "field deleted", "DepartmentStructureChangedEvent[]" })
            assertEquals(expected, events.poll(5, TimeUnit.SECONDS));
    }
}
