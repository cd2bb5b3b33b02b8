/*
 * Stand-in for the native client library: what an Item's handle stands for. It reads the item's
 * saved values on the stand-in server and keeps the values set through it apart until save(), so
 * a fresh read of the item does not see them. Other parts of the stand-in (asset references,
 * cross references) keep their values through value() and set() like any other field value.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringTask;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ItemHandle {

    /** Marks a value cleared and not yet saved. */
    private static final Object CLEARED = new Object();

    public final CollectionState collection;
    public final int id;
    private final Map<GUID, Object> pending = new HashMap<>();

    public ItemHandle(CollectionState collection, int id) {
        this.collection = collection;
        this.id = id;
        stored();
    }

    /** The stand-in object behind an item. */
    public static ItemHandle of(Item item) {
        return Handles.of(item);
    }

    public CatalogState catalog() {
        return collection.open.catalog;
    }

    public String table() {
        return collection.table;
    }

    /** The item as saved on the server. */
    public ItemState stored() {
        TableState table = catalog().table(table());
        synchronized (table) {
            ItemState item = table.items.get(id);
            if (item == null)
                throw new ItemNotFoundException("item " + id + " not found in " + table(), 0, 0, null, 0, null, null, null);
            return item;
        }
    }

    /** A field of the item's table; FieldNotFoundException if the layout lacks it. */
    public Field field(GUID uid) {
        return Schema.require(catalog(), table(), uid);
    }

    /** The value as this handle sees it: set here and not saved, else saved; null for none. */
    public synchronized Object value(GUID uid) {
        Object value = pending.containsKey(uid) ? pending.get(uid) : stored().values.get(uid);
        if (value == null)
            value = Schema.computedValue(catalog(), uid, id);
        return value == CLEARED ? null : value;
    }

    /** Sets (null: clears) a value, seen by this handle only until save(). */
    public synchronized void set(GUID uid, Object value) {
        pending.put(uid, value == null ? CLEARED : value);
    }

    public void save() {
        GUID[] changed;
        ItemState before = new ItemState(id);
        synchronized (this) {
            checkPermission(collection.open, table(), "$ModifyItem");
            ItemState item = stored();
            before.values.putAll(item.values);
            for (Map.Entry<GUID, Object> entry : pending.entrySet()) {
                if (ServerItemData.holds(entry.getKey()))
                    ServerItemData.save(this, entry.getKey(), (byte[]) entry.getValue());
                else if (entry.getValue() == CLEARED)
                    item.values.remove(entry.getKey());
                else
                    item.values.put(entry.getKey(), entry.getValue());
            }
            changed = pending.keySet().toArray(new GUID[0]);
            pending.clear();
        }
        Listening.itemSaved(catalog(), table(), id, changed);
        TriggerModule.itemSaved(collection.open.connection(), this, before);
        MirrorModule.recordChanged(collection.open.connection(), this, MirroringTask.TASK_TYPE_UPDATE_ENTRY);
    }

    /** Stores values on the server at once, past the values set here and not saved. */
    public void store(Map<GUID, Object> values) {
        synchronized (this) {
            ItemState item = stored();
            values.forEach((uid, value) -> {
                pending.remove(uid);
                if (value == null)
                    item.values.remove(uid);
                else
                    item.values.put(uid, value);
            });
        }
        Listening.itemSaved(catalog(), table(), id, values.keySet().toArray(new GUID[0]));
    }

    /** Deletes the item; a category with the categories below it, which records lose. */
    public void delete() {
        checkPermission(collection.open, table(), "$DeleteItem");
        TableState table = catalog().table(table());
        if (table().equals(Schema.CATEGORIES)) {
            CategoryTree tree = new CategoryTree(catalog());
            if (id == Schema.ROOT_CATEGORY)
                throw new PermissionDeniedException("the catalog root category cannot be deleted", 0, 0, null, 0, null, null, null);
            java.util.List<Integer> gone = tree.below(id);
            gone.add(0, id);
            for (ItemState record : catalog().table(Schema.RECORDS).itemList()) {
                Object categories = record.values.get(GUID.UID_REC_CATEGORIES);
                if (categories instanceof int[])
                    record.values.put(GUID.UID_REC_CATEGORIES, java.util.Arrays.stream((int[]) categories).filter(c -> !gone.contains(c)).toArray());
            }
            gone.forEach(category -> Listening.itemDeleted(catalog(), table(), category));
            gone.forEach(table::remove);
        } else {
            Listening.itemDeleted(catalog(), table(), id);
            MirrorModule.recordChanged(collection.open.connection(), this, MirroringTask.TASK_TYPE_DELETE_ENTRY);
            table.remove(id);
        }
    }

    /** The library's object for the item: a RecordItem, a CategoryItem, or an Item of a sub-table. */
    public Item wrapper() {
        Class<? extends Item> type = table().equals(Schema.RECORDS) ? RecordItem.class : table().equals(Schema.CATEGORIES) ? CategoryItem.class : Item.class;
        return Handles.make(type, this, catalog().id, id);
    }

    /**
     * A new item in the collection's table, with the initial values of its fields and the
     * permissions of the named permission template; a category goes below the catalog root
     * category. The item is saved at once, as the server adds it.
     */
    public static ItemHandle create(CollectionState collection, String permissionTemplate) {
        checkPermission(collection.open, collection.table, "$ModifyItem");
        JPack template = Str.isEmpty(permissionTemplate) ? null : SettingsTree.namedSet(collection.open.session, "PeTL", permissionTemplate);
        ItemState item = collection.open.catalog.table(collection.table).newItem();
        item.permissionTemplate = permissionTemplate;
        for (Field field : Schema.fields(collection.open.catalog, collection.table, false))
            if (field.initialValue() != null)
                item.values.put(field.uid(), Values.parse(field, field.initialValue(), Locale.getDefault()));
        if (collection.table.equals(Schema.CATEGORIES)) {
            item.values.put(GUID.UID_CAT_PARENT_ID, Schema.ROOT_CATEGORY);
            item.values.put(GUID.UID_CAT_TYPE, CategoryType.NORMAL.getID());
        }
        ItemHandle created = new ItemHandle(collection, item.id);
        if (template != null)
            ServerItemData.save(created, ServerItemData.PERMISSIONS,
                    ItemPermissionsModule.fromTemplate(template, collection.open.session.user.uniqueID).getData());
        MirrorModule.recordChanged(collection.open.connection(), created, MirroringTask.TASK_TYPE_ADD_ENTRY);
        return created;
    }

    /** PermissionDeniedException unless the session may do this to the table's items. */
    static void checkPermission(OpenCatalog open, String table, String permission) {
        Connection connection = open.connection();
        boolean allowed = !open.catalog.readOnly && (connection == null || connection.writeAccess
                && open.session.user.hasPermission(AuthenticationManager.buildTablePermission(table, false, permission), open.catalog.id));
        if (!allowed)
            throw new PermissionDeniedException(open.session.user.login + " lacks " + permission + " on " + table, 0, 0, null, 0, null, null, null);
    }
}
