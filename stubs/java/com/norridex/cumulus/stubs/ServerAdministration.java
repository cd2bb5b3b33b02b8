/*
 * Stand-in for the catalog server, which cannot be had: what the administration of one server
 * keeps beside its users and catalogs: its run status, its properties, registration names,
 * file-sharing volumes, licence report and installed mirror plug-ins. AdminServer answers the
 * admin port from it. Its install method registers the stand-in's logging, mail and mirroring
 * modules on each new server.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.server.LicenseData;
import com.norridex.cumulus.prefs.server.ServerPreferences;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerAdministration {

    private static final int LANGUAGE = JPack.buildKey("LANG"), LANGUAGE_ID = JPack.buildKey("SLID"),
            LANGUAGES = JPack.buildKey("SLGS"), ISO = JPack.buildKey("SLNA"), DISPLAY_NAME = JPack.buildKey("SLDI"),
            ADMIN = JPack.buildKey("ADMN"), GUEST = JPack.buildKey("GUST"), PORT = JPack.buildKey("PORT"),
            BASE_WEB_URLS = JPack.buildKey("BWUL"), PRODUCT_NAME = JPack.buildKey("PRNM"), SERIAL_NUMBER = JPack.buildKey("SRNB"),
            OPTION_STATE = JPack.buildKey("OPST"), OPTIONS = JPack.buildKey("OPLS"), MAX_CLIENTS = JPack.buildKey("MXCL"),
            AVAILABLE_CLIENTS = JPack.buildKey("AVCL");

    private static final Map<ServerState, ServerAdministration> ALL = new ConcurrentHashMap<>();

    public final ServerState server;
    private int status = ServerPreferences.STATUS_SERVER_STARTED;
    private JPack properties;
    private JPack registrationNames = JPack.newRecordPack();
    private JPack fileSharingVolumes = JPack.newListPack();

    private ServerAdministration(ServerState server) {
        this.server = server;
    }

    public static ServerAdministration of(ServerState server) {
        return ALL.computeIfAbsent(server, ServerAdministration::new);
    }

    public static void install(ServerState server) {
        server.addModule(LogModule.NAME, new LogModule());
        server.addModule(MailModule.NAME, new MailModule());
        server.addModule(MirrorModule.NAME, new MirrorModule(of(server)));
    }

    synchronized int status() {
        return status;
    }

    synchronized void start() {
        status = ServerPreferences.STATUS_SERVER_STARTED;
    }

    /** A stopped server has ended every connection. */
    synchronized void stop() {
        status = ServerPreferences.STATUS_SERVER_STOPPED;
        server.connections.forEach(Connection::close);
    }

    /** The properties, first from the server's accounts and configuration; base web URLs always from the server. */
    synchronized JPack properties() {
        if (properties == null) {
            properties = JPack.newRecordPack();
            properties.putInt(PORT, Integer.parseInt(StandInRuntime.configuration("PortNumber")));
            properties.putInt(LANGUAGE_ID, StandInRuntime.languageOfMachine());
            JPack languages = JPack.newRecordPack();
            for (int id = 1; id < StandInRuntime.LOCALES.length; id++) {
                JPack language = JPack.newRecordPack();
                language.putString(ISO, StandInRuntime.LOCALES[id]);
                language.putString(DISPLAY_NAME, LanguageManager.createLocale(StandInRuntime.LOCALES[id]).getDisplayName());
                languages.putPackage(id, language);
            }
            properties.putPackage(LANGUAGES, languages);
            for (UserState user : new TreeMap<>(server.users).values()) {
                if (user.admin && !properties.hasItem(ADMIN))
                    properties.putString(ADMIN, user.login);
                if (user.guest && !properties.hasItem(GUEST))
                    properties.putString(GUEST, user.login);
            }
        }
        properties.putPackage(BASE_WEB_URLS, server.baseWebURLList());
        return new JPack(properties.getData());
    }

    /** Keeps the properties, takes the base web URLs into the server and sets the language named by its ISO code; false for an unknown language. */
    synchronized boolean saveProperties(JPack saved) {
        if (saved.hasItem(LANGUAGE)) {
            int id = Arrays.asList(StandInRuntime.LOCALES).indexOf(saved.getString(LANGUAGE));
            if (id < 1)
                return false;
            saved.putInt(LANGUAGE_ID, id);
            saved.deleteItem(LANGUAGE);
        }
        if (saved.hasItem(BASE_WEB_URLS))
            server.setBaseWebURLs(saved.getPackage(BASE_WEB_URLS));
        properties = saved;
        return true;
    }

    synchronized JPack registrationNames() {
        return new JPack(registrationNames.getData());
    }

    synchronized void setRegistrationNames(JPack names) {
        registrationNames = names;
    }

    synchronized JPack fileSharingVolumes() {
        return new JPack(fileSharingVolumes.getData());
    }

    synchronized void setFileSharingVolumes(JPack volumes) {
        fileSharingVolumes = volumes;
    }

    /** The licence: no serial number, no key, no clients; as options, the features it grants (none but what tests switch on). */
    JPack license() {
        JPack license = JPack.newRecordPack();
        license.putString(PRODUCT_NAME, "stand-in catalog server");
        license.putString(SERIAL_NUMBER, "");
        license.putInt(OPTION_STATE, LicenseData.OPTION_STATE_SERVER_NO_LICENSE);
        license.putInt(MAX_CLIENTS, 0);
        license.putInt(AVAILABLE_CLIENTS, 0);
        JPack options = JPack.newListPack();
        for (int feature : server.licensedFeatures) {
            JPack option = JPack.newRecordPack();
            option.putString(PRODUCT_NAME, Feature.find(feature).name());
            option.putInt(OPTION_STATE, LicenseData.OPTION_STATE_OPTION_ACTIVE_LICENSE);
            options.putPackageAt(option);
        }
        license.putPackage(OPTIONS, options);
        return license;
    }
}
