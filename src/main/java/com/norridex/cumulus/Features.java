package com.norridex.cumulus;

/**
 * When using the Cumulus API in single-user mode (i.e. without Cumulus server),
 * most of the Cumulus features are disabled. Using the CumulusSession.getHasFeature()
 * method, calling programs can determine if a feature is available.
 * 
 * This interface contains a list of feature ID's used by CumulusSession.getHasFeature().
 * 
 * @see com.norridex.cumulus.CumulusSession#getHasFeature(int)
 */
public interface Features {
    /** More than 20 clients can be connected to the Cumulus server at a time. */
    int FEATURE_MORE_THAN_20_CLIENTS = 0x10000000;

    /** The Cumulus server can use more than 4 worker threads. */
    int FEATURE_MORE_THAN_4_WORKER_THREADS = 0x10000001;

    /** The Cumulus server can load catalogs of unlimited size. */
    int FEATURE_UNLIMITED_CATALOG_SIZE = 0x10000002;

    /** If this feature is available, then the live filtering levels of the UserContext are available. **/
    int FEATURE_LIVE_FILTERING = 0x10000003;

    /** If this feature is available, then the RecordItems of this CatalogCollection will
    respect RecordItem categories permissions when attempting to delete
    categories from them. **/
    int FEATURE_RECORD_CATEGORY_PERMISSIONS = 0x10000004;

    /**
     * Passed as featureID to CumulusSession.getHasFeature(int). The IDs run consecutively from
     * 0x10000000, so each one must remain unique.
     */
    int FEATURE_EDIT_FIELD_PERMISSIONS = 0x10000005;

    /** If present, then the UserContext has access to Role preference information **/
    int FEATURE_ROLES = 0x10000006;

    /** If present, then the AdvancedPushAuthenticator and AdvancedPullAuthenticator classes and derivatives are available **/
    int FEATURE_ADVANCED_AUTHENTICATOR_SUPPORT = 0x10000007;

    /** search over {Categories} field in MultiCategoryItemCollection **/
    int FEATURE_CATEGORY_SEARCH = 0x10000008;

    /** indicate that we can access and mirror to oracle **/
    int FEATURE_ORACLE_MIRROR = 0x10000009;

    int FEATURE_CUSTOM_MASTER_CATEGORIES = 0x1000000A;

    /**
     * Highest ID in the list. The Feature overload of getHasFeature takes its ID from the Feature
     * object instead of these constants.
     */
    int FEATURE_AUTO_CATALOG_REFERENCED_ASSETS = 0x1000000B;

}
