/*
 * Stand-in for the catalog server, which cannot be had: the trigger module of one server. It
 * keeps the triggers installed on the server, on a catalog, on all records or all categories of a
 * catalog, or on one record or category; lists the actions available for a condition type; and,
 * as the server does when a catalog's settings change or an item is saved, performs the action of
 * each trigger bound there whose condition holds through TriggerManager.performAction.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.trigger.ConditionTypes;
import com.norridex.cumulus.db.trigger.FieldValueChangedConditionKeys;
import com.norridex.cumulus.db.trigger.TriggerKeys;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class TriggerModule implements ModuleHandler {

    private static final int INSTALL = JPack.buildKey("Inst"), REMOVE = JPack.buildKey("Remv"), SAVE = JPack.buildKey("Save"),
            LIST = JPack.buildKey("List"), ACTIONS = JPack.buildKey("Acts"), CONDITION_TYPE = JPack.buildKey("CdTp"),
            TRIGGER = JPack.buildKey("Trig"), TRIGGER_ID = JPack.buildKey("TrID"), SOURCE_TYPE = JPack.buildKey("Srce"),
            ITEM_ID = JPack.buildKey("ID  "), CATALOG_NAME = JPack.buildKey("Ctlg"), CATALOG_ID = JPack.buildKey("CtgI");
    /** The keys of the runtime data of the conditions on items (server.esp.modules.trigger.*ConditionRuntimeData). */
    private static final int TABLE = JPack.buildKey("Tabl"), OLD_RECORD = JPack.buildKey("oRec"), NEW_RECORD = JPack.buildKey("nRec"),
            RECORD = JPack.buildKey("Reco"), RECORD_ID = JPack.buildKey("rcID"), RECORD_NAME = JPack.buildKey("RNam"),
            CATEGORY_ID = JPack.buildKey("ctID"), CATEGORY_NAME = JPack.buildKey("CNam"), FIELD_TYPE = JPack.buildKey("FTyp"),
            FIELD_NAMES = JPack.buildKey("FNam"), PATH_NAMES = JPack.buildKey("CPth"), PATH_IDS = JPack.buildKey("CPID");

    /** A trigger as installed: what it is bound to (catalog and item 0 for none) and its data. */
    private static final class InstalledTrigger {
        final int sourceType, catalogID, itemID;
        JPack data;

        InstalledTrigger(int sourceType, int catalogID, int itemID, JPack data) {
            this.sourceType = sourceType;
            this.catalogID = catalogID;
            this.itemID = itemID;
            this.data = data;
        }

        boolean boundLike(InstalledTrigger other) {
            return sourceType == other.sourceType && catalogID == other.catalogID && itemID == other.itemID;
        }

        int conditionType() {
            return data.getPackage(TriggerKeys.KEY_TRIGGER_CONDITION).getInt(TriggerKeys.KEY_TRIGGER_CONDITION_TYPE);
        }
    }

    private final ServerPlugins plugins;
    /** Installed triggers by ID. */
    private final Map<Integer, InstalledTrigger> triggers = new TreeMap<>();
    private int nextID = 1;

    TriggerModule(ServerPlugins plugins) {
        this.plugins = plugins;
    }

    public synchronized byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack message = new JPack(data);
        int kind = message.getInt(ServerPlugins.MESSAGE);
        if (kind == ACTIONS)
            return actions(message.getInt(CONDITION_TYPE));
        InstalledTrigger request = new InstalledTrigger(message.getInt(SOURCE_TYPE), catalog == null ? 0 : catalog.id,
                message.hasItem(ITEM_ID) ? message.getInt(ITEM_ID) : 0, message.hasItem(TRIGGER) ? message.getPackage(TRIGGER) : null);
        JPack reply = JPack.newRecordPack();
        if (kind == INSTALL) {
            reply.putInt(ITEM_ID, nextID);
            triggers.put(nextID++, request);
        } else if (kind == LIST) {
            for (Map.Entry<Integer, InstalledTrigger> trigger : triggers.entrySet())
                if (trigger.getValue().boundLike(request))
                    reply.putPackage(trigger.getKey(), trigger.getValue().data);
        } else if (kind == SAVE) {
            triggers.get(installedID(message, request)).data = request.data;
        } else if (kind == REMOVE) {
            triggers.remove(installedID(message, request));
        } else {
            throw new CumulusException("server module " + module + " takes no message " + JPack.keyToString(kind));
        }
        return reply.getData();
    }

    /** The ID of the installed trigger that the message names, bound as the message says. */
    private int installedID(JPack message, InstalledTrigger request) {
        if (!message.hasItem(TRIGGER_ID))
            throw new CumulusException("the trigger has no ID: it is not installed");
        int id = message.getInt(TRIGGER_ID);
        InstalledTrigger installed = triggers.get(id);
        if (installed == null || !installed.boundLike(request))
            throw new CumulusException("trigger " + id + " is not installed there");
        return id;
    }

    /** The actions whose plug-ins support the condition type. */
    private byte[] actions(int conditionType) {
        List<GUID> actions = new ArrayList<>();
        for (ActionESP action : plugins.instances(ServerPlugins.TRIGGER_MODULE, ActionESP.class))
            for (int supported : action.getSupportedConditions())
                if (supported == conditionType)
                    actions.add(action.getID());
        return ServerPlugins.list(actions);
    }

    /** The server's part after a user changed a catalog's settings: the actions of the catalog's triggers run. */
    public static void catalogSettingsChanged(Connection connection, CatalogState catalog) {
        JPack runtimeData = catalogData(catalog);
        InstalledTrigger binding = new InstalledTrigger(TriggerManager.SOURCE_TYPE_CATALOG, catalog.id, 0, null);
        perform(connection, Collections.singletonList(binding), ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED,
                condition -> true, runtimeData);
    }

    /**
     * The server's part after a user saved a record or category: the actions of the triggers bound
     * to it (the item, all records or categories of its catalog, or the catalog) run whose condition
     * the change fulfils: the value of the condition's field (of any field, if it names none)
     * changed, or a category was added to or removed from the record's categories.
     */
    static void itemSaved(Connection connection, ItemHandle item, ItemState before) {
        boolean record = item.table().equals(Schema.RECORDS);
        if (connection == null || !record && !item.table().equals(Schema.CATEGORIES))
            return;
        CatalogState catalog = item.catalog();
        ItemState after = item.stored();
        List<InstalledTrigger> bindings = Arrays.asList(
                new InstalledTrigger(record ? TriggerManager.SOURCE_TYPE_RECORD : TriggerManager.SOURCE_TYPE_CATEGORY, catalog.id, item.id, null),
                new InstalledTrigger(record ? TriggerManager.SOURCE_TYPE_RECORDS : TriggerManager.SOURCE_TYPE_CATEGORIES, catalog.id, 0, null),
                new InstalledTrigger(TriggerManager.SOURCE_TYPE_CATALOG, catalog.id, 0, null));
        JPack runtimeData = catalogData(catalog);
        runtimeData.putString(TABLE, item.table());
        runtimeData.putInt(record ? RECORD_ID : CATEGORY_ID, item.id);
        Object name = after.values.get(record ? GUID.UID_REC_RECORD_NAME : GUID.UID_CAT_NAME);
        runtimeData.putString(record ? RECORD_NAME : CATEGORY_NAME, name instanceof String ? (String) name : "");
        for (Field field : Schema.fields(catalog, item.table(), false)) {
            if (Objects.deepEquals(before.values.get(field.uid()), after.values.get(field.uid())))
                continue;
            JPack changed = new JPack(runtimeData.getData());
            changed.putPackage(OLD_RECORD, before.toPack());
            changed.putPackage(NEW_RECORD, after.toPack());
            changed.putInt(FIELD_TYPE, field.type());
            if (field.pack.hasItem(Field.NAMES))
                changed.putPackage(FIELD_NAMES, field.pack.getPackage(Field.NAMES));
            perform(connection, bindings, ConditionTypes.CONDITION_TYPE_FIELD_VALUE_CHANGED, condition -> names(condition, field), changed);
        }
        if (!record)
            return;
        CategoryTree tree = new CategoryTree(catalog);
        Set<Integer> was = categories(before), is = categories(after);
        for (int category : is)
            if (!was.contains(category))
                perform(connection, bindings, ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_ADDED, condition -> true,
                        categoryData(runtimeData, tree, category, NEW_RECORD, after));
        for (int category : was)
            if (!is.contains(category)) {
                JPack removed = categoryData(runtimeData, tree, category, RECORD, after), names = JPack.newListPack();
                List<Integer> path = tree.pathIDs(category);
                path.forEach(id -> names.putStringAt(tree.name(id)));
                removed.putPackage(PATH_NAMES, names);
                removed.putIntArray(PATH_IDS, path.stream().mapToInt(Integer::intValue).toArray());
                perform(connection, bindings, ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_DELETED, condition -> true, removed);
            }
    }

    /** The runtime data that every condition on a catalog or its items carries: the catalog's name and ID. */
    private static JPack catalogData(CatalogState catalog) {
        JPack runtimeData = JPack.newRecordPack();
        runtimeData.putString(CATALOG_NAME, catalog.name());
        runtimeData.putInt(CATALOG_ID, catalog.id);
        return runtimeData;
    }

    /** Whether a field-value-changed condition holds for a change of the field: it names that field, or none. */
    private static boolean names(JPack condition, Field field) {
        JPack data = optional(condition, TriggerKeys.KEY_TRIGGER_CONDITION_DATA);
        int fieldKey = FieldValueChangedConditionKeys.KEY_FIELD_SHORT_ID, anyKey = FieldValueChangedConditionKeys.KEY_DO_NOT_USE_SPECIFIC_FIELD;
        return data == null || data.hasItem(anyKey) && data.getBoolean(anyKey) || !data.hasItem(fieldKey) || data.getInt(fieldKey) == field.shortID();
    }

    private static Set<Integer> categories(ItemState record) {
        Object ids = record.values.get(GUID.UID_REC_CATEGORIES);
        return ids instanceof int[] ? Arrays.stream((int[]) ids).boxed().collect(Collectors.toSet()) : Collections.emptySet();
    }

    /** The runtime data of a category added to or removed from the record, which goes under the key given. */
    private static JPack categoryData(JPack runtimeData, CategoryTree tree, int category, int recordKey, ItemState record) {
        JPack data = new JPack(runtimeData.getData());
        data.putInt(CATEGORY_ID, category);
        data.putString(CATEGORY_NAME, tree.name(category));
        data.putPackage(recordKey, record.toPack());
        return data;
    }

    /** Performs the actions of the triggers so bound whose condition, of that type, holds. */
    private static void perform(Connection connection, List<InstalledTrigger> bindings, int conditionType, Predicate<JPack> holds, JPack runtimeData) {
        TriggerModule module = ServerPlugins.of(connection.server).triggers;
        for (InstalledTrigger binding : bindings)
            for (JPack trigger : module.triggers(binding, conditionType))
                if (holds.test(trigger.getPackage(TriggerKeys.KEY_TRIGGER_CONDITION)))
                    performAction(connection, trigger, runtimeData);
    }

    private synchronized List<JPack> triggers(InstalledTrigger binding, int conditionType) {
        List<JPack> result = new ArrayList<>();
        for (InstalledTrigger trigger : triggers.values())
            if (trigger.boundLike(binding) && trigger.conditionType() == conditionType)
                result.add(trigger.data);
        return result;
    }

    /**
     * Performs a trigger's action on behalf of the user whose change fulfilled its condition,
     * through the host's entry point TriggerManager.performAction.
     */
    private static void performAction(Connection connection, JPack trigger, JPack runtimeData) {
        JPack info = new JPack(trigger.getPackage(TriggerKeys.KEY_TRIGGER_INFO).getData());
        info.putString(TriggerKeys.KEY_TRIGGER_INITIATING_USER, connection.user.uniqueID);
        JPack condition = trigger.getPackage(TriggerKeys.KEY_TRIGGER_CONDITION), action = trigger.getPackage(TriggerKeys.KEY_TRIGGER_ACTION);
        try {
            UpCalls.call(TriggerManager.class, "performAction", Handles.make(Server.class, connection), info,
                    condition.getInt(TriggerKeys.KEY_TRIGGER_CONDITION_TYPE), optional(condition, TriggerKeys.KEY_TRIGGER_CONDITION_DATA),
                    action.getGUID(TriggerKeys.KEY_TRIGGER_ACTION_UID), optional(action, TriggerKeys.KEY_TRIGGER_ACTION_DATA), runtimeData);
        } catch (RuntimeException | Error e) {
            // the server, a process of its own, logs an action that failed, and the change that fired it stands
            System.err.println("stand-in server: trigger action failed: " + e);
        }
    }

    private static JPack optional(JPack pack, int key) {
        return pack.hasItem(key) ? pack.getPackage(key) : null;
    }
}
