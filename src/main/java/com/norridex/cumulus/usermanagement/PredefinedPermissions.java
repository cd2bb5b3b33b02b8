package com.norridex.cumulus.usermanagement;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A holder for constants representing internal Cumulus permissions.
 * <p>
 * NOTE: The field name prefixes within here are evaluated by reflection.
 * Do NOT change these without consulting the reflection-dependent code inside
 * this file!
 */
public class PredefinedPermissions {
    /**
     * Enable this permission to allow a user to open the catalog.
     */
    public static final String PERMISSION_CATALOG_OPEN = "$OpenCatalog";

    /**
     * Enable this permission to allow a user to manage (create, edit, delete)
     * all triggers.
     */
    public static final String PERMISSION_CATALOG_MANAGE_TRIGGERS = "$ManageCatalogTriggers";

    /**
     * Enable this permission to allow a user to modify the permissions for all
     * catalogs, record categories and permission templates.
     */
    public static final String PERMISSION_CATALOG_MODIFY_CATALOG_CATEGORY_PERMISSIONS = "$ModifyCatalogCategoryPermissions";

    /**
     * Enable this permission to allow a user to view a specific record item.
     */
    public static final String PERMISSION_ITEM_VIEW = "$ViewItem";

    /**
     * Enable this permission to allow a user to create a new record item.
     */
    public static final String PERMISSION_ITEM_CREATE = "$CreateItem";

    /**
     * Enable this permission to allow a user to modify metadata of a specific
     * record item.
     */
    public static final String PERMISSION_ITEM_MODIFY = "$ModifyItem";

    /**
     * Enable this permission to allow a user to modify the "file link" of an
     * existing asset.
     */
    public static final String PERMISSION_ITEM_MODIFY_ASSET_REFERENCE = "$ModifyItemAssetReference";

    /**
     * Enable this permission to allow a user to delete a specific record item.
     */
    public static final String PERMISSION_ITEM_DELETE = "$DeleteItem";

    /**
     * Enable this permission to allow a user to modify permissions of a record
     * item.
     */
    public static final String PERMISSION_ITEM_MODIFY_PERMISSIONS = "$ModifyItemPermissions";

    /**
     * This constant has no Javadoc but is still collected into getAllPermissions(), because
     * collection goes by name prefix alone.
     */
    public static final String PERMISSION_ITEM_MODIFY_TRIGGERS = "$ModifyItemTriggers";

    /**
     * Enable this permission to allow a user to view record items.
     */
    public static final String PERMISSION_RECORD_VIEW = "$ViewRecords";

    /**
     * Enable this permission to allow a user to create a new record item.
     */
    public static final String PERMISSION_RECORD_CREATE = "$CreateRecords";

    /**
     * Enable this permission to allow a user to modify records.
     */
    public static final String PERMISSION_RECORD_MODIFY = "$ModifyRecords";

    /**
     * Enable this permission to allow a user to modify the file path of an
     * asset reference.
     */
    public static final String PERMISSION_RECORD_MODIFY_ASSET_REFERENCE = "$ModifyRecordAssetReference";

    /**
     * Enable this permission to allow a user to delete record items.
     */
    public static final String PERMISSION_RECORD_DELETE = "$DeleteRecords";

    /**
     * Enable this permission to allow a user to modify permissions of record
     * items.
     */
    public static final String PERMISSION_RECORD_MODIFY_PERMISSIONS = "$ModifyRecordPermissions";

    /**
     * Enable this permission to allow a user to create, edit and delete all
     * triggers for any and all records.
     */
    public static final String PERMISSION_RECORD_MANAGE_TRIGGERS = "$ManageRecordTriggers";

    /**
     * Enable this permission to allow a user to view record categories.
     */
    public static final String PERMISSION_CATEGORY_VIEW = "$ViewCategories";

    /**
     * Enable this permission to allow a user to create record categories.
     */
    public static final String PERMISSION_CATEGORY_CREATE = "$CreateCategories";

    /**
     * Enable this permission to allow a user to modify record categories.
     */
    public static final String PERMISSION_CATEGORY_MODIFY = "$ModifyCategories";

    /**
     * Enable this permission to allow a user to modify permissions of record
     * categories.
     */
    public static final String PERMISSION_CATEGORY_MODIFY_PERMISSIONS = "$ModifyCategoryPermissions";

    /**
     * Enable this permission to allow a user to delete record categories.
     */
    public static final String PERMISSION_CATEGORY_DELETE = "$DeleteCategories";

    /**
     * Enable this permission to allow a user to create, edit and delete all
     * triggers for category records.
     */
    public static final String PERMISSION_CATEGORY_MANAGE_TRIGGERS = "$ManageCategoryTriggers";

    /**
     * Enable this permission to allow a user to delete assets.
     */
    public static final String PERMISSION_ASSET_DELETE = "$DeleteAssets";

    /**
     * Enable this permission to allow a user to change versions of any asset.
     */
    public static final String PERMISSION_ASSET_VERSIONING = "$CheckoutAssets";

    /**
     * Enable this permission to allow a user to check out assets.
     */
    public static final String PERMISSION_ASSET_CHECKOUT = "$CheckoutAssets";

    /**
     * Enable this permission to allow a user to transfer assets.
     */
    public static final String PERMISSION_ASSET_TRANSFER = "$TransferAssets";

    /**
     * Enable this permission to allow a user to show asset originals.
     */
    public static final String PERMISSION_ASSET_SHOW_ORIGINAL = "$ShowOriginal";

    /**
     * Enable this permission to allow a user to download assets.
     */
    public static final String PERMISSION_ASSET_DOWNLOAD = "$DownloadAssets";

    /**
     * Enable this permission to allow a user to email assets.
     */
    public static final String PERMISSION_ASSET_EMAIL = "$EmailAssets";

    /**
     * Enable this permission to allow a user to collect assets for offline use.
     */
    public static final String PERMISSION_ASSET_COLLECT = "$CollectAssets";

    /**
     * Enable this permission to allow a user to view catalog settings.
     */
    public static final String PERMISSION_CATALOG_VIEW_SETTINGS = "$ViewCatalogSettings";

    /**
     * Enable this permission to allow a user to modify catalog settings.
     */
    public static final String PERMISSION_CATALOG_MODIFY_SETTINGS = "$ModifyCatalogSettings";

    /**
     * This holds the same string as PERMISSION_MODIFY_CENTRAL_ASSET_LOCATION. Both fields are
     * collected, and the set keeps the value once.
     */
    public static final String PERMISSION_CATALOG_MANAGE_CENTRAL_ASSET_LOCATION = "$ModifyCentralAssetLocation";

    /**
     * Enable this permission to allow a user to manage catalog mirroring.
     */
    public static final String PERMISSION_CATALOG_MANAGE_CATALOG_MIRRORING = "$ManageCatalogMirroring";

    /**
     * Enable this permission to allow a user to manage catalog logs.
     */
    public static final String PERMISSION_CATALOG_LOG_ADMIN = "$LogAdmin";

    /**
     * Enable this permission to allow a user to view server monitoring entries.
     */
    public static final String PERMISSION_CATALOG_MONITOR_ADMIN = "$MonitorAdmin";

    /**
     * Enable this permission to allow a user to manage catalog triggers.
     */
    public static final String PERMISSION_CATALOG_TRIGGER_ADMIN = "$TriggerAdmin";

    /**
     * Enable this permission to allow a user to open any asset handling set on
     * the catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_ASSET_HANDLING_SETS = "$CanAccessAllAssetHandlingSets";

    /**
     * Enable this permission to allow a user to open any record view set on the
     * catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_RECORD_VIEW_SETS = "$CanAccessAllRecordViewSets";

    /**
     * Enable this permission to allow a user to open any category view set on
     * the catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_CATEGORY_VIEW_SETS = "$CanAccessAllCategoryViewSets";

    /**
     * Enable this permission to allow a user to open any asset action on the
     * catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_ASSET_ACTIONS = "$CanAccessAllAssetActions";

    /**
     * Enable this permission to allow a user to run any record query on the
     * catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_RECORD_QUERIES = "$CanAccessAllRecordQueries";

    /**
     * Enable this permission to allow a user to run any category query on the
     * catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_CATEGORY_QUERIES = "$CanAccessAllCategoryQueries";

    /**
     * Enable this permission to allow a user to access all metadata templates.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_METADATA_TEMPLATES = "$CanAccessAllMetadataTemplates";

    /**
     * Enable this permission to allow a user to print records using any print
     * set on the catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_PRINT_SETS = "$CanAccessAllPrintSets";

    /**
     * Enable this permission to apply any permission template on the catalog.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_PERMISSION_TEMPLATES = "$CanAccessAllPermissionTemplates";

    /**
     * Enable this permission to have access on all record filters.
     */
    public static final String PERMISSION_CAN_ACCESS_ALL_RECORD_FILTERS = "$CanAccessAllRecordFilters";

    /**
     * Enable this permission to have access on all catalog templates.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_CATALOG_TEMPLATES = "$CanAccessAllCatalogTemplates";

    /**
     * Enable this permission to have access on all collections.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_COLLECTIONS = "$CanAccessAllCollections";

    /**
     * Enable this permission to have access on all scheduler jobs.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_SCHEDULER_JOBS = "$CanAccessAllSchedulerJobs";

    /**
     * Enable this permission to have access on all report sets.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_REPORT_SETS = "$CanAccessAllReportSets";

    /**
     * Enable this permission to allow a user to view catalog settings.
     * 
     * Same as {@link #PERMISSION_CATALOG_VIEW_SETTINGS}.
     */
    public static final String PERMISSION_VIEW_CATALOG_SETTINGS = "$ViewCatalogSettings";

    /**
     * Same as {@link #PERMISSION_CATALOG_MANAGE_CENTRAL_ASSET_LOCATION}.
     */
    public static final String PERMISSION_MODIFY_CENTRAL_ASSET_LOCATION = "$ModifyCentralAssetLocation";

    /**
     * Creating shared sets.
     */
    public static final String SERVER_PERMISSION_CREATE_SHARED_ASSETHANDLING_SET = "$CreateSharedAssetHandlingSet";
    /**
     * None of these constants have Javadoc, but all reach getAllServerPermissions() through their
     * SERVER_PERMISSION_ prefix. Renaming one without that prefix drops its value from the set.
     */
    public static final String SERVER_PERMISSION_VIEW_SHARED_ASSETHANDLING_SET = "$ViewSharedAssetHandlingSet";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_ASSETHANDLING_SET = "$ModifySharedAssetHandlingSet";
    public static final String SERVER_PERMISSION_DELETE_SHARED_ASSETHANDLING_SET = "$DeleteSharedAssetHandlingSet";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_ASSETHANDLING_SET = "$SetDefaultSharedAssetHandlingSet";
    public static final String SERVER_PERMISSION_CREATE_SHARED_ASSET_ACTION = "$CreateSharedAssetAction";
    public static final String SERVER_PERMISSION_VIEW_SHARED_ASSET_ACTION = "$ViewSharedAssetAction";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_ASSET_ACTION = "$ModifySharedAssetAction";
    public static final String SERVER_PERMISSION_DELETE_SHARED_ASSET_ACTION = "$DeleteSharedAssetAction";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_ASSET_ACTION = "$SetDefaultSharedAssetAction";
    public static final String SERVER_PERMISSION_CREATE_SHARED_RECORD_QUERY = "$CreateSharedRecordQuery";
    public static final String SERVER_PERMISSION_VIEW_SHARED_RECORD_QUERY = "$ViewSharedRecordQuery";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_RECORD_QUERY = "$ModifySharedRecordQuery";
    public static final String SERVER_PERMISSION_DELETE_SHARED_RECORD_QUERY = "$DeleteSharedRecordQuery";
    public static final String SERVER_PERMISSION_CREATE_SHARED_CATEGORY_QUERY = "$CreateSharedCategoryQuery";
    public static final String SERVER_PERMISSION_VIEW_SHARED_CATEGORY_QUERY = "$ViewSharedCategoryQuery";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_CATEGORY_QUERY = "$ModifySharedCategoryQuery";
    public static final String SERVER_PERMISSION_DELETE_SHARED_CATEGORY_QUERY = "$DeleteSharedCategoryQuery";
    public static final String SERVER_PERMISSION_CREATE_SHARED_RECORDVIEW_SET = "$CreateSharedRecordViewSet";
    public static final String SERVER_PERMISSION_VIEW_SHARED_RECORDVIEW_SET = "$ViewSharedRecordViewSet";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_RECORDVIEW_SET = "$ModifySharedRecordViewSet";
    public static final String SERVER_PERMISSION_DELETE_SHARED_RECORDVIEW_SET = "$DeleteSharedRecordViewSet";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_RECORDVIEW_SET = "$SetDefaultSharedRecordViewSet";
    public static final String SERVER_PERMISSION_CREATE_SHARED_CATEGORYVIEW_SET = "$CreateSharedCategoryViewSet";
    public static final String SERVER_PERMISSION_VIEW_SHARED_CATEGORYVIEW_SET = "$ViewSharedCategoryViewSet";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_CATEGORYVIEW_SET = "$ModifySharedCategoryViewSet";
    public static final String SERVER_PERMISSION_DELETE_SHARED_CATEGORYVIEW_SET = "$DeleteSharedCategoryViewSet";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_CATEGORYVIEW_SET = "$SetDefaultSharedCategoryViewSet";
    public static final String SERVER_PERMISSION_CREATE_SHARED_METADATA_TEMPLATE = "$CreateSharedMetadataTemplate";
    public static final String SERVER_PERMISSION_VIEW_SHARED_METADATA_TEMPLATE = "$ViewSharedMetadataTemplate";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_METADATA_TEMPLATE = "$ModifySharedMetadataTemplate";
    public static final String SERVER_PERMISSION_DELETE_SHARED_METADATA_TEMPLATE = "$DeleteSharedMetadataTemplate";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_METADATA_TEMPLATE = "$SetDefaultSharedMetadataTemplate";
    public static final String SERVER_PERMISSION_CREATE_SHARED_PRINT_SET = "$CreateSharedPrintSet";
    public static final String SERVER_PERMISSION_VIEW_SHARED_PRINT_SET = "$ViewSharedPrintSet";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_PRINT_SET = "$ModifySharedPrintSet";
    public static final String SERVER_PERMISSION_DELETE_SHARED_PRINT_SET = "$DeleteSharedPrintSet";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_PRINT_SET = "$SetDefaultSharedPrintSet";
    public static final String SERVER_PERMISSION_CREATE_SHARED_RECORD_FILTER = "$CreateSharedRecordFilter";
    public static final String SERVER_PERMISSION_VIEW_SHARED_RECORD_FILTER = "$ViewSharedRecordFilter";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_RECORD_FILTER = "$ModifySharedRecordFilter";
    public static final String SERVER_PERMISSION_DELETE_SHARED_RECORD_FILTER = "$DeleteSharedRecordFilter";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_RECORD_FILTER = "$SetDefaultSharedRecordFilter";
    public static final String SERVER_PERMISSION_CREATE_SHARED_CATALOG_TEMPLATE = "$CreateSharedCatalogTemplate";
    public static final String SERVER_PERMISSION_VIEW_SHARED_CATALOG_TEMPLATE = "$ViewSharedCatalogTemplate";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_CATALOG_TEMPLATE = "$ModifySharedCatalogTemplate";
    public static final String SERVER_PERMISSION_DELETE_SHARED_CATALOG_TEMPLATE = "$DeleteSharedCatalogTemplate";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_CATALOG_TEMPLATE = "$SetDefaultSharedCatalogTemplate";
    public static final String SERVER_PERMISSION_CREATE_SHARED_PERMISSION_TEMPLATE = "$CreateSharedPermissionTemplate";
    public static final String SERVER_PERMISSION_VIEW_SHARED_PERMISSION_TEMPLATE = "$ViewSharedPermissionTemplate";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_PERMISSION_TEMPLATE = "$ModifySharedPermissionTemplate";
    public static final String SERVER_PERMISSION_DELETE_SHARED_PERMISSION_TEMPLATE = "$DeleteSharedPermissionTemplate";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_PERMISSION_TEMPLATE = "$SetDefaultSharedPermissionTemplate";
    public static final String SERVER_PERMISSION_CREATE_SHARED_COLLECTION = "$CreateSharedCollection";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_COLLECTION = "$ModifySharedCollection";
    public static final String SERVER_PERMISSION_DELETE_SHARED_COLLECTION = "$DeleteSharedCollection";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_COLLECTION = "$SetDefaultSharedCollection";
    public static final String SERVER_PERMISSION_CREATE_SHARED_SCHEDULER_JOB = "$CreateSharedSchedulerJob";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_SCHEDULER_JOB = "$ModifySharedSchedulerJob";
    public static final String SERVER_PERMISSION_DELETE_SHARED_SCHEDULER_JOB = "$DeleteSharedSchedulerJob";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_SCHEDULER_JOB = "$SetDefaultSharedSchedulerJob";
    public static final String SERVER_PERMISSION_CREATE_SHARED_REPORT_SET = "$CreateSharedReportSet";
    public static final String SERVER_PERMISSION_MODIFY_SHARED_REPORT_SET = "$ModifySharedReportSet";
    public static final String SERVER_PERMISSION_DELETE_SHARED_REPORT_SET = "$DeleteSharedReportSet";
    public static final String SERVER_PERMISSION_SET_DEFAULT_SHARED_REPORT_SET = "$SetDefaultSharedReportSet";

    /**
     * Removing and creating private sets.
     */
    public static final String SERVER_PERMISSION_MANAGE_USER_ASSETHANDLING_SET = "$ManageUserAssetHandlingSet";
    /**
     * These are collected by the SERVER_PERMISSION_ prefix in the same way as the shared-set
     * constants above.
     */
    public static final String SERVER_PERMISSION_MANAGE_USER_ASSET_ACTIONS = "$ManageUserAssetActions";
    public static final String SERVER_PERMISSION_MANAGE_USER_RECORDVIEW_SET = "$ManageUserRecordViewSet";
    public static final String SERVER_PERMISSION_MANAGE_USER_CATEGORYVIEW_SET = "$ManageUserCategoryViewSet";
    public static final String SERVER_PERMISSION_MANAGE_USER_RECORD_QUERIES = "$ManageUserRecordQueries";
    public static final String SERVER_PERMISSION_MANAGE_USER_CATEGORY_QUERIES = "$ManageUserCategoryQueries";
    public static final String SERVER_PERMISSION_MANAGE_USER_METADATA_TEMPLATES = "$ManageUserMetadataTemplates";
    public static final String SERVER_PERMISSION_MANAGE_USER_PRINT_SETS = "$ManageUserPrintSets";
    public static final String SERVER_PERMISSION_MANAGE_USER_RECORD_FILTERS = "$ManageUserRecordFilters";
    public static final String SERVER_PERMISSION_MANAGE_USER_CATALOG_TEMPLATES = "$ManageUserCatalogTemplates";
    public static final String SERVER_PERMISSION_MANAGE_USER_PERMISSION_TEMPLATES = "$ManageUserPermissionTemplates";
    public static final String SERVER_PERMISSION_MANAGE_USER_COLLECTIONS = "$ManageUserCollections";

    /**
     * Settings.
     */
    public static final String SERVER_PERMISSION_REPLACE_USER_SETTINGS_PATH = "$ReplaceUserSettingsPath";
    /**
     * The settings constants reach getAllServerPermissions() through their prefix, like the
     * others.
     */
    public static final String SERVER_PERMISSION_MODIFY_USER_SETTINGS_GENERAL = "$ModifyUserSettingsGeneral";
    public static final String SERVER_PERMISSION_MODIFY_USER_SETTINGS_DISPLAY = "$ModifyUserSettingsDisplay";
    public static final String SERVER_PERMISSION_MODIFY_USER_SETTINGS_SEARCH = "$ModifyUserSettingsSearch";
    public static final String SERVER_PERMISSION_MODIFY_USER_SETTINGS_PRINT = "$ModifyUserSettingsPrint";
    public static final String SERVER_PERMISSION_MODIFY_USER_SETTINGS_ASSETHANDLING = "$ModifyUserSettingsAssetHandling";

    /**
     * User management.
     */
    public static final String SERVER_PERMISSION_BROWSE_USERS = "$BrowseUsers";

    /**
     * Enable this permission to manage all users on the server. This includes
     * adding/removing users and user groups, changing passwords, renaming
     * users, changing department assignments, etc.
     */
    public static final String SERVER_PERMISSION_USER_ADMIN = "$UserAdmin";

    /**
     * Enable this permission to manage only the users that are assigned to this
     * user's department.
     */
    public static final String SERVER_PERMISSION_USER_ADMIN_DEPARTMENT_RW = "$UserAdminDepartmentRW";

    /**
     * Enable this permission to view the users that are assigned to this
     * user's department.
     */
    public static final String SERVER_PERMISSION_USER_ADMIN_DEPARTMENT_RO = "$UserAdminDepartmentRO";

    /**
     * These three admin constants also go into the server set by prefix only.
     */
    public static final String SERVER_PERMISSION_BACKUP_ADMIN = "$BackupAdmin";

    public static final String SERVER_PERMISSION_MAIL_ADMIN = "$MailAdmin";

    public static final String SERVER_PERMISSION_VAULT_ADMIN = "$VaultAdmin";

    /**
     * Enable this permission to view the log window and perform all associated
     * actions (like clearing all log entries, adjusting log level, etc.).
     */
    public static final String PERMISSION_LOG_ADMIN = "$LogAdmin";

    /**
     * Enable this permission to use the monitor admin operations.
     */
    public static final String PERMISSION_MONITOR_ADMIN = "$MonitorAdmin";

    /**
     * Enable this permission to modify any catalog settings.
     * 
     * Same as {@link #PERMISSION_CATALOG_MODIFY_SETTINGS}.
     */
    public static final String PERMISSION_MODIFY_CATALOG_SETTINGS = "$ModifyCatalogSettings";

    /**
     * Enable this permission to allow a user to access all catalogs on the
     * server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_CATALOGS = "$CanAccessAllCatalogs";

    /**
     * Enable this permission to open any asset handling set on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_ASSET_HANDLING_SETS = "$CanAccessAllAssetHandlingSets";

    /**
     * Enable this permission to open any record view set on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_RECORD_VIEW_SETS = "$CanAccessAllRecordViewSets";

    /**
     * Enable this permission to open any category view set on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_CATEGORY_VIEW_SETS = "$CanAccessAllCategoryViewSets";

    /**
     * Enable this permission to open any asset action on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_ASSET_ACTIONS = "$CanAccessAllAssetActions";

    /**
     * Enable this permission to run any record query on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_RECORD_QUERIES = "$CanAccessAllRecordQueries";

    /**
     * Enable this permission to run any category query on the server.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_CATEGORY_QUERIES = "$CanAccessAllCategoryQueries";

    /**
     * Enable this permission to allow a user to access all metadata templates.
     */
    public static final String SERVER_PERMISSION_CAN_ACCESS_ALL_METADATA_TEMPLATES = "$CanAccessAllMetadataTemplates";

    /**
     * Enable this permission to only grant a user READ access to ALL catalogs.
     */
    public static final String SERVER_PERMISSION_FORCE_READ_ONLY_CATALOG_ACCESS = "$ForceReadOnlyAccess";

    /**
     * Must stay above the static block: static initialisers run in textual order, and the block
     * below adds to both sets.
     */
    private static Set<String> allPermissions = new HashSet<String>();
    /**
     * Holds the values of SERVER_PERMISSION_ constants. A value can be in both sets:
     * "$CanAccessAllAssetHandlingSets" is held by PERMISSION_CAN_ACCESS_ALL_ASSET_HANDLING_SETS
     * and by SERVER_PERMISSION_CAN_ACCESS_ALL_ASSET_HANDLING_SETS.
     */
    private static Set<String> serverPermissions = new HashSet<String>();
    static {
        // Collect the constant values by their field name prefix.
        for (Field field : PredefinedPermissions.class.getFields()) {
            // A failure skips only the current field, with no error. A public field that is not
            // static makes get(null) fail, and one that is not a String fails the cast, so it ends
            // up in neither set.
            try {
                String sName = field.getName();
                // Only public fields are visited, so a constant made non-public, or named without
                // one of the two prefixes, is in neither set. "SERVER_PERMISSION_..." does not
                // start with "PERMISSION_", so no name matches both tests and their order does not
                // matter.
                if (sName.startsWith("PERMISSION_")) {
                    // Several constants share one value, such as PERMISSION_VIEW_CATALOG_SETTINGS
                    // and PERMISSION_CATALOG_VIEW_SETTINGS. The HashSet keeps each value once, so
                    // its size is below the number of PERMISSION_ fields.
                    allPermissions.add((String) field.get(null));
                } else if (sName.startsWith("SERVER_PERMISSION_")) {
                    serverPermissions.add((String) field.get(null));
                }
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Returns an unmodifiable set of the values of all constants whose name
     * starts with "PERMISSION_".
     */
    public static Set<String> getAllPermissions() {
        // The view is backed by the static set, which only the static block fills. Callers
        // therefore see a fixed set and get UnsupportedOperationException if they try to change
        // it. Each call makes a new wrapper, and iteration order follows the HashSet rather than
        // the declaration order.
        return Collections.unmodifiableSet(allPermissions);
    }

    /**
     * Returns an unmodifiable set of the values of all constants whose name
     * starts with "SERVER_PERMISSION_".
     */
    public static Set<String> getAllServerPermissions() {
        // The same rules apply as for getAllPermissions: it is a read-only view, filled once, in
        // HashSet order.
        return Collections.unmodifiableSet(serverPermissions);
    }
}
