/*
 * Client side of trigger management. There is one manager per Server. Each request is packed into
 * a record JPack tagged with a message code, sent to a fixed server module, and the reply is
 * unpacked. Server-level triggers go through the server itself with a fresh Binding(server). Every
 * other scope (whole catalog, all records, all categories, one record, item or category) clones
 * the root binding for its target and goes through the bound catalog's sendMessage. Install
 * replies set the trigger's ID, and list replies become a TriggerList of Trigger objects. Actions
 * are loaded from the server by GUID through a remote class loader, then instantiated, cached and
 * dispatched by condition type.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged.CatalogSettingsChangedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged.CatalogSettingsChangedConditionRuntimeData;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedConditionData;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedConditionRuntimeData;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded.RecordCategoryAddedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded.RecordCategoryAddedConditionRuntimeData;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategorydeleted.RecordCategoryDeletedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategorydeleted.RecordCategoryDeletedConditionRuntimeData;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TriggerManager
{
	// source types of a binding
	public static final int SOURCE_TYPE_SERVER = 1;
	public static final int SOURCE_TYPE_CATALOG = 2;
	public static final int SOURCE_TYPE_RECORD = 3;
	/**
	 * The catalog-wide records and categories scopes are chosen by passing these codes to
	 * rootBinding.clone, and every request carries its binding's source type under
	 * KEY_SOURCE_TYPE.
	 */
	public static final int SOURCE_TYPE_RECORDS = 4;
	public static final int SOURCE_TYPE_CATEGORY = 5;
	public static final int SOURCE_TYPE_CATEGORIES = 6;

	// SERVER MODULE MESSAGE CONSTANTS
	private static final String SERVER_MODULE = "{EFA034AD-126F-401F-A007-6D8D110DFC55}";
	/**
	 * Every request built here puts one of the MSG_ codes below under this key, which is what
	 * tells install, remove, save, list and action queries apart.
	 */
	private static final int KEY_MESSAGE = JPack.buildKey("Mess");
	private static final int MSG_INSTALL_TRIGGER = JPack.buildKey("Inst");
	private static final int MSG_REMOVE_TRIGGER = JPack.buildKey("Remv");
	private static final int MSG_SAVE_TRIGGER = JPack.buildKey("Save");
    private static final int MSG_GET_TRIGGERS = JPack.buildKey("List");
    private static final int MSG_GET_ACTIONS = JPack.buildKey("Acts");

    /**
     * Used only by getActionsAvailable, to ask which actions fit a given condition type.
     */
    private static final int KEY_CONDITION_TYPE = JPack.buildKey("CdTp");

    /**
     * Holds the trigger's own packed data as a nested package; it is present only when a trigger
     * is passed to a send method, so list requests omit it.
     */
    private static final int KEY_TRIGGER_DATA = JPack.buildKey("Trig");

    /**
     * Sent only when the trigger already has a valid ID. A first install goes without it, while
     * remove and save identify the stored trigger by it.
     */
    private static final int KEY_TRIGGER_ID = JPack.buildKey("TrID");

    private static final int KEY_SOURCE_TYPE = JPack.buildKey("Srce");
    /**
     * Used in both directions: requests put the bound item's ID under this key, and setTriggerID
     * reads the new trigger's ID from install replies at the same key.
     */
    private static final int KEY_ID = JPack.buildKey("ID  ");

    /**
     * Managers are cached per Server with weak keys and weak values, so this map keeps neither the
     * server nor its manager alive. Once a manager is collected, getInstance builds a fresh one
     * with empty action caches.
     */
    private static Map<Server, WeakReference<TriggerManager>> instances = new WeakHashMap<Server, WeakReference<TriggerManager>>();

	private Server server;

    /**
     * Template for every catalog-scoped binding: each add, remove, list and save call and each
     * createBinding clones it for its target, while server-level calls build a new Binding(server)
     * instead.
     */
    private Binding rootBinding = null;

    /**
     * Remote action classes keyed by action GUID. getClassLoaderCacheEntry adds entries and
     * nothing here removes them, so each action class is fetched and loaded at most once per
     * manager.
     */
    private Map<GUID, ClassLoaderCacheEntry> remoteActionsCache = new HashMap<GUID, ClassLoaderCacheEntry>();

    private TriggerManager(Server server)
	{
		this.server = server;

        this.rootBinding = new Binding(server);
        this.rootBinding.getUserContext(); // preload the user context of the root binding
    }

	public static TriggerManager getInstance(Server server)
	{
        TriggerManager result = null;
        // A missing entry and a cleared reference are handled alike: both fall through to creating
        // a new manager and registering it, which replaces any stale entry.
        WeakReference<TriggerManager> ref = instances.get(server);
        if (ref != null)
        {
            result = ref.get();
        }

        if (result == null)
        {
            result = new TriggerManager(server);
            instances.put(server, new WeakReference<TriggerManager>(result));
        }

        return result;
	}

	public Server getServer()
	{
		return server;
	}

    /**
     * Returns a new ActionESP on each call, created through the no-argument constructor of the
     * cached class; performActionInternal keeps the first instance per GUID and reuses it.
     */
    public ActionESP getActionESP(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException
    {
        ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);

        ActionESP instance = null;
        try
        {
            Object obj = cacheEntry.getClazz().newInstance();
            if (obj instanceof ActionESP)
            {
                instance = (ActionESP) obj;
            }
            else
            {
                // A loaded class that does not implement ActionESP is reported as
                // InvalidStateException, naming the class.
                throw new InvalidStateException("Loaded class " + cacheEntry.getClassName() + " is not of type "
                                                + ActionESP.class.getName());
            }
        }
        catch (InstantiationException e)
        {
            // Reflection failures are rethrown as ClassNotFoundException with the original as
            // cause, so callers handle a class that cannot be instantiated the same way as one
            // that cannot be loaded.
            throw new ClassNotFoundException(e.getMessage(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new ClassNotFoundException(e.getMessage(), e);
        }

        return instance;
    }

    /**
     * retrieve classloader cache entry for a given action. This method uses a cache so that the
     * same class is not loaded twice.
     */
    private ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException
    {
        ClassLoaderCacheEntry cacheEntry = remoteActionsCache.get(guid);
        if (cacheEntry == null)
        {
            // The remote loader is built from the loader obtained for this class and is tied to
            // this server, the action GUID and the module identifier. It first asks for the class
            // name registered for the GUID and then loads that class.
            ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(ESPRemoteClassloader.getClassLoader(getClass()),
                                                                           server, guid, SERVER_MODULE);
            String actionClassName = espClassloader.getESPClassName(guid);
            Class espClass = espClassloader.loadClass(actionClassName);

            // The class name is kept alongside the class so that getActionESP can name it in its
            // type-mismatch message.
            cacheEntry = new ClassLoaderCacheEntry(guid, espClassloader, espClass, actionClassName);
            remoteActionsCache.put(guid, cacheEntry);
        }
        return cacheEntry;
    }

    /**
     * Return a list of action uids available for the given condition.
      * @param condition - condition type.
     */
    public GUID[] getActionsAvailable(int condition) throws CumulusException, InvalidStateException
    {
        // The reply is read as a flat, ordered list of GUIDs; for example, a reply holding three
        // GUID items yields a three-element array. With no reply the result is null, not an empty
        // array.
        JPack msg = JPack.newRecordPack();
        GUID[] result = null;
        msg.putInt(KEY_MESSAGE, MSG_GET_ACTIONS);
        msg.putInt(KEY_CONDITION_TYPE, condition);
        byte[] b = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());
        if (b != null)
        {
            JPack pack = new JPack(b);
            int count = pack.countItems();
            result = new GUID[count];
            for (int i = 0; i < count; i++)
            {
                try
                {
                    result[i] = pack.getGuidAt(i);
                }
                catch (JPack.NoSuchElementException e)
                {
                    // For a non-GUID item, the error reports its index and item type; the type
                    // stays 0 if even that cannot be read.
                    int itemTypeAt = 0;
                    try
                    {
                        itemTypeAt = pack.getItemTypeAt(i);
                    }
                    catch (JPack.NoSuchElementException e1)
                    {
                    }

                    throw new InvalidStateException("Invalid entry " + i + ' ' + itemTypeAt);
                }
            }
        }

        return result;
    }

    /**
     * Add a trigger on server (server type trigger), independent of any catalog or item.
     */
    public void addServerTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Server triggers use a fresh Binding(server) rather than a clone of the root binding. The
        // install reply then sets the trigger's ID, or -1 when the reply has none.
        setTriggerID(trigger, sendServerTriggerMessage(MSG_INSTALL_TRIGGER, new Binding(server), trigger));
    }

    /**
     * Remove a trigger from a server.
     */
    public void removeServerTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendServerTriggerMessage(MSG_REMOVE_TRIGGER, new Binding(server), trigger);
    }

    /**
     * Return the list of triggers on the server.
     */
    public Collection getServerTriggers() throws CumulusException, InvalidStateException
    {
        return getServerTriggers(new Binding(server));
    }

    private Collection<Trigger> getServerTriggers(Binding binding) throws CumulusException, InvalidStateException
    {
        // A null reply yields an empty list, because createCollectionFromPack treats a missing
        // pack as zero items.
        return createCollectionFromPack(sendServerTriggerMessage(MSG_GET_TRIGGERS, binding, null), binding);
    }

    private JPack sendServerTriggerMessage(int message, Binding binding, Trigger trigger)
            throws CumulusException, InvalidStateException
    {
        JPack msg = JPack.newRecordPack();
        JPack result = null;

        msg.putInt(KEY_MESSAGE, message);

        if (trigger != null)
        {
            // The trigger is bound before its data is packed, and it stays attached to this
            // binding after the message is sent.
            trigger.bind(binding);
            JPack triggerPack = trigger.getData();
            msg.putPackage(KEY_TRIGGER_DATA, triggerPack);
            if (trigger.hasValidID())
            {
                msg.putInt(KEY_TRIGGER_ID, trigger.getID());
            }
        }
        // Added to every message, including list requests that carry no trigger.
        msg.putInt(KEY_SOURCE_TYPE, binding.getSourceType());



        // Goes through the server directly; catalog-scoped messages go through the catalog
        // instead.
        byte[] b = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());

        // A null reply becomes a null result, which callers absorb: setTriggerID sets -1, and list
        // building returns an empty list.
        if (b != null)
        {
            result = new JPack(b);
        }

        return result;
    }

    /**
     *  Add a catalog level trigger.
     */
    public void addCatalogTrigger(Catalog catalog, Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Catalog bindings are cloned from the root binding. The catalog, records and categories
        // variants differ only in whether a source type is passed to clone.
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(catalog), trigger));
    }

    public void removeCatalogTrigger(Catalog catalog, Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(catalog), trigger);
    }

    /**
     * Return the list of triggers for this catalog. In case there are none, an empty Collection
     * is returned.
     * @return Collection
     */
    public Collection<Trigger> getCatalogTriggers(Catalog catalog) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(catalog));
    }

    void saveCatalogTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Save rebuilds a binding for the catalog the trigger is currently bound to. The trigger
        // must therefore already carry a binding, for example from an earlier get or add call.
        sendCatalogTriggerMessage(MSG_SAVE_TRIGGER, rootBinding.clone(trigger.getBinding().getCatalog()), trigger);
    }

    /*  catalog level triggers that operate on all items (records) of a catalog
     *
     */
    public void addRecordsTrigger(Catalog catalog, Trigger trigger) throws InvalidStateException, CumulusException
    {
        // These triggers apply to every record of the catalog. The binding is the catalog clone
        // with SOURCE_TYPE_RECORDS, and remove, get and save below build the same form so they
        // address the same scope.
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(catalog, SOURCE_TYPE_RECORDS), trigger));
    }

    public void removeRecordsTrigger(Catalog catalog, Trigger trigger) throws InvalidStateException, CumulusException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(catalog, SOURCE_TYPE_RECORDS), trigger);
    }

    /**
     * Each createBinding returns a new clone of the root binding for its target, the same binding
     * forms that the add, remove and get methods build internally.
     */
    public Binding createBinding(Record record)
    {
        return rootBinding.clone(record);
    }

    public Binding createBinding(Item item)
    {
        return rootBinding.clone(item);
    }

    public Binding createBinding(Category category)
    {
        return rootBinding.clone(category);
    }
    public Binding createBinding(Catalog catalog)
    {
        return rootBinding.clone(catalog);
    }
    public Binding createBindingForRecords(Catalog catalog)
    {
        return rootBinding.clone(catalog, SOURCE_TYPE_RECORDS);
    }

    public Binding createBindingForCategories(Catalog catalog)
    {
        return rootBinding.clone(catalog, SOURCE_TYPE_CATEGORIES);
    }

    public Collection<Trigger> getRecordsTriggers(Catalog catalog) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(catalog, SOURCE_TYPE_RECORDS));
    }

    void saveRecordsTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendCatalogTriggerMessage(MSG_SAVE_TRIGGER, rootBinding.clone(trigger.getBinding().getCatalog(), SOURCE_TYPE_RECORDS), trigger);
    }

    /*  catalog level triggers that operate on all categories of a catalog
    *
    */
    public void addCategoriesTrigger(Catalog catalog, Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Follows the same pattern as the records methods, with SOURCE_TYPE_CATEGORIES as the
        // scope.
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(catalog, SOURCE_TYPE_CATEGORIES), trigger));
    }

    public void removeCategoriesTrigger(Catalog catalog, Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(catalog, SOURCE_TYPE_CATEGORIES), trigger);
    }

    public Collection<Trigger> getCategoriesTriggers(Catalog catalog) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(catalog, SOURCE_TYPE_CATEGORIES));
    }

    void saveCategoriesTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendCatalogTriggerMessage(MSG_SAVE_TRIGGER, rootBinding.clone(trigger.getBinding().getCatalog(), SOURCE_TYPE_CATEGORIES), trigger);
    }

    public void addRecordTrigger(Record record, Trigger trigger) throws InvalidStateException, CumulusException
    {
        // Record and item bindings carry an item, so sendCatalogTriggerMessage also sends that
        // item's ID under KEY_ID.
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(record), trigger));
    }

    public void addItemTrigger(Item item, Trigger trigger) throws InvalidStateException, CumulusException
    {
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(item), trigger));
    }

    public void removeRecordTrigger(Record record, Trigger trigger) throws InvalidStateException, CumulusException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(record), trigger);
    }

    public void removeItemTrigger(Item item, Trigger trigger) throws InvalidStateException, CumulusException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(item), trigger);
    }

    void saveRecordTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Save uses the item the trigger is currently bound to, so a record trigger must be bound
        // before it is saved.
        sendCatalogTriggerMessage(MSG_SAVE_TRIGGER, rootBinding.clone(trigger.getBinding().getItem()), trigger);
    }

    public Collection<Trigger> getRecordTriggers(Record record) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(record));
    }

    public Collection<Trigger> getItemTriggers(Item item) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(item));
    }

    public void addCategoryTrigger(Category category, Trigger trigger) throws CumulusException, InvalidStateException
    {
        setTriggerID(trigger, sendCatalogTriggerMessage(MSG_INSTALL_TRIGGER, rootBinding.clone(category), trigger));
    }

    public void removeCategoryTrigger(Category category, Trigger trigger) throws CumulusException, InvalidStateException
    {
        sendCatalogTriggerMessage(MSG_REMOVE_TRIGGER, rootBinding.clone(category), trigger);
    }

    void saveCategoryTrigger(Trigger trigger) throws CumulusException, InvalidStateException
    {
        // Rebuilds the binding from the trigger's bound item through the Item overload of clone,
        // as saveRecordTrigger does.
        sendCatalogTriggerMessage(MSG_SAVE_TRIGGER, rootBinding.clone(trigger.getBinding().getItem()), trigger);
    }

    public Collection<Trigger> getCategoryTriggers(Category category) throws CumulusException, InvalidStateException
    {
        return getCatalogTriggers(rootBinding.clone(category));
    }

    private JPack sendCatalogTriggerMessage(int message, Binding binding, Trigger trigger) throws CumulusException, InvalidStateException
    {
        JPack result = null;
        JPack msg = JPack.newRecordPack();
        msg.putInt(KEY_MESSAGE, message);

        // The trigger is optional: list requests pass null and then send only the message code,
        // the source type and, if present, the item ID.
        if (trigger != null)
        {
            trigger.bind(binding);
            JPack triggerPack = trigger.getData();

            msg.putPackage(KEY_TRIGGER_DATA, triggerPack);
            if (trigger.hasValidID())
            {
                msg.putInt(KEY_TRIGGER_ID, trigger.getID());
            }
        }

        msg.putInt(KEY_SOURCE_TYPE, binding.getSourceType());
        // The item ID is added only for bindings that have an item; catalog-wide bindings send
        // none.
        Item item = binding.getItem();
        if (item != null)
        {
            msg.putInt(KEY_ID, item.getID());
        }

        // The binding must supply a catalog. Every binding passed here comes from a
        // rootBinding.clone call, and server bindings are never sent this way.
        byte[] b = binding.getCatalog().sendMessage(SERVER_MODULE, msg.getData());

        if (b != null)
        {
            result = new JPack(b);
        }

        return result;
    }

    private Collection<Trigger> getCatalogTriggers(Binding binding) throws CumulusException, InvalidStateException
    {
        return createCollectionFromPack(sendCatalogTriggerMessage(MSG_GET_TRIGGERS, binding, null), binding);
    }

    private TriggerList createCollectionFromPack(JPack pack, Binding binding) throws InvalidStateException
    {
        // A missing reply gives size 0 and therefore an empty list.
        int size = pack == null ? 0 : pack.countItems();
        // The list is given the same binding its triggers get, so its contains() rebinds a probe
        // trigger to that binding before comparing.
        TriggerList result = new TriggerList(size, binding);

        for (int i = 0; i < size; i++)
        {
            try
            {
                // Each item's key is the trigger's ID and its value is the trigger's packed data.
                // For example, an item under key 7 becomes a Trigger with ID 7 built from that
                // sub-package. Skipped entries make the list shorter than countItems.
                int id = pack.getIndKey(i);
                result.add(new Trigger(pack.getPackage(id), id, this, binding));
            }
            catch (JPack.NoSuchElementException e)
            {
                // entries that cannot be read are skipped
            }
        }

        return result;
    }

    private void setTriggerID(Trigger trigger, JPack result)
    {
        try
        {
            // The ID is set to -1 when there is no reply; a reply without KEY_ID also ends at -1
            // through the catch.
            trigger.setID(result != null ? result.getInt(KEY_ID) : -1);
        }
        catch (JPack.NoSuchElementException e)
        {
            trigger.setID(-1);
        }
    }

    /**
     * Instances here sit on top of the class cache: the first action for a GUID is instantiated
     * through getActionESP, and later calls reuse that same instance.
     */
    private Map<GUID, ActionESP> cachedESPs = new HashMap<GUID, ActionESP>();
    private void performActionInternal(Server server, JPack triggerInfo, int conditionType, JPack conditionData, GUID actionUID, JPack actionData, JPack runtimeData) throws InvalidStateException, ClassNotFoundException
    {
        ActionESP actionESP = cachedESPs.get(actionUID);
        if (actionESP == null)
        {
            actionESP = getActionESP(actionUID);
            cachedESPs.put(actionUID, actionESP);
        }

        // The condition type picks both the executor interface to cast to and the runtime-data
        // wrapper. Only the field-value-changed case also receives the condition data. Condition
        // types not listed here do nothing.
        switch (conditionType)
        {
            case ConditionTypes.CONDITION_TYPE_FIELD_VALUE_CHANGED:
            {
                FieldValueChangedActionExecutor fieldValueChangedExecutor =
                        (FieldValueChangedActionExecutor) actionESP.getActionExecutor(conditionType);

                // Each call wraps triggerInfo together with the server in a new TriggerData, and
                // wraps the runtime pack in the class matching the condition.
                fieldValueChangedExecutor.performAction(new TriggerData(triggerInfo, server), new FieldValueChangedConditionData(conditionData), actionData, new FieldValueChangedConditionRuntimeData(runtimeData));
                break;
            }
            case ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED:
            {
                CatalogSettingsChangedActionExecutor catalogSettingsChangedExecutor =
                        (CatalogSettingsChangedActionExecutor) actionESP.getActionExecutor(conditionType);

                catalogSettingsChangedExecutor.performAction(new TriggerData(triggerInfo, server), actionData, new CatalogSettingsChangedConditionRuntimeData(runtimeData));
                break;
            }
            case ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_ADDED:
            {
                RecordCategoryAddedActionExecutor recordCategoryAddedExecutor =
                        (RecordCategoryAddedActionExecutor) actionESP.getActionExecutor(conditionType);

                recordCategoryAddedExecutor.performAction(new TriggerData(triggerInfo, server), actionData, new RecordCategoryAddedConditionRuntimeData(runtimeData));
                break;
            }
            case ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_DELETED:
            {
                RecordCategoryDeletedActionExecutor recordCategoryDeletedExecutor =
                        (RecordCategoryDeletedActionExecutor) actionESP.getActionExecutor(conditionType);

                recordCategoryDeletedExecutor.performAction(new TriggerData(triggerInfo, server), actionData, new RecordCategoryDeletedConditionRuntimeData(runtimeData));
                break;
            }
        }
    }

    /**
     * Perform an action on behalf of a trigger, using the trigger manager of the given server.
     */
    private static void performAction(Server server, JPack triggerInfo, int conditionType, JPack conditionData, GUID actionUID,
        JPack actionData, JPack runtimeData) throws InvalidStateException, ClassNotFoundException
    {
        // Going through getInstance means the action caches of that server's manager are reused
        // for as long as that manager is alive.
        TriggerManager triggerManager = TriggerManager.getInstance(server);
        triggerManager.performActionInternal(server, triggerInfo, conditionType, conditionData, actionUID, actionData, runtimeData);
    }

    /**
     * Holds the remote loader together with the class it loaded, so the loader stays referenced
     * for as long as the cache entry exists.
     */
    private static final class ClassLoaderCacheEntry
    {
        ESPRemoteClassloader espClassloader;
        private Class clazz;
        GUID actionUID;
        String className;

        public ClassLoaderCacheEntry(GUID actionUID, ESPRemoteClassloader espClassloader, Class clazz, String className)
        {
            this.actionUID = actionUID;
            this.espClassloader = espClassloader;
            this.clazz = clazz;
            this.className = className;
        }

        public Class getClazz()
        {
            return clazz;
        }

        public GUID getActionUID()
        {
            return actionUID;
        }

        public ESPRemoteClassloader getClassloader()
        {
            return espClassloader;
        }

        public String getClassName()
        {
            return className;
        }
    }
}
