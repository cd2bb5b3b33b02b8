/*
 * Stand-in for the catalog server, which cannot be had: the trigger module of one server. It
 * keeps the triggers installed on the server, on a catalog, on all records or all categories of a
 * catalog, or on one record or category; lists the actions available for a condition type; and,
 * as the server does when a catalog's settings change, performs the action of each trigger of
 * that catalog on that condition through TriggerManager.performAction.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.trigger.ConditionTypes;
import com.norridex.cumulus.db.trigger.TriggerKeys;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TriggerModule implements ModuleHandler {

    private static final int INSTALL = JPack.buildKey("Inst"), REMOVE = JPack.buildKey("Remv"), SAVE = JPack.buildKey("Save"),
            LIST = JPack.buildKey("List"), ACTIONS = JPack.buildKey("Acts"), CONDITION_TYPE = JPack.buildKey("CdTp"),
            TRIGGER = JPack.buildKey("Trig"), TRIGGER_ID = JPack.buildKey("TrID"), SOURCE_TYPE = JPack.buildKey("Srce"),
            ITEM_ID = JPack.buildKey("ID  "), CATALOG_NAME = JPack.buildKey("Ctlg"), CATALOG_ID = JPack.buildKey("CtgI");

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
        JPack runtimeData = JPack.newRecordPack();
        runtimeData.putString(CATALOG_NAME, catalog.name());
        runtimeData.putInt(CATALOG_ID, catalog.id);
        InstalledTrigger binding = new InstalledTrigger(TriggerManager.SOURCE_TYPE_CATALOG, catalog.id, 0, null);
        for (JPack trigger : ServerPlugins.of(connection.server).triggers.triggers(binding, ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED))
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
