/*
 * Stand-in for the native client library: the natives of Catalog, working on the stand-in
 * server's catalog (or on a local catalog).
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.CategoryTree;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Connection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.TriggerModule;
import com.norridex.cumulus.utils.JPack;

import java.io.File;

final class StandInCatalog {

    private static final int KEEP_CATEGORY_NAMES_UNIQUE = JPack.buildKey("KCUn"), CENTRAL_ASSET_LOCATION_MODE = JPack.buildKey("CALS"),
            CENTRAL_ASSET_LOCATION = JPack.buildKey("CALO"), STATISTICS = JPack.buildKey("Stat");

    static OpenCatalog open(Catalog catalog) {
        OpenCatalog open = Handles.of(catalog);
        if (open.connection() != null)
            open.connection().check();
        return open;
    }

    static CatalogState state(Catalog catalog) {
        return open(catalog).catalog;
    }

    static CumulusSession getCumulusSession1(Catalog self) {
        return open(self).session.cumulusSession();
    }

    static boolean isRemoteCatalog1(Catalog self) {
        return open(self).session.remote;
    }

    static Server getServer1(Catalog self) {
        Connection connection = open(self).connection();
        return connection == null ? null : Handles.make(Server.class, connection);
    }

    static Object getParent1(Catalog self) {
        Server server = getServer1(self);
        return server != null ? server : getCumulusSession1(self);
    }

    static String getName1(Catalog self) {
        return state(self).name();
    }

    static String getDisplayName1(Catalog self, int languageID) {
        return state(self).text(CatalogState.DISPLAY_NAME, languageID);
    }

    static String getDescription1(Catalog self, int languageID) {
        return state(self).text(CatalogState.DESCRIPTION, languageID);
    }

    static String getLocation1(Catalog self) {
        return state(self).location();
    }

    /**
     * Names the catalog by ID and name, as Server.findCatalogID(JPack) reads it; a catalog on a
     * server also by the server's address (Addr) and that original name (Orig), as a collection
     * file (CumulusSession.openCollection) reads it.
     */
    static JPack getCatalogReference1(Catalog self) {
        CatalogState catalog = state(self);
        JPack reference = JPack.newRecordPack();
        reference.putInt(CatalogState.ID, catalog.id);
        reference.putString(CatalogState.NAME, catalog.name());
        Connection connection = open(self).connection();
        if (connection != null) {
            JPack original = new JPack(reference.getData());
            reference.putString(JPack.buildKey("Addr"), connection.server.address);
            reference.putPackage(JPack.buildKey("Orig"), original);
        }
        return reference;
    }

    /** The catalog settings, with the catalog statistics (Stat) as they are now. */
    static JPack getPropertiesPack1(Catalog self) {
        CatalogState catalog = state(self);
        synchronized (catalog) {
            JPack settings = new JPack(catalog.settings.getData());
            settings.putPackage(STATISTICS, catalog.statistics());
            return settings;
        }
    }

    static void setPropertiesPack1(Catalog self, JPack pack) {
        if (getIsReadOnly1(self))
            throw new CumulusException("catalog " + getName1(self) + " is read-only");
        CatalogState catalog = state(self);
        synchronized (catalog) {
            JPack settings = new JPack(pack.getData());
            settings.putInt(CatalogState.ID, catalog.id);
            catalog.settings = settings;
        }
        Schema.assignShortIDs(catalog);
        Connection connection = open(self).connection();
        if (connection != null)
            TriggerModule.catalogSettingsChanged(connection, catalog);
    }

    static boolean getIsReadOnly1(Catalog self) {
        OpenCatalog open = open(self);
        return open.catalog.readOnly || (open.connection() != null && !open.connection().writeAccess);
    }

    static boolean getKeepCategoryNamesUnique1(Catalog self) {
        return state(self).flag(KEEP_CATEGORY_NAMES_UNIQUE);
    }

    static int getCentralAssetLocationUsage1(Catalog self) {
        CatalogState catalog = state(self);
        synchronized (catalog) {
            return catalog.settings.hasItem(CENTRAL_ASSET_LOCATION_MODE) ? catalog.settings.getInt(CENTRAL_ASSET_LOCATION_MODE) : 0;
        }
    }

    /** The settings keep the central asset location as the data of its reference (legacy AssetReference.getData). */
    static AssetReference getCentralAssetLocationReference1(Catalog self) {
        OpenCatalog open = open(self);
        byte[] data;
        synchronized (open.catalog) {
            data = AssetFiles.bytes(open.catalog.settings, CENTRAL_ASSET_LOCATION);
        }
        return Handles.make(AssetReference.class,
                new ReferenceState(open.session, data == null ? JPack.newListPack() : new JPack(data), ""));
    }

    static boolean hasTable1(Catalog self, String tableName) {
        return state(self).tables.containsKey(tableName);
    }

    private static Connection remote(OpenCatalog open) {
        if (open.connection() == null)
            throw new CumulusException("a local catalog has no server modules");
        return open.connection();
    }

    static String sendServerModuleMessage1(Catalog self, String module, String message, String data) {
        OpenCatalog open = open(self);
        Connection connection = remote(open);
        return connection.server.send(connection, open.catalog, module, message, data);
    }

    static byte[] sendServerModuleMessage2(Catalog self, String module, byte[] data) {
        OpenCatalog open = open(self);
        Connection connection = remote(open);
        return connection.server.send(connection, open.catalog, module, data);
    }

    static JPack getCatalogInfo1(Catalog self) {
        CatalogState catalog = state(self);
        JPack info = JPack.newRecordPack();
        info.putInt(JPack.buildKey("ReOn"), getIsReadOnly1(self) ? 1 : 0);
        info.putInt(JPack.buildKey("Accs"), 1);
        info.putInt(JPack.buildKey("Damg"), catalog.damaged ? 1 : 0);
        info.putInt(JPack.buildKey("CReb"), getIsReadOnly1(self) ? 0 : 1);
        info.putInt(JPack.buildKey("CCom"), getIsReadOnly1(self) ? 0 : 1);
        info.putInt(JPack.buildKey("CMig"), 0); // the stand-in has one catalog format only
        return info;
    }

    /** Rebuilding repairs a damaged catalog. */
    static void rebuild1(Catalog self, boolean useMirroringObject) {
        if (getIsReadOnly1(self))
            throw new CumulusException("catalog " + getName1(self) + " is read-only");
        state(self).damaged = false;
    }

    /** The stand-in keeps a catalog in memory, where there is no free space to reclaim. */
    static void compress1(Catalog self) {
        if (getIsReadOnly1(self))
            throw new CumulusException("catalog " + getName1(self) + " is read-only");
    }

    static void backup1(Catalog self, String pathname) {
        state(self).write(new File(pathname));
    }

    static Layout getLayout1(Catalog self, String tableName) {
        return StandInLayout.make(open(self), tableName);
    }

    static ItemCollection newItemCollection1(Catalog self, String tableName, boolean findAllItems) {
        return CollectionState.of(open(self), tableName, self, findAllItems).wrapper();
    }

    /** A collection of the items of a table that a query finds. */
    static ItemCollection newItemCollection2(Catalog self, String tableName, String query, int searchOptions, String locale) {
        CollectionState collection = CollectionState.of(open(self), tableName, self, false);
        collection.find(StandInItemCollection.query(collection, query, searchOptions, locale), CombineMode.FIND_NEW);
        return collection.wrapper();
    }

    static RecordItemCollection newRecordItemCollection1(Catalog self, String query, String locale) {
        return (RecordItemCollection) newItemCollection2(self, Schema.RECORDS, query, FindFlag.SEARCH_CATEGORIES_USE_USER_SETTINGS.getID(), locale);
    }

    static RecordItemCollection newRecordItemCollection2(Catalog self, boolean findOnCreate) {
        return (RecordItemCollection) newItemCollection1(self, Schema.RECORDS, findOnCreate);
    }

    /** Holds every category. */
    static CategoryItemCollection newCategoryItemCollection1(Catalog self) {
        return (CategoryItemCollection) newItemCollection1(self, Schema.CATEGORIES, true);
    }

    /** Holds the master category of that name and the categories below it. */
    static CategoryItemCollection newCategoryItemCollection2(Catalog self, String masterCategory) {
        CategoryTree tree = new CategoryTree(state(self));
        int master = tree.child(Schema.ROOT_CATEGORY, masterCategory);
        if (master < 0)
            throw new InvalidArgumentException("no master category " + masterCategory);
        CollectionState collection = CollectionState.of(open(self), Schema.CATEGORIES, self, false);
        collection.add(master);
        tree.below(master).forEach(collection::add);
        return (CategoryItemCollection) collection.wrapper();
    }

    static AllCategoriesItemCollection getAllCategoriesItemCollection1(Catalog self) {
        return (AllCategoriesItemCollection) CollectionState.allCategories(open(self), self).wrapper();
    }

    private StandInCatalog() {
    }
}
