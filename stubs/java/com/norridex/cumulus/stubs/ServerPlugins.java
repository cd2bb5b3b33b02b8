/*
 * Stand-in for the catalog server, which cannot be had: the server plug-ins registered with one
 * server (trigger actions, validators, scheduler jobs, report generators, database mirrors), the
 * modules that list them, and the class-loading module that serves their class names, class
 * files and resources to ESPRemoteClassloader. A plug-in is its ESP class with the class files
 * and resources of its package, read from where they were compiled to.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorESP;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESP;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.JPack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerPlugins {

    static final String TRIGGER_MODULE = "{EFA034AD-126F-401F-A007-6D8D110DFC55}";
    static final String VALIDATOR_MODULE = "{49E45708-B1BF-4a8d-B839-EC7006C4036C}";
    static final String SCHEDULER_MODULE = "{0076195E-2BC9-4e31-95FC-5687494EBD90}";
    static final String REPORT_GENERATOR_MODULE = "{5BACA955-ED6B-4b6b-A1D5-47F4B8B13D07}";
    static final String MIRROR_MODULE = "{11C4C434-B854-416d-8A35-C3C5C817C9A0}";
    /** Messages to it are sent to this name followed by the plug-in's module, its UID and the resource. */
    private static final String CLASS_LOADING_MODULE = "{88C6A17D-6D6C-456c-B138-6DA93350D449}";

    static final int MESSAGE = JPack.buildKey("Mess");
    private static final int CLASS_NAME = JPack.buildKey("CLNm"), RESOURCE = JPack.buildKey("CLGD"),
            REQUEST = JPack.buildKey("CLDt"), PLUGIN_UID = JPack.buildKey("CLUI"),
            RESOURCE_NAME = JPack.buildKey("CLAN"), RESOURCE_DATA = JPack.buildKey("CLDa");
    /** The pack item type of raw data, 'Byte'. */
    private static final int RAW_DATA = JPack.buildKey("Byte");

    /** The module of each kind of plug-in, by the ESP interface that the plug-in implements. */
    private static final Map<Class<?>, String> MODULES = Map.of(ActionESP.class, TRIGGER_MODULE,
            ValidatorESP.class, VALIDATOR_MODULE, SchedulerESP.class, SCHEDULER_MODULE,
            ReportGeneratorESP.class, REPORT_GENERATOR_MODULE, DBMirrorESP.class, MIRROR_MODULE);

    private static final Map<ServerState, ServerPlugins> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Plug-in classes by module, then by plug-in UID. */
    private final Map<String, Map<GUID, Class<? extends BaseESP>>> plugins = new ConcurrentHashMap<>();
    final TriggerModule triggers = new TriggerModule(this);

    public static void install(ServerState server) {
        ServerPlugins plugins = new ServerPlugins();
        SERVERS.put(server, plugins);
        server.addModule(CLASS_LOADING_MODULE, plugins::load);
        server.addModule(TRIGGER_MODULE, plugins.triggers);
        server.addModule(VALIDATOR_MODULE, plugins.lister(VALIDATOR_MODULE, "Vali"));
        server.addModule(SCHEDULER_MODULE, plugins.lister(SCHEDULER_MODULE, "Acti"));
        server.addModule(REPORT_GENERATOR_MODULE, plugins.lister(REPORT_GENERATOR_MODULE, "GetR"));
    }

    public static ServerPlugins of(ServerState server) {
        return SERVERS.get(server);
    }

    /** Registers a plug-in with the module of the ESP interface it implements. Returns its UID. */
    public GUID register(Class<? extends BaseESP> type) {
        String module = MODULES.entrySet().stream().filter(kind -> kind.getKey().isAssignableFrom(type))
                .map(Map.Entry::getValue).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type.getName() + " is no server plug-in"));
        GUID uid = instance(type).getID();
        plugins.computeIfAbsent(module, name -> new ConcurrentHashMap<>()).put(uid, type);
        return uid;
    }

    /** The UIDs of the plug-ins registered with a module. */
    public Set<GUID> uids(String module) {
        return plugins.getOrDefault(module, Map.of()).keySet();
    }

    /** The server's own instances of the plug-ins of a module, which it runs itself. */
    <T> List<T> instances(String module, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Class<? extends BaseESP> plugin : plugins.getOrDefault(module, Map.of()).values())
            result.add(type.cast(instance(plugin)));
        return result;
    }

    private static BaseESP instance(Class<? extends BaseESP> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("stand-in: cannot instantiate plug-in " + type.getName(), e);
        }
    }

    /** A list pack of plug-in UIDs, as the modules answer their list messages. */
    static byte[] list(Collection<GUID> uids) {
        JPack list = JPack.newListPack();
        for (GUID uid : uids)
            list.putGUIDAt(uid);
        return list.getData();
    }

    /** A module that answers one message with the UIDs of its plug-ins. */
    private ModuleHandler lister(String module, String message) {
        int expected = JPack.buildKey(message);
        return (connection, catalog, name, data) -> {
            int kind = new JPack(data).getInt(MESSAGE);
            if (kind != expected)
                throw new CumulusException("server module " + name + " takes no message " + JPack.keyToString(kind));
            return list(uids(module));
        };
    }

    /** The class-loading module: the class name of a plug-in, or one of its class files or resources. */
    private byte[] load(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack message = new JPack(data);
        JPack request = message.getPackage(REQUEST);
        Class<? extends BaseESP> plugin = plugin(module.substring(CLASS_LOADING_MODULE.length()), request.getGUID(PLUGIN_UID));
        JPack reply = JPack.newRecordPack();
        int kind = message.getInt(MESSAGE);
        if (kind == CLASS_NAME) {
            reply.putString(RESOURCE_NAME, plugin.getName());
        } else if (kind == RESOURCE) {
            byte[] resource = resource(plugin, request.getString(RESOURCE_NAME));
            if (resource != null)
                reply.putItemData(RESOURCE_DATA, RAW_DATA, resource);
        } else {
            throw new CumulusException("server module " + module + " takes no message " + JPack.keyToString(kind));
        }
        return reply.getData();
    }

    /** The plug-in with that UID of the module that the rest of the module name begins with. */
    private Class<? extends BaseESP> plugin(String moduleAndPlugin, GUID uid) {
        for (Map.Entry<String, Map<GUID, Class<? extends BaseESP>>> module : plugins.entrySet())
            if (moduleAndPlugin.startsWith(module.getKey()) && module.getValue().containsKey(uid))
                return module.getValue().get(uid);
        throw new CumulusException("server module " + CLASS_LOADING_MODULE + moduleAndPlugin + " not found: no plug-in " + uid);
    }

    /** A class file or resource in the plug-in's package; null for any other path or none there. */
    private static byte[] resource(Class<?> plugin, String path) {
        if (!path.startsWith(plugin.getPackage().getName().replace('.', '/') + '/'))
            return null;
        try (InputStream in = plugin.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new CumulusException("cannot read " + path + ": " + e.getMessage());
        }
    }

    private ServerPlugins() {
    }
}
