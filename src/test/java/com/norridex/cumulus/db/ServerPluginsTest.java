/*
 * Registers plug-in classes with a fresh ServerState, gets them back through the trigger,
 * validator, scheduler, report and mirroring managers, and checks both what the managers list and
 * what the plug-ins did. The plug-ins record their steps in the shared LOG, so a test can assert
 * on the exact, ordered list of calls. Each test runs with the thread's context class loader set
 * to CLIENT, which cannot see the plug-in package, and restore puts the previous loader back. LOG
 * is static, so it is cleared before each test and again wherever a test starts a second phase.
 */
package com.norridex.cumulus.db;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.dbmirror.DBMirrorManager;
import com.norridex.cumulus.db.reportgenerator.ReportGeneratorManager;
import com.norridex.cumulus.db.scheduler.SchedulerManager;
import com.norridex.cumulus.db.trigger.Action;
import com.norridex.cumulus.db.trigger.ActionWrapper;
import com.norridex.cumulus.db.trigger.CatalogSettingsChangedCondition;
import com.norridex.cumulus.db.trigger.Condition;
import com.norridex.cumulus.db.trigger.ConditionConfigurator;
import com.norridex.cumulus.db.trigger.ConditionTypes;
import com.norridex.cumulus.db.trigger.Conditions;
import com.norridex.cumulus.db.trigger.FieldValueChangedCondition;
import com.norridex.cumulus.db.trigger.MailNotificationAction;
import com.norridex.cumulus.db.trigger.RecordCategoryAddedCondition;
import com.norridex.cumulus.db.trigger.Trigger;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.db.validator.ValidatorManager;
import com.norridex.cumulus.plugins.ArchiveMirror;
import com.norridex.cumulus.plugins.CatalogReport;
import com.norridex.cumulus.plugins.DescribeJob;
import com.norridex.cumulus.plugins.LengthValidator;
import com.norridex.cumulus.plugins.NotifyAction;
import com.norridex.cumulus.prefs.CatalogFieldValidatorConfiguration;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringHost;
import com.norridex.cumulus.server.esp.modules.dbmirror.MirroringTask;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorESP;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ResultData2D;
import com.norridex.cumulus.server.esp.modules.trigger.ActionConfigurator;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.SchedulerRunner;
import com.norridex.cumulus.stubs.ServerPlugins;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs M1-M8: server plug-ins (the test classes in package plugins) registered with the stand-in
 * server, loaded from it through ESPRemoteClassloader, and run as the server's host runs them.
 */
public class ServerPluginsTest extends CumulusStarted {

    /** What the plug-ins did, in order. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    /**
     * This one prefix is used both for the class-name check and, in slash form, for the resource
     * check.
     */
    private static final String PLUGINS = "com.norridex.cumulus.plugins.";
    /** The client's class path: the library's, without the server's plug-ins. */
    private static final ClassLoader CLIENT = new ClassLoader(ServerPluginsTest.class.getClassLoader()) {
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The refusal has to happen before delegation, because the parent, the test's own
            // loader, can see the compiled plug-ins.
            if (name.startsWith(PLUGINS))
                throw new ClassNotFoundException(name);
            return super.loadClass(name, resolve);
        }

        @Override
        public URL getResource(String name) {
            // Resources under the plug-in package in path form, com/norridex/cumulus/plugins/, are
            // hidden in the same way.
            return name.startsWith(PLUGINS.replace('.', '/')) ? null : super.getResource(name);
        }
    };

    private ClassLoader context;
    private ServerState state;
    private Server server;

    @BeforeEach
    void connect() {
        LOG.clear();
        // Saved so that restore can put back the loader the thread had before the test.
        context = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(CLIENT);
        state = newServer();
        server = login(state, "admin");
    }

    @AfterEach
    void restore() {
        Thread.currentThread().setContextClassLoader(context);
    }

    private GUID register(Class<? extends BaseESP> plugin) {
        // The GUID that the server gives the plug-in is the handle by which the managers are asked
        // for it.
        return ServerPlugins.of(state).register(plugin);
    }

    /** The action configured through its configurator's panel. */
    private static ActionWrapper configure(ActionWrapper action, String text) {
        // The panel's component 0 is taken to be its text field; finishConfiguration(true) accepts
        // the text, and the display string then reads "Notify: " followed by that text.
        ActionConfigurator configurator = action.createConfigurator();
        ((JTextField) configurator.getConfigurationPanel().getComponent(0)).setText(text);
        configurator.finishConfiguration(true);
        return action;
    }

    private static JPack named(String name) {
        // A record pack with one "Name" string, used as entry data for the mirror.
        JPack entry = JPack.newRecordPack();
        entry.putString(JPack.buildKey("Name"), name);
        return entry;
    }

    private static List<Integer> ids(Collection<Trigger> triggers) {
        return triggers.stream().map(Trigger::getID).collect(Collectors.toList());
    }

    /** A server-level condition that this library does not know. */
    private static final class ServerStarted extends Condition {
        ServerStarted() {
            // The type is the key built from "SvSt", which the first test checks is still the type
            // once the trigger is listed.
            super(JPack.buildKey("SvSt"));
        }

        protected JPack getConditionData() {
            // It carries no data of its own beyond its type.
            return null;
        }

        /**
         * Equality depends on the class only and the hash on the type, so a listed copy equals a
         * new instance.
         */
        public boolean equals(Object o) {
            return o instanceof ServerStarted;
        }

        public int hashCode() {
            return type;
        }

        protected ConditionConfigurator createConfigurator() {
            return null;
        }

        public int[] getSupportedSourceTypes() {
            // Only the server source type is supported, which is what a server trigger needs.
            return new int[] { Conditions.SOURCE_TYPE_SERVER };
        }
    }

    /** A condition on a date field, with the specific condition it is saved with. */
    private static final class Dated extends FieldValueChangedCondition {
        Dated() {
            super(GUID.UID_REC_ASSET_CREATION_DATE);
        }

        JPack specificCondition() throws Exception {
            // The specific condition is the "Cond" pack inside the "TypD" pack of the condition
            // data.
            return getData().getPackage(JPack.buildKey("TypD")).getPackage(JPack.buildKey("Cond"));
        }
    }

    private static JButton button(Container container, String text) {
        // findFirst().get() throws NoSuchElementException when no button has that text.
        return all(container, JButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first, with each component before its children, so get(0) is the first match in
        // component order.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    @Test
    void triggersAreInstalledListedSavedAndRemovedWhereTheyAreBound() throws Exception {
        GUID notify = register(NotifyAction.class);
        Catalog catalog = server.openCatalog(state.addCatalog("Photos", "/photos.cat").id);
        TriggerManager triggers = TriggerManager.getInstance(server);
        // Each ActionWrapper wraps the plug-in action that the manager looks up by the GUID that
        // register returned.
        Trigger onCatalog = new Trigger(new CatalogSettingsChangedCondition(), new ActionWrapper(triggers.getActionESP(notify)));
        Trigger onRecords = new Trigger(new RecordCategoryAddedCondition(), new ActionWrapper(triggers.getActionESP(notify)));
        triggers.addCatalogTrigger(catalog, onCatalog);
        triggers.addRecordsTrigger(catalog, onRecords);
        // A server trigger with a condition type unknown to the library and the built-in mail
        // action, so that both are read back from the listing.
        triggers.addServerTrigger(new Trigger(new ServerStarted(), new MailNotificationAction()));

        assertEquals(List.of(onCatalog.getID()), ids(triggers.getCatalogTriggers(catalog)));
        assertEquals(List.of(onRecords.getID()), ids(triggers.getRecordsTriggers(catalog)));
        assertTrue(triggers.getCategoriesTriggers(catalog).isEmpty());
        Collection<Trigger> onServer = triggers.getServerTriggers();
        assertEquals(JPack.buildKey("SvSt"), onServer.iterator().next().getCondition().getType());
        Action mail = onServer.iterator().next().getAction();
        // The listed action equals a new MailNotificationAction and has the same hash code.
        assertEquals(new MailNotificationAction(), mail);
        assertEquals(new MailNotificationAction().hashCode(), mail.hashCode());
        // The three triggers received three distinct IDs.
        assertEquals(3, Set.of(onCatalog.getID(), onRecords.getID(), onServer.iterator().next().getID()).size());

        Trigger listed = triggers.getCatalogTriggers(catalog).iterator().next();
        // The owner is the unique ID of the logged-in user.
        assertEquals(state.user("admin").uniqueID, listed.getOwner());
        configure((ActionWrapper) listed.getAction(), "saved");
        listed.save();
        // The change to the listed trigger's action is saved and shows up in the next listing.
        assertEquals("Notify: saved", triggers.getCatalogTriggers(catalog).iterator().next().getAction().getDisplayString());

        triggers.removeCatalogTrigger(catalog, listed);
        assertTrue(triggers.getCatalogTriggers(catalog).isEmpty());
        // Removing a trigger a second time throws, and so does removing a records trigger as a
        // catalog trigger; the records trigger stays, as the count shows.
        assertThrows(CumulusException.class, () -> triggers.removeCatalogTrigger(catalog, listed));
        assertThrows(CumulusException.class, () -> triggers.removeCatalogTrigger(catalog, onRecords));
        assertEquals(1, triggers.getRecordsTriggers(catalog).size());
    }

    @Test
    void triggersOnASingleRecordCategoryOrItemAreKeptWithIt() throws Exception {
        GUID notify = register(NotifyAction.class);
        // open gives the CatalogCollection on which the records and the category are created.
        CatalogCollection photos = server.getServerCatalogs().getServerCatalogByID(state.addCatalog("Photos", "/photos.cat").id).open();
        Record record = photos.getRecords().newRecord(), other = photos.getRecords().newRecord();
        Category category = photos.getCategories().newCategory("Trips");
        TriggerManager triggers = TriggerManager.getInstance(server);
        Trigger onRecord = new Trigger(new FieldValueChangedCondition(GUID.UID_REC_RECORD_NAME), new ActionWrapper(triggers.getActionESP(notify)));
        Trigger onCategory = new Trigger(new FieldValueChangedCondition(GUID.UID_CAT_NAME), new MailNotificationAction());
        triggers.addRecordTrigger(record, onRecord);
        // The category trigger is added on the category's item and listed by getCategoryTriggers,
        // so both calls reach the same triggers.
        triggers.addItemTrigger(category.getCategoryItem(), onCategory);

        assertEquals(List.of(onRecord.getID()), ids(triggers.getItemTriggers(record.getRecordItem())));
        assertEquals(List.of(onCategory.getID()), ids(triggers.getCategoryTriggers(category)));
        assertTrue(triggers.getRecordTriggers(other).isEmpty());
        // A trigger on one record is listed neither for another record nor among the catalog's
        // triggers on all records.
        assertTrue(triggers.getRecordsTriggers(photos.getCatalog()).isEmpty());
        // A binding made for a category item has the category source type.
        assertEquals(TriggerManager.SOURCE_TYPE_CATEGORY, triggers.createBinding(category.getCategoryItem()).getSourceType());

        Trigger listed = triggers.getRecordTriggers(record).iterator().next();
        configure((ActionWrapper) listed.getAction(), "saved");
        listed.save();
        assertEquals("Notify: saved", triggers.getRecordTriggers(record).iterator().next().getAction().getDisplayString());
        // Removing the trigger from the wrong record throws; removeItemTrigger on the record's
        // item then removes what addRecordTrigger added.
        assertThrows(CumulusException.class, () -> triggers.removeRecordTrigger(other, listed));
        triggers.removeItemTrigger(record.getRecordItem(), listed);
        triggers.removeCategoryTrigger(category, onCategory);
        assertTrue(triggers.getRecordTriggers(record).isEmpty());
        assertTrue(triggers.getItemTriggers(category.getCategoryItem()).isEmpty());
    }

    @Test
    void conditionsAndActionsAreComposedWithTheirConfigurators() throws Exception {
        GUID notify = register(NotifyAction.class);
        TriggerManager triggers = TriggerManager.getInstance(server);
        // The registered action is offered for catalog settings changes but not for a deleted
        // record category.
        assertArrayEquals(new GUID[] { notify }, triggers.getActionsAvailable(ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED));
        assertEquals(0, triggers.getActionsAvailable(ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_DELETED).length);

        Conditions.ConditionDescriptor[] onRecords = Conditions.getConditionDescriptors(Conditions.SOURCE_TYPE_RECORDS);
        // Conditions for records are listed in this order: field value changed, category deleted,
        // category added.
        assertEquals(List.of(ConditionTypes.CONDITION_TYPE_FIELD_VALUE_CHANGED, ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_DELETED,
                ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_ADDED), List.of(onRecords).stream().map(Conditions.ConditionDescriptor::getCondition).collect(Collectors.toList()));
        assertEquals("Catalog settings changed", Conditions.getConditionDescriptors(Conditions.SOURCE_TYPE_CATALOG)[0].getDisplayString());
        // 7 is not a source type, which throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Conditions.getConditionDescriptors(7));

        ConditionConfigurator fieldChanged = new FieldValueChangedCondition(GUID.UID_REC_RECORD_NAME).getConfigurator();
        assertTrue(fieldChanged.hasConfigurationPanel());
        // The display string names the field by the string form of its GUID.
        assertEquals("Value of field \"" + GUID.UID_REC_RECORD_NAME + "\" changed", fieldChanged.getDisplayString());
        assertFalse(new RecordCategoryAddedCondition().getConfigurator().hasConfigurationPanel());

        // a date condition accepted with OK keeps the date its dialog shows
        Dated dated = new Dated();
        // The condition is bound to a binding for records before its configurator is created.
        dated.bind(triggers.createBindingForRecords(server.openCatalog(state.addCatalog("Photos", "/photos.cat").id)));
        ConditionConfigurator dates = dated.getConfigurator();
        JDialog owner = new JDialog((Frame) null);
        owner.add(dates.getConfigurationPanel());
        SwingUtilities.invokeAndWait(() -> owner.setVisible(true));
        // The owner dialog is shown on the event thread, and its first check box is ticked before
        // Configure... is clicked.
        all(owner, JCheckBox.class).get(0).setSelected(true);
        // The click is queued with invokeLater and the loop below polls, since the dialog it opens
        // may hold the event thread until it is closed.
        SwingUtilities.invokeLater(button(owner, "Configure...")::doClick);
        List<Window> shown = List.of();
        // Polls up to 250 times at 20 ms, about five seconds, for a window owned by the owner
        // dialog to show; if none shows, get(0) below fails.
        for (int i = 0; shown.isEmpty() && i < 250; i++) {
            Thread.sleep(20);
            shown = List.of(owner.getOwnedWindows()).stream().filter(Window::isShowing).collect(Collectors.toList());
        }
        // OK closes the date dialog, and finishConfiguration(true) then accepts the condition with
        // the date it showed.
        SwingUtilities.invokeAndWait(button((Container) shown.get(0), "OK")::doClick);
        SwingUtilities.invokeAndWait(() -> dates.finishConfiguration(true));
        owner.dispose();
        // The accepted date is saved as a "Valu" item in the specific condition.
        assertTrue(dated.specificCondition().hasItem(JPack.buildKey("Valu")));

        ActionWrapper action = new ActionWrapper(triggers.getActionESP(notify));
        ActionConfigurator configurator = action.createConfigurator();
        configurator.getConfigurationPanel();
        // A fresh configurator whose text field is still empty is not valid.
        assertFalse(configurator.configurationIsValid());
        configure(action, "hello");
        assertEquals("Notify: hello", action.getDisplayString());
    }

    @Test
    void aCatalogSettingsChangeRunsTheActionOfTheCatalogsTrigger() throws Exception {
        GUID notify = register(NotifyAction.class);
        CatalogState photos = state.addCatalog("Photos", "/photos.cat");
        Catalog catalog = server.openCatalog(photos.id);
        TriggerManager triggers = TriggerManager.getInstance(server);
        triggers.addCatalogTrigger(catalog, new Trigger(new CatalogSettingsChangedCondition(),
                configure(new ActionWrapper(triggers.getActionESP(notify)), "hello")));

        CatalogSettingsRoot settings = catalog.getProperties();
        settings.setDescription(Cumulus.USEnglish, "Holiday pictures");
        settings.save();
        String admin = state.user("admin").uniqueID;
        // One entry for the trigger: its text, the catalog's name and ID, and the admin's unique
        // ID twice, after "by" and after "for".
        assertEquals(List.of("hello: Photos " + photos.id + " by " + admin + " for " + admin), LOG);

        // saving a record runs the actions of the triggers on all records whose condition the change fulfils
        LOG.clear();
        triggers.addRecordsTrigger(catalog, new Trigger(new FieldValueChangedCondition(GUID.UID_REC_NOTES),
                configure(new ActionWrapper(triggers.getActionESP(notify)), "noted")));
        // Two triggers on all records, one for a changed Notes field and one for an added
        // category.
        triggers.addRecordsTrigger(catalog, new Trigger(new RecordCategoryAddedCondition(),
                configure(new ActionWrapper(triggers.getActionESP(notify)), "filed")));
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        record.setStringValue(GUID.UID_REC_RECORD_NAME, "Sunset");
        // This save changes only the record name, which fulfils neither condition, so it logs
        // nothing.
        record.save();
        record.setStringValue(GUID.UID_REC_NOTES, "red sky");
        record.save();
        CategoriesFieldValue categories = record.getCategoriesValue();
        // A new category under the catalog root; adding its ID to the record's categories fulfils
        // the category-added condition.
        categories.addID(catalog.getAllCategoriesItemCollection().getCategoryTreeCatalogRootCategory().createCategoryItem("Trips").getID());
        record.setCategoriesValue(categories);
        record.save();
        // One entry per fulfilled trigger, in the order of the saves.
        assertEquals(List.of("noted: Notes of Sunset", "filed: Trips to Sunset"), LOG);
    }

    @Test
    void validatorsAreListedLoadedAndRejectValuesTheFieldsConfigurationForbids() throws Exception {
        GUID length = register(LengthValidator.class);
        ValidatorManager validators = ValidatorManager.getInstance(server);
        assertEquals(Set.of(length), validators.getValidatorUIDsAvailable());
        ValidatorESP validator = validators.getValidator(length);
        assertTrue(validator.supportsField(new GUID(), 0, 1));
        // supportsField is true with 0 as the second argument and false with 2, the third argument
        // being 1 in both calls.
        assertFalse(validator.supportsField(new GUID(), 2, 1));

        Catalog catalog = server.openCatalog(state.addCatalog("Photos", "/photos.cat").id);
        CatalogSettingsRoot settings = catalog.getProperties();
        // The validator configuration is created on the Notes field of the catalog's record field
        // list, from the validator's GUID.
        CatalogFieldValidatorConfiguration notes = settings.getCatalogRecordFieldList().getCatalogField(GUID.UID_REC_NOTES.toString())
                .getCatalogFieldValidatorConfigurationList().createCatalogFieldValidatorConfiguration(length);
        JPack configuration = JPack.newRecordPack();
        // MaxL 5: "short" has 5 characters and passes; "too long" has 8 and fails.
        configuration.putInt(JPack.buildKey("MaxL"), 5);
        notes.setConfiguration(configuration, null);
        notes.setEnabled(true);
        // The settings are saved before the record is validated.
        settings.save();
        RecordItem record = catalog.newRecordItemCollection(false).createRecordItem();
        record.setStringValue(GUID.UID_REC_NOTES, "short");
        assertTrue(record.validate(null, Locale.ENGLISH).isEmpty());
        record.setStringValue(GUID.UID_REC_NOTES, "too long");
        // validate maps each failing field's GUID to its message and returns an empty map when all
        // values pass.
        assertEquals(Map.of(GUID.UID_REC_NOTES, "longer than 5 characters"), record.validate(null, Locale.ENGLISH));
    }

    @Test
    void aScheduledJobRunsWithItsContextOnTheCatalogsItIsFor() throws Exception {
        GUID describe = register(DescribeJob.class);
        assertArrayEquals(new GUID[] { describe }, SchedulerManager.getInstance(server).getSchedulerESPsAvailable());
        CatalogState photos = state.addCatalog("Photos", "/photos.cat"), texts = state.addCatalog("Texts", "/texts.cat");

        JPack job = JPack.newRecordPack();
        job.putString(JPack.buildKey("Text"), "Checked");
        // The job runs as "nightly" with its Text setting, on the catalogs named in the list;
        // Photos gets "Checked by nightly", and Texts, which is not listed, keeps an empty
        // description.
        SchedulerRunner.run(server, describe, "nightly", job, List.of("Photos"));
        assertEquals("Checked by nightly", server.getCatalogDescription(photos.id, Cumulus.USEnglish));
        assertEquals("", server.getCatalogDescription(texts.id, Cumulus.USEnglish));
    }

    @Test
    void aReportIsExecutedIntoRows() throws Exception {
        GUID report = register(CatalogReport.class);
        ReportGeneratorManager reports = ReportGeneratorManager.getInstance(server);
        assertArrayEquals(new GUID[] { report }, reports.getReportGeneratorESPsAvailable());
        state.addCatalog("Photos", "/photos.cat");
        CatalogState texts = state.addCatalog("Texts", "/texts.cat");

        ReportGeneratorESP generator = reports.getReportGeneratorESP(report);
        // The report reaches the server through the environment map, under CUMULUS_SERVER.
        Map<ReportGeneratorESP.ParameterKey, Server> environment = Map.of(ReportGeneratorESP.ParameterKey.CUMULUS_SERVER, server);
        assertEquals(ResultData2D.class, generator.getResultClass(JPack.newRecordPack(), environment));
        ResultData2D result = generator.execute(JPack.newRecordPack(), environment);
        assertArrayEquals(new String[] { "Catalog", "ID" }, result.getColumnHeaders());
        assertEquals(2, result.getRowCount());
        assertEquals("Texts", result.getValueAt(1).getValueAt(0));
        // One row per catalog in the order they were added, so row 1 is Texts, with its name in
        // column 0 and its ID in column 1.
        assertEquals(texts.id, result.getValueAt(1).getValueAt(1));
    }

    @Test
    void aMirrorWorkerIsPreparedFedRebuiltStartedAndStopped() throws Exception {
        GUID archive = register(ArchiveMirror.class);
        // The host runs the mirror plug-in with an empty settings pack.
        MirroringHost host = new MirroringHost(DBMirrorManager.getInstance(server).getMirrorESP(archive), JPack.newRecordPack());
        // start(false) rebuilds nothing, so it returns an empty list.
        assertTrue(host.start(false).isEmpty());
        int master = MirroringTask.TABLE_TYPE_MASTER_TABLE;
        host.enqueue(MirroringTask.TASK_TYPE_ADD_ENTRY, master, "a", 1, named("one"));
        host.enqueue(MirroringTask.TASK_TYPE_ADD_ENTRY, master, "b", 2, named("two"));
        host.enqueue(MirroringTask.TASK_TYPE_UPDATE_ENTRY, master, "a", 1, named("uno"));
        // Four tasks on the master table: add a(1), add b(2), update a to "uno", and delete b,
        // with null data for the delete.
        host.enqueue(MirroringTask.TASK_TYPE_DELETE_ENTRY, master, "b", 2, null);
        host.process();
        host.stop();
        // start(true) rebuilds; after the tasks above, only entry 1 with its "uno" data is left in
        // the one rebuilt table.
        List<MirroringHost.RebuiltTable> rebuilt = host.start(true);
        host.stop();

        // Each start logs the same three steps; the first run's tasks follow in the order they
        // were queued, and no tasks are logged for the second run.
        assertEquals(List.of("prepare", "prepared 4", "start", "add a", "add b", "update a", "delete b", "stop",
                "prepare", "prepared 4", "start", "stop"), LOG);
        assertEquals(1, rebuilt.size());
        assertEquals(Set.of(1), rebuilt.get(0).entries.keySet());
        assertEquals(named("uno"), rebuilt.get(0).entries.get(1));

        // the records added, updated and deleted in a catalog whose mirroring is on reach the mirror; none of another catalog
        LOG.clear();
        Catalog photos = server.openCatalog(state.addCatalog("Photos", "/photos.cat").id);
        CatalogSettingsRoot settings = photos.getProperties();
        settings.getDBMirroring().enableMirroring(true);
        settings.getDBMirroring().setMirroringModule(archive);
        // Mirroring is turned on for Photos with the archive module, and saved before any record
        // is written.
        settings.save();
        RecordItem record = photos.newRecordItemCollection(false).createRecordItem();
        record.setStringValue(GUID.UID_REC_RECORD_NAME, "c");
        record.save();
        record.deleteItem();
        server.openCatalog(state.addCatalog("Texts", "/texts.cat").id).newRecordItemCollection(false).createRecordItem().save();
        // The log shows an add with an empty name before "update c" and then "delete c"; the
        // record saved in Texts adds nothing.
        assertEquals(List.of("prepare", "prepared 4", "start", "add ", "update c", "delete c"), LOG);
    }

    @Test
    void pluginClassesAndResourcesAreLoadedFromTheServerAndUnknownOnesAreNot() throws Exception {
        GUID length = register(LengthValidator.class);
        ESPRemoteClassloader loader = new ESPRemoteClassloader(CLIENT, server, length, "{49E45708-B1BF-4a8d-B839-EC7006C4036C}");
        String name = loader.getESPClassName(length);
        assertEquals(LengthValidator.class.getName(), name);
        // The class is defined by the remote loader itself, since its parent CLIENT refuses the
        // plug-in package.
        assertSame(loader, loader.loadClass(name).getClassLoader());

        String path = name.replace('.', '/') + ".class";
        try (InputStream served = loader.getResource(path).openStream(); InputStream compiled = getClass().getClassLoader().getResourceAsStream(path)) {
            // The bytes the server serves for the class file equal those of the compiled class on
            // the test's own class path.
            assertArrayEquals(compiled.readAllBytes(), served.readAllBytes());
        }
        assertNull(loader.getResource(PLUGINS.replace('.', '/') + "none.txt"));
        // Names under the plug-in package that were never registered give no resource and no
        // class.
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass(PLUGINS + "None"));
        assertThrows(CumulusException.class, () -> loader.getESPClassName(new GUID()));
        // An unregistered GUID throws both in the loader and in the validator manager.
        assertThrows(CumulusException.class, () -> ValidatorManager.getInstance(server).getValidator(new GUID()));
    }
}
