/*
 * Wraps a native user context, whose pointer is kept in m_native, and hands nearly every query to
 * a private native method. The session, login name, unique user ID, role IDs and display name are
 * fetched on first use under double-checked locking and cached in volatile fields, so later calls
 * skip the native side. The display name and the RFC 822 mail address are built in Java from field
 * values read in the session's language. Permission checks and the per-catalog name lists go to
 * native code on every call. finalize calls the native finalizer when the object is collected.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.usermanagement.PredefinedPermissions;
import com.norridex.cumulus.utils.Str;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Final with a private constructor, so no subclass and no Java code outside this class can create
 * one.
 */
public final class UserContext extends PredefinedPermissions
{
    /**
     * Permission names for shared asset-handling, record-view and category-view sets and for
     * shared asset actions, each in create, view, modify, delete and set-default form; as plain
     * strings they can be passed as ccms_permissions to the hasPermission methods.
     */
    public static final String PERMISSION_CREATE_SHARED_ASSETHANDLING_SET		= "$CreateSharedAssetHandlingSet";
    public static final String PERMISSION_VIEW_SHARED_ASSETHANDLING_SET			= "$ViewSharedAssetHandlingSet";
    public static final String PERMISSION_MODIFY_SHARED_ASSETHANDLING_SET		= "$ModifySharedAssetHandlingSet";
    public static final String PERMISSION_DELETE_SHARED_ASSETHANDLING_SET		= "$DeleteSharedAssetHandlingSet";
    public static final String PERMISSION_SET_DEFAULT_SHARED_ASSETHANDLING_SET	= "$SetDefaultSharedAssetHandlingSet";

    public static final String PERMISSION_CREATE_SHARED_RECORDVIEW_SET			= "$CreateSharedRecordViewSet";
    public static final String PERMISSION_VIEW_SHARED_RECORDVIEW_SET			= "$ViewSharedRecordViewSet";
    public static final String PERMISSION_MODIFY_SHARED_RECORDVIEW_SET			= "$ModifySharedRecordViewSet";
    public static final String PERMISSION_DELETE_SHARED_RECORDVIEW_SET			= "$DeleteSharedRecordViewSet";
    public static final String PERMISSION_SET_DEFAULT_SHARED_RECORDVIEW_SET		= "$SetDefaultSharedRecordViewSet";

    public static final String PERMISSION_CREATE_SHARED_CATEGORYVIEW_SET			= "$CreateSharedCategoryViewSet";
    public static final String PERMISSION_VIEW_SHARED_CATEGORYVIEW_SET				= "$ViewSharedCategoryViewSet";
    public static final String PERMISSION_MODIFY_SHARED_CATEGORYVIEW_SET			= "$ModifySharedCategoryViewSet";
    public static final String PERMISSION_DELETE_SHARED_CATEGORYVIEW_SET			= "$DeleteSharedCategoryViewSet";
    public static final String PERMISSION_SET_DEFAULT_SHARED_CATEGORYVIEW_SET		= "$SetDefaultSharedCategoryViewSet";

    public static final String PERMISSION_CREATE_SHARED_ASSET_ACTION		= "$CreateSharedAssetAction";
    public static final String PERMISSION_VIEW_SHARED_ASSET_ACTION			= "$ViewSharedAssetAction";
    public static final String PERMISSION_MODIFY_SHARED_ASSET_ACTION		= "$ModifySharedAssetAction";
    public static final String PERMISSION_DELETE_SHARED_ASSET_ACTION		= "$DeleteSharedAssetAction";
    public static final String PERMISSION_SET_DEFAULT_SHARED_ASSET_ACTION	= "$SetDefaultSharedAssetAction";

    /**
     * Per-user counterparts of the shared permissions above, one manage permission for each kind.
     */
    public static final String PERMISSION_MANAGE_USER_ASSET_ACTIONS		= "$ManageUserAssetActions";
    public static final String PERMISSION_MANAGE_USER_ASSETHANDLING_SET	= "$ManageUserAssetHandlingSet";
    public static final String PERMISSION_MANAGE_USER_RECORDVIEW_SET	= "$ManageUserRecordViewSet";
    public static final String PERMISSION_MANAGE_USER_CATEGORYVIEW_SET	= "$ManageUserCategoryViewSet";

    public static final String PERMISSION_MODIFY_USER_SETTINGS_GENERAL  = "$ModifyUserSettingsGeneral";
    public static final String PERMISSION_MODIFY_USER_SETTINGS_DISPLAY  = "$ModifyUserSettingsDisplay";
    public static final String PERMISSION_MODIFY_USER_SETTINGS_SEARCH   = "$ModifyUserSettingsSearch";
    public static final String PERMISSION_MODIFY_USER_SETTINGS_ASSETHANDLING  = "$ModifyUserSettingsAssetHandling";

    public static final String PERMISSION_USER_ADMIN					= "$UserAdmin";
    public static final String PERMISSION_MODIFY_CATALOG_SETTINGS		= "$ModifyCatalogSettings";
    public static final String PERMISSION_VIEW_CATALOG_SETTINGS			= "$ViewCatalogSettings";

    /**
     * Field tags usable as fieldUID with getFieldValue, getFieldName and getFieldType; each GUID
     * is built from its braced string once, when the class is initialised.
     */
    public static final GUID FID_LOGIN_NAME                      = new GUID("{53c7a211-dac4-11d6-b6be-0050baeba6c7}");
    public static final GUID FID_PASSWORD                        = new GUID("{24b7790b-6646-4cfe-9feb-5879fd1b8da4}");
    public static final GUID FID_PASSWORD_MODIFICATION_DATE      = new GUID("{1e4d263b-ad6d-4bde-8c61-061bae7593a5}");
    public static final GUID FID_AUTHENTICATION_METHOD           = new GUID("{bcec7b2a-62f6-44af-9948-63b844ec686b}");
    public static final GUID AUTHENTICATION_METHOD_BUILTIN       = new GUID("{98CA1422-0171-4d1d-8B84-8CDDA4AB70AE}");
    public static final GUID AUTHENTICATION_METHOD_SYSTEM        = new GUID("{98CA1423-0171-4d1d-8B84-8CDDA4AB70AE}");
    public static final GUID FID_LOGIN_EXPIRATION_DATE           = new GUID("{1832C66A-FFE0-44C7-B11E-10AE1EF991F2}");
    public static final GUID FID_LOGIN_ACTIVE                    = new GUID("{1212109F-727A-48B1-A470-ED4269F06DC9}");
    public static final GUID FID_FIRST_NAME                      = new GUID("{7C437141-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_MIDDLE_NAME                     = new GUID("{7C437142-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_LAST_NAME                       = new GUID("{7C437143-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_JOB_TITLE                       = new GUID("{7C437144-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_COMPANY                         = new GUID("{C5EF1D41-C781-4120-800E-92C915F96B73}");
    public static final GUID FID_EMAIL_ADDRESS                   = new GUID("{7C43714F-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_STREET                          = new GUID("{7C437146-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_CITY                            = new GUID("{AF4B2E3E-5F6A-11D2-8F20-0000C0E166DC}");
    public static final GUID FID_COUNTRY                         = new GUID("{AF4B2E40-5F6A-11D2-8F20-0000C0E166DC}");
    public static final GUID FID_ZIP_CODE                        = new GUID("{7C437148-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_SHIPPING_ADDRESS                = new GUID("{7C437150-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_BILLING_ADDRESS                 = new GUID("{7C437151-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_OFFICE_PHONE                    = new GUID("{7C43714A-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_OFFICE_FAX                      = new GUID("{7C43714B-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_HOME_PHONE                      = new GUID("{7C43714C-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_HOME_FAX                        = new GUID("{7C43714D-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_MOBILE_PHONE                    = new GUID("{7C43714E-DAA4-11d6-B6BE-0050BAEBA6C7}");
    public static final GUID FID_DESCRIPTION                     = new GUID("{47544B91-ED41-11d5-B5E8-0050BAEBA6C7}");
    public static final GUID FID_CUMULUS_USERNAME                = new GUID("{1685D208-6F5A-11D7-BF21-003065E3FDFE}");
    public static final GUID FID_CUMULUS_PASSWORD                = new GUID("{1BB38414-6F5A-11D7-BF21-003065E3FDFE}");


    public static final GUID FID_PASSWORD_OPTIONS                = new GUID("{6343BAFC-FB33-4d33-89B0-39C8AFB98EF5}");
    /**
     * Password options are distinct bits 1, 2 and 4, so they combine with bitwise OR: must-change
     * plus never-expires gives 1|4 = 5, and a single flag is tested with (options & flag) != 0.
     */
    public static final int  PASSWORD_OPTIONS_MUST_CHANGE_PASSWORD_WITH_NEXT_LOGIN = 1;
    public static final int  PASSWORD_OPTIONS_CANNOT_CHANGE_PASSWORD               = (1<<1);
    public static final int  PASSWORD_OPTIONS_PASSWORD_NEVER_EXPIRES               = (1<<2);

    /**
     * Set once from the constructor's ptr argument; no Java code in this class reads it
     * afterwards.
     */
    private long m_native;

    /**
     * Volatile so that a reference written inside a synchronized block is fully visible to threads
     * that read it on the unlocked fast path; null means the value has not been fetched yet.
     */
    private volatile CumulusSession cumulusSession = null; // @see getCumulusSession
    private volatile String loginName = null;           // @see getLoginName
    private volatile String displayName = null;         // @see getDisplayName
    private volatile String userUID = null;             // @see getUniqueUserID
    private volatile Set<String> roleUIDs = null;       // @see getRoleUIDs

    /**
     * Fixed at construction; isGuest and isAdmin return these without asking the native side.
     */
    private boolean isGuest;
    private boolean isAdmin;


    private UserContext(long ptr, boolean isGuest, boolean isAdmin) {
        m_native = ptr;
        this.isGuest = isGuest;
        this.isAdmin = isAdmin;
    }

    /**
     * Retrieve the Cumulus session. It is fetched lazily on first access and cached afterwards.
     *
     * @return The Cumulus session this user-context is associated with.
     */
    public CumulusSession getCumulusSession() {
        // Double-checked locking: the unlocked test keeps the common cached case free of locking,
        // and the second test inside the lock stops two threads that both saw null from fetching
        // twice. If the native call returns null, the field stays null and the next call fetches
        // again.
        if ( cumulusSession == null ) {
            synchronized (this) {
                if ( cumulusSession == null ) {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }
    private native CumulusSession getCumulusSession1();

    /**
     * Retrieve the ID that is used by Cumulus as "internal User-ID".
     *
     * @return The unique ID for the user in question.
     */
    public String getUniqueUserID() {
        // Same lazy pattern as getCumulusSession, locked on this; a null ID is not cached, so it
        // is fetched again on each call.
        if ( userUID == null ) {
            synchronized (this) {
                if ( userUID == null ) {
                    userUID =  getUniqueUserID1();
                }
            }
        }
        return userUID;
    }
    private native String getUniqueUserID1();

    /**
     * Retrieve a set containing the UIDs for all roles currently given to the user.
     *
     * @return An unmodifiable set containing the unique role IDs for the user in question.
     */
    public Set<String> getRoleUIDs() {
        if ( roleUIDs == null ) {
            synchronized (this) {
                if ( roleUIDs == null ) {
                    // Copying the native array into a HashSet drops duplicate role IDs, so {r1,
                    // r2, r1} becomes a two-element set. The unmodifiable view stops callers from
                    // changing the one cached set that all later calls return.
                    String[] roleUIDArray = getRoleUIDs1();
                    roleUIDs = Collections.unmodifiableSet( new HashSet<String>( Arrays.asList(roleUIDArray) ) );
                }
            }
        }
        return roleUIDs; // may be empty
    }
    private native String[] getRoleUIDs1();

    /**
     * See getDisplayName.
     *
     * @return The user-context's login-name.
     */
    public String getLoginName() {
        // Cached like the other identity values; a null login name is fetched again on every call.
        if ( loginName == null ) {
            synchronized (this) {
                if ( loginName == null ) {
                    loginName = getLoginName1();
                }
            }
        }
        return loginName;
    }
    private native String getLoginName1();

    /**
     * The person's name in the user-context (FirstName + " " + MiddleName + " " + LastName),
     * built from the parts that are set.
     *
     * @return The person's name of record, may be empty.
     */
    public String getDisplayName() {
        // Built once and cached, so field changes made after the first call do not show up in the
        // returned name. Unlike the other cached values it is never left null, because toString
        // always yields a string, possibly an empty one.
        if ( displayName == null ) {
            synchronized (this) {
                if ( displayName == null ) {
                    StringBuilder displayNameBuilder = new StringBuilder();
                    // Values are read in the session's language through getFieldValue(GUID) and
                    // cast to String, so a field that holds another type throws ClassCastException
                    // here.
                    final String firstName = (String)getFieldValue(UserContextPredefinedFields.FID_FIRST_NAME);
                    final String middleName = (String)getFieldValue(UserContextPredefinedFields.FID_MIDDLE_NAME);
                    final String lastName = (String)getFieldValue(UserContextPredefinedFields.FID_LAST_NAME);
                    // A space goes before a part only when something already precedes it, so
                    // missing parts never leave leading or doubled spaces: first Ann, no middle,
                    // last Lee gives Ann Lee, and only a middle name Jo gives Jo.
                    if ( !Str.isEmpty(firstName) ) {
                        displayNameBuilder.append( firstName );
                    }
                    if ( !Str.isEmpty(middleName) ) {
                        if ( displayNameBuilder.length()>0 ) {
                            displayNameBuilder.append(' ');
                        }
                        displayNameBuilder.append( middleName );
                    }
                    if ( !Str.isEmpty(lastName) ) {
                        if ( displayNameBuilder.length()>0 ) {
                            displayNameBuilder.append(' ');
                        }
                        displayNameBuilder.append( lastName );
                    }
                    displayName = displayNameBuilder.toString();
                }
            }
        }
        return displayName; // may be empty-string
    }

    /**
     * Returns null when no mail address is stored. Otherwise the address is wrapped as "display
     * name" <address>: display name Ann Lee and address X give "Ann Lee" <X>. The address comes
     * back unchanged when the display name is empty or the address already contains '<', so an
     * address that already has angle brackets is not wrapped a second time.
     */
    public String getEmailAddressRFC822() {
        final String emailAddress = (String)getFieldValue(UserContextPredefinedFields.FID_EMAIL_ADDRESS);
        if ( emailAddress != null ) {
            final String displayName = getDisplayName();
            if ( Str.isEmpty(displayName) || emailAddress.contains("<") ) {
                return emailAddress;
            } else {
                StringBuilder stringBuilder = new StringBuilder( "\"" );
                stringBuilder.append( displayName );
                stringBuilder.append( "\" <" );
                stringBuilder.append( emailAddress );
                stringBuilder.append( '>' );
                return stringBuilder.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the field in the session's language; if getCumulusSession has not run yet, this call
     * fetches and caches the session first.
     */
    public Object getFieldValue(GUID fieldUID) {
        return getFieldValue( fieldUID, getCumulusSession().getLanguageID() );
    }

    /**
     * Retrieves a user's field value for a given field-GUID.
     *
     * @param fieldUID The field-unique-ID (aka field-tag).
     * @param languageID The required language-id.
     * @return A java-object holding the field value.
     */
    public Object getFieldValue(GUID fieldUID, int languageID) {
        return getFieldValue1( fieldUID, languageID );
    }
    private native Object getFieldValue1(GUID fieldUID, int languageID);


    /**
     * Tries to find the field-tag that goes with the given field-name.
     *
     * @param fieldName The name of a given field.
     * @return A field-unique-ID.
     */
    public GUID findFieldByName(String fieldName) {
        return findFieldByName1( fieldName );
    }
    private native GUID findFieldByName1(String fieldName);

    /**
     * Retrieves the name of a field associated with a given field-tag,
     * in the session's language.
     *
     * @param fieldUID The field-unique-ID (aka field-tag).
     * @return The field's name.
     */
    public String getFieldName(GUID fieldUID) {
        // Resolves the name in the session's language, in the same way as getFieldValue(GUID).
        return getFieldName( fieldUID, getCumulusSession().getLanguageID() );
    }

    /**
     * See getFieldName.
     *
     * @param fieldUID The field-unique-ID (aka field-tag).
     * @param languageID The required language-id.
     * @return The field's name.
     */
    public String getFieldName(GUID fieldUID, int languageID) {
        return getFieldName1(fieldUID, languageID);
    }
    private native String getFieldName1(GUID fieldUID, int languageID);

    /**
     * Retrieves the field-type related to a given field-unique-ID (aka field-tag).
     *
     * @param fieldUID The unique ID for some field (aka field-tag).
     */
    public int getFieldType(GUID fieldUID) {
        return getFieldType1( fieldUID );
    }
    private native int getFieldType1(GUID fieldUID);

    /**
     * Check whether a permission is available in the scope of a given Catalog.
     *
     * @param ccms_permissions The native permission identifier
     * @param catalog The catalog to check permissions for
     * @return True if permission is available, false otherwise
     */
    public boolean hasPermission(String ccms_permissions, Catalog catalog) {
        // Catalog-scoped check; the Item and ItemCollection overloads below each have a native
        // call of their own.
        return hasPermission1(ccms_permissions, catalog);
    }
    private native boolean hasPermission1(String ccms_permissions, Catalog catalog);

    private native boolean hasPermissionInRole1(String ccms_permissions, String roleUID);

    public boolean hasPermission(String ccms_permissions, Item item) {
        return hasPermission2(ccms_permissions, item);
    }
    private native boolean hasPermission2(String ccms_permissions, Item item);
    
    public boolean hasPermission(String ccms_permissions, ItemCollection itemCollection) {
        return hasPermission3(ccms_permissions, itemCollection);
    }
    private native boolean hasPermission3(String ccms_permissions, ItemCollection itemCollection);

    public boolean hasPermission(String ccms_permissions, Record record) {
        // Record and Category checks have no native call of their own: they reduce to the Item
        // overload through the record's or category's item, so a null record or category throws
        // NullPointerException here.
        return hasPermission( ccms_permissions, record.getRecordItem() );
    }

    public boolean hasPermission(String ccms_permissions, Category category) {
        return hasPermission( ccms_permissions, category.getCategoryItem() );
    }

    /**
     * With no catalog, item or collection given, the check is the server-wide one, the same as
     * hasServerPermission.
     */
    public boolean hasPermission(String ccms_permissions) {
        return hasServerPermission(ccms_permissions);
    }

    public boolean hasServerPermission(String ccms_permissions) {
        return hasServerPermission1(ccms_permissions);
    }
    private native boolean hasServerPermission1(String ccms_permissions);

    /**
     * @return true
     */
    public boolean isProviderValue() {
        // A fixed answer that does not depend on the user or the native side.
        return true;
    }

    public Collection getConversions(Catalog catalog) {
        // Ignores the catalog and returns the immutable empty list, so callers cannot add
        // conversions to it.
        return Collections.emptyList();
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public Collection<String> getPermissions(Catalog catalog) {
        // Arrays.asList gives a fixed-size list backed by the native array: set works, but add and
        // remove throw UnsupportedOperationException. The per-catalog name getters below return
        // lists of the same kind and fetch them again on every call rather than caching them.
        return Arrays.asList( getPermissions1(catalog) );
    }
    private native String[] getPermissions1(Catalog catalog);

    /**
     * Retrieves the server-permissions.
     *
     * @return A collection with all server permissions available for the user-context in question.
     **/
    public Collection<String> getServerPermissions() {
        // Fetched from native code on every call, unlike the cached identity values above.
        return Arrays.asList( getServerPermissions1() );
    }
    private native String[] getServerPermissions1();
    
    public Collection<String> getRecordViewSetNames(Catalog catalog) {
        return Arrays.asList( getRecordViewSetNames1(catalog) );
    }
    private native String[] getRecordViewSetNames1(Catalog lpCatalog);
    
    public Collection<String> getCategoryViewSetNames(Catalog catalog) {
        return Arrays.asList( getCategoryViewSetNames1(catalog) );
    }
    private native String[] getCategoryViewSetNames1(Catalog catalog);

    public Collection<String> getAssetHandlingSetNames(Catalog catalog) {
        return Arrays.asList( getAssetHandlingSetNames1(catalog) );
    }
    private native String[] getAssetHandlingSetNames1(Catalog catalog);
    
    public Collection<String> getAssetActionNames(Catalog catalog) {
        return Arrays.asList( getAssetActionNames1(catalog) );
    }
    private native String[] getAssetActionNames1(Catalog catalog);

    public Collection<String> getRecordQueryNames(Catalog catalog) {
        return Arrays.asList( getRecordQueryNames1(catalog) );
    }
     private native String[] getRecordQueryNames1(Catalog catalog);

    public Collection<String> getCategoryQueryNames(Catalog catalog) {
        return Arrays.asList( getCategoryQueryNames1(catalog) );
    }
    private native String[] getCategoryQueryNames1(Catalog catalog);

    public Collection<String> getMetadataTemplateNames(Catalog catalog) {
        return Arrays.asList( getMetadataTemplateNames1(catalog) );
    }
    private native String[] getMetadataTemplateNames1(Catalog catalog);

    public Collection<String> getPrintSetNames(Catalog catalog) {
        return Arrays.asList( getPrintSetNames1(catalog) );
    }
    private native String[] getPrintSetNames1(Catalog catalog);

    public Collection<String> getRecordFilterNames(Catalog catalog) {
        return Arrays.asList( getRecordFilterNames1(catalog) );
    }
    private native String[] getRecordFilterNames1(Catalog catalog);

    public Collection<String> getPermissionTemplateNames(Catalog catalog) {
        return Arrays.asList( getPermissionTemplateNames1(catalog) );
    }
    private native String[] getPermissionTemplateNames1(Catalog catalog);

    public boolean hasRecordLiveFilter(Catalog catalog) {
        return hasRecordLiveFilter1(catalog);
    }
    private native boolean hasRecordLiveFilter1(Catalog catalog);

    @Override
    protected void finalize() {
        // The native finalizer runs first, then the inherited one; anything the inherited
        // finalizer throws is discarded, so finalize does not throw from that call.
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable e) {}
    }
    private native void finalizeNative1();
    
}
