/*
 * Edits each kind of settings wrapper, saves it, and reads it back through a fresh look-up to
 * check that the values survived. It covers asset handling sets and actions, view sets, saved
 * queries, templates, print sets, record filters, collections, workspaces, catalog templates,
 * jobs, report sets, catalog settings, renamer sets and file system companion instances. Most
 * tests start from an admin session and the ServerSettings at /SSET. The renamer and companion
 * tests work on packs alone, with no server. Pack builders, QUIET and the admin login come from
 * PreferencesTest.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ServerState;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import static com.norridex.cumulus.prefs.PreferencesTest.QUIET;
import static com.norridex.cumulus.prefs.PreferencesTest.administrator;
import static com.norridex.cumulus.prefs.PreferencesTest.list;
import static com.norridex.cumulus.prefs.PreferencesTest.named;
import static com.norridex.cumulus.prefs.PreferencesTest.record;
import static com.norridex.cumulus.prefs.SetImportDuplicatesMode.SKIP;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs K5-K11 and K15-K17: each settings wrapper's data edited, saved and read back. */
class SettingsWrappersTest extends CumulusStarted {

    /**
     * Loads /SSET afresh on each call, so calling it again after a save gives a re-read wrapper.
     */
    static ServerSettings settings(Preferences preferences) {
        return (ServerSettings) preferences.getPreferences("/SSET");
    }

    @Test
    void assetHandlingSetsAndAssetActionsKeepTheirOptionsModulesAndConfigurations() throws Exception {
        Preferences preferences = administrator();
        AssetHandlingSetList sets = settings(preferences).getAssetHandlingSetList();
        // The imported pack carries a storage module, two format entries that share UID {jpeg} and
        // differ only in format name, and one filter entry.
        AssetHandlingSet set = sets.importSet(record("SNam", "Photos",
                "AAAS", list(record("UID ", "{files}", "MTyp", Module.MODULE_ASSET_STORAGE, "MNam", "Files")),
                "AHFo", list(record("UID ", "{jpeg}", "FFFN", "JPEG"), record("UID ", "{jpeg}", "FFFN", "EXIF")),
                "AHFi", list(record("UID ", "{jpeg}", "MNam", "JPEG filter"))), SKIP);
        set.setThumbnailSize(256);
        set.setAddOrIgnoreDuplicates(2);
        set.setWriteMDToAssets(1);
        set.setVersioningGLVBehaviour(1);
        // Read back at 447 through useMetadataEditorForNewRecords.
        set.setUsePreFillerForNewRecords(true);
        set.setPreFillerRecordViewSet("Entry");
        set.getAssetStorageModuleList().getModuleEntry("{files}").setActive(true);
        AssetFormatsList formats = set.getAssetFormatsList();
        // Format entries are picked by UID plus format name, because the two JPEG entries share
        // one UID.
        formats.getModuleEntry("{jpeg}", "EXIF").setActive(true);
        // Order was JPEG then EXIF; moving EXIF up makes it first, as the read-back checks.
        formats.moveUp(formats.getModuleEntry("{jpeg}", "EXIF"));

        AssetActionsList actions = settings(preferences).getAssetActionsList();
        AssetAction action = actions.importSet(named("Mail"), SKIP);
        action.setUseAssetHandlingSet(true);
        action.setAssetHandlingSet("Photos");
        action.setErrorMode(AssetAction.ErrorMode.SKIP);
        AssetActionProcessor convert = action.getAssetActionProcessors().appendAssetActionProcessor(Module.MODULE_ASSET_ACTION_PROCESSOR, "{convert}", "Convert");
        JPack configuration = record("Wdth", 640);
        // The configuration is written only when the save is being prepared, so it enters the pack
        // during actions.save.
        convert.getConfiguration(new PackListener() {
            public void prepareToSavePack() {
                convert.setConfiguration(configuration, this);
            }

            public void packSaved() {
            }
        });
        action.getAssetActionPackers().appendAssetActionPacker(Module.MODULE_ASSET_ACTION_PACKER, "{zip}", "Zip");
        // Creates a saver of the given type at index 0.
        action.getAssetActionSavers().createAssetActionSaver(0, Module.MODULE_ASSET_ACTION_SAVER);
        // Each list has its own save; the set list and the action list are stored separately.
        sets.save();
        actions.save();

        AssetHandlingSet reread = preferences.getAssetHandlingSet("Photos");
        assertEquals(256, reread.getThumbnailSize());
        assertEquals(2, reread.getAddOrIgnoreDuplicates());
        assertEquals(1, reread.getWriteMDToAssets());
        assertEquals(1, reread.getVersioningGLVBehaviour());
        assertTrue(reread.useMetadataEditorForNewRecords());
        assertEquals("Entry", reread.getPreFillerRecordViewSet());
        assertTrue(reread.getAssetStorageModuleList().getModuleEntry("{files}").isActive());
        List<FormatListModuleEntry> rereadFormats = reread.getAssetFormatsList().getEntries();
        // EXIF now leads and keeps its active flag.
        assertEquals(Arrays.asList("EXIF", "JPEG"), rereadFormats.stream().map(FormatListModuleEntry::getFileFormatName).collect(Collectors.toList()));
        assertTrue(rereadFormats.get(0).getIsActive());
        assertEquals("JPEG filter", reread.getAssetFiltersList().getModuleEntry("{jpeg}").getName());

        AssetAction rereadAction = preferences.getAssetAction("Mail");
        assertTrue(rereadAction.useAssetHandlingSet());
        assertEquals("Photos", rereadAction.getAssetHandlingSet());
        assertEquals(AssetAction.ErrorMode.SKIP, rereadAction.getErrorMode());
        AssetActionProcessor rereadConvert = rereadAction.getAssetActionProcessors().getAssetActionProcessor(0);
        assertEquals("{convert}", rereadConvert.getUID());
        assertEquals(640, rereadConvert.getConfiguration(QUIET).getInt(JPack.buildKey("Wdth")));
        assertEquals("Zip", rereadAction.getAssetActionPackers().getAssetActionPacker(0).getModuleName());
        assertEquals(Module.MODULE_ASSET_ACTION_SAVER, rereadAction.getAssetActionSavers().getAssetActionSaver(0).getType());
    }

    @Test
    void viewSetsKeepTheirTablesViewsFieldsAndFonts() throws Exception {
        Preferences preferences = administrator();
        ServerSettings settings = settings(preferences);
        // Imports view set Compact and adds table AssetRecords with display name Records.
        RecordViewSetTable table = settings.getRecordViewSetList().importSet(named("Compact"), SKIP)
                .getRecordViewSetTableList().createRecordViewSetTable("AssetRecords", "Records");
        table.setUseAutoSwitchViewMode(true);
        RecordFieldOptions options = table.getRecordViewList().createRecordView("{list}", 2).getRecordFieldOptions();
        options.setShowFieldNames(true);
        // A separator named Origin goes in at position 0, ahead of any fields.
        RecordField origin = options.getRecordFieldList().insertSeparator("Origin", 0);
        origin.setSpacing(4);
        origin.getFont().setSize(14);
        CategoryViewSet tree = settings.getCategoryViewSetList().importSet(named("Tree"), SKIP);
        tree.setCountAssignedRecords(true);
        tree.addAllowedMasterCategoryName("Places");
        tree.getCategoryViewSetTableList().createCategoryViewSetTable("Categories", "Categories").getCategoryFieldList().insertSeparator("Where", 0);
        // One save on the server settings stores both the record and the category view set lists.
        settings.save();

        RecordViewSetTable rereadTable = preferences.getRecordViewSet("Compact").getRecordViewSetTableList().getRecordViewSetTable("AssetRecords");
        assertTrue(rereadTable.getUseAutoSwitchViewMode());
        RecordFieldOptions rereadOptions = rereadTable.getRecordViewList().getRecordView("{list}").getRecordFieldOptions();
        assertTrue(rereadOptions.getShowFieldNames());
        RecordField rereadOrigin = rereadOptions.getRecordFieldList().getRecordFields().get(0);
        assertTrue(rereadOrigin.isSeparator());
        assertEquals("Origin", rereadOrigin.getFieldName());
        assertEquals(4, rereadOrigin.getSpacing());
        assertEquals(14, rereadOrigin.getFont().getSize());
        CategoryViewSet rereadTree = preferences.getCategoryViewSet("Tree");
        assertTrue(rereadTree.getCountAssignedRecords());
        assertEquals(Collections.singletonList("Places"), new ArrayList<>(rereadTree.getAllowedMasterCategoryNames()));
        assertEquals("Where", rereadTree.getCategoryViewSetTableList().getCategoryViewSetTable("Categories").getCategoryFieldList()
                .getCategoryFields().get(0).getFieldName());
    }

    @Test
    void savedQueriesKeepTheirConditionsDescribeThemFromTheBundleAndFindWhatTheyDescribe() throws Exception {
        ServerState state = newServer();
        Preferences preferences = PreferencesTest.preferences(state, "admin");
        RecordQueriesList queries = (RecordQueriesList) preferences.getPreferences("/SSET/RQry");
        // Created with empty query text; the conditions below describe the query instead.
        QueryConditionList conditions = queries.create("Recent", "", false).getQueryConditionList();
        // This first condition gets no field UID; it is shown with the name "Taken" at 529.
        QueryConditionDate taken = conditions.appendQueryCondition().getQueryConditionDate();
        taken.setMatchMode(QueryConditionDate.MatchMode.MATCHES);
        taken.setComparisonMode(QueryConditionDate.ComparisonMode.CUSTOM_RANGE);
        taken.setComparisonModeCustomRangeDirection(QueryConditionDate.CustomRangeDirection.BACKWARDS);
        taken.setComparisonModeCustomRangeUnit(QueryConditionDate.CustomRangeUnit.WEEKS);
        // Backwards, in weeks, three of them: displayed as "in the last 3 full weeks".
        taken.setComparisonModeCustomRangeAmount(3);
        QueryCondition rated = conditions.appendQueryCondition();
        rated.setFieldUID(GUID.UID_REC_RATING);
        rated.getQueryConditionRating().setMatchMode(QueryConditionRating.MatchMode.HAS_VALUE);
        // Moves the rating condition from index 1 to 0, so the order becomes rating, date, then
        // notes.
        conditions.moveUp(1);
        QueryCondition noted = conditions.appendQueryCondition();
        noted.setFieldUID(GUID.UID_REC_NOTES);
        QueryConditionString words = noted.getQueryConditionString();
        words.setMatchMode(QueryConditionString.MatchMode.MATCHES);
        words.setMasterComparisonMode(QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE);
        words.setComparisonMode(QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS);
        words.setOperandString("blue red");
        queries.save();

        List<QueryCondition> reread = preferences.getQuery("Recent").getQueryConditionList().getQueryConditions();
        assertEquals(GUID.UID_REC_RATING, reread.get(0).getFieldUID());
        QueryConditionRating rating = reread.get(0).getQueryConditionRating();
        // field() supplies only the field's name, which the display text uses.
        assertEquals("Rating has a value", rating.toDisplayString(Locale.US, field("Rating")));
        assertEquals("Taken is 'in the last 3 full weeks'", reread.get(1).getQueryConditionDate().toDisplayString(Locale.US, field("Taken")));
        assertEquals("today", QueryConditionDate.StaticRange.TODAY.toString());
        rating.setMatchMode(QueryConditionRating.MatchMode.CONTAINS);
        // CONTAINS with no values chosen fails the configuration check with this message.
        assertEquals("Select at least one value.", assertThrows(InvalidStateException.class, () -> rating.checkConfiguration(Locale.US)).getMessage());

        // the query text the condition writes is what a find reads
        Catalog catalog = login(state, "admin").openCatalog(state.addCatalog("Photos", "/photos.cat").id);
        RecordItemCollection records = catalog.newRecordItemCollection(false);
        for (String notes : List.of("red sky", "red and blue sky")) {
            RecordItem record = records.createRecordItem();
            record.setStringValue(GUID.UID_REC_NOTES, notes);
            record.save();
        }
        // With all words of "blue red" required, only "red and blue sky" matches; "red sky" lacks
        // blue.
        String query = reread.get(2).getQueryConditionString().toQueryString(Locale.US, catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_NOTES));
        RecordItemCollection found = catalog.newRecordItemCollection(query, Locale.US);
        assertEquals(1, found.getItemCount());
        assertEquals("red and blue sky", found.getRecordItemByID(found.getItemIDs(0, 1).get(0)).getStringValue(GUID.UID_REC_NOTES));

        // a negated condition finds what it leaves out; numbers and has-value tests are read as written
        RecordItem other = records.createRecordItem();
        other.setStringValue(GUID.UID_REC_NOTES, "blue sky");
        other.setDateValue(GUID.UID_REC_ASSET_CREATION_DATE, new java.util.Date(0));
        other.setDoubleValue(GUID.UID_REC_THUMBNAIL_MEAN_VALUE, 1234.5678);
        other.setLongValue(GUID.UID_REC_ASSET_DATA_SIZE_64BIT, 5L);
        other.save();
        // The conditions below are built in memory and used through toQueryString; they are never
        // saved.
        QueryConditionString notRed = conditions.appendQueryCondition().getQueryConditionString();
        notRed.setMatchMode(QueryConditionString.MatchMode.DOESNT_MATCH);
        notRed.setMasterComparisonMode(QueryConditionString.MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE);
        notRed.setComparisonMode(QueryConditionString.ComparisonMode.STARTS_WITH);
        // Excludes both notes that start with "red".
        notRed.setOperandString("red");
        QueryConditionDate notToday = conditions.appendQueryCondition().getQueryConditionDate();
        notToday.setMatchMode(QueryConditionDate.MatchMode.DOESNT_MATCH);
        notToday.setComparisonMode(QueryConditionDate.ComparisonMode.STATIC_RANGE);
        // The record dated at time zero is not dated today, and it is the only one found.
        notToday.setComparisonModeStaticRange(QueryConditionDate.StaticRange.TODAY);
        QueryConditionDouble mean = conditions.appendQueryCondition().getQueryConditionDouble();
        mean.setMatchMode(QueryConditionDouble.MatchMode.MATCHES);
        mean.setComparisonMode(QueryConditionDouble.ComparisonMode.LIST);
        // Lists the exact stored value, so only the record with 1234.5678 matches.
        mean.setComparisonListValues(List.of(1234.5678));
        QueryConditionDataSizeLong size = conditions.appendQueryCondition().getQueryConditionDataSizeLong();
        // Only the third record has a data size set.
        size.setMatchMode(QueryConditionDataSizeLong.MatchMode.HAS_VALUE);
        for (String condition : List.of(notRed.toQueryString(Locale.US, catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_NOTES)),
                notToday.toQueryString(Locale.US, catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_ASSET_CREATION_DATE)),
                mean.toQueryString(Locale.US, catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_THUMBNAIL_MEAN_VALUE)),
                size.toQueryString(Locale.US, catalog.getRecordLayout().getFieldDefinition(GUID.UID_REC_ASSET_DATA_SIZE_64BIT)))) {
            found = catalog.newRecordItemCollection(condition, Locale.US);
            assertEquals(1, found.getItemCount(), condition);
            assertEquals("blue sky", found.getRecordItemByID(found.getItemIDs(0, 1).get(0)).getStringValue(GUID.UID_REC_NOTES), condition);
        }
    }

    /** A field as the native side describes it: its names by language. */
    private static FieldDefinition field(String name) {
        // The names pack maps key 1 to the given name and becomes the definition's Nmes entry.
        JPack names = JPack.newRecordPack();
        names.putString(1, name);
        return Handles.make(FieldDefinition.class, names, record("Nmes", names));
    }

    @Test
    void templatesKeepTheirEntriesAndPermissions() throws Exception {
        Preferences preferences = administrator();
        ServerSettings settings = settings(preferences);
        MetadataTemplate template = settings.getMetadataTemplatesList().importSet(named("Press"), SKIP);
        // Entry keyed by the record name field's UID string; the two trailing zeros are passed
        // through unchanged.
        MetadataTemplateEntry credit = template.getMetadataTemplateEntryList().createEntry(GUID.UID_REC_RECORD_NAME.toString(), "Record Name", 0, 0);
        credit.setStringValue("Agency");
        credit.setFillMode(1);
        PermissionTemplate permissions = settings.getPermissionTemplatesList().importSet(named("Editors"), SKIP);
        permissions.addPermission("editors", "$Edit");
        // Removals are stored apart from grants and are checked with hasPermissionRemoval.
        permissions.addPermissionRemoval("guests", "$Delete");
        // Table-level permissions are kept separately from the template's top-level ones.
        permissions.getPermissionsListTables().createPermissionsListTable("AssetRecords", "Records").addPermission("editors", "$Modify");
        settings.save();

        MetadataTemplateEntry rereadCredit = preferences.getMetadataTemplate("Press").getMetadataTemplateEntryList().getEntry(GUID.UID_REC_RECORD_NAME.toString());
        assertEquals("Agency", rereadCredit.getStringValue());
        assertEquals(1, rereadCredit.getFillMode());
        PermissionTemplate rereadPermissions = preferences.getPermissionTemplate("Editors");
        assertTrue(rereadPermissions.hasPermission("editors", "$Edit"));
        assertTrue(rereadPermissions.hasPermissionRemoval("guests", "$Delete"));
        assertTrue(rereadPermissions.getPermissionsListTables().getPermissionsListTable("AssetRecords").hasPermission("editors", "$Modify"));
    }

    @Test
    void printSetsKeepTheirPageGridAndHeaderText() throws Exception {
        Preferences preferences = administrator();
        PrintSetsList printSets = settings(preferences).getPrintSetsList();
        PrintSet contactSheet = printSets.importSet(named("Contact sheet"), SKIP);
        contactSheet.setPageWidth(595.0);
        contactSheet.setPageOrientation(1);
        PrintSetAdvanced advanced = contactSheet.getPrintSetAdvanced();
        advanced.setGridRows(4);
        advanced.setGridColumns(3);
        // Returns the header's document store; paragraphs are appended to it in order.
        PrintSetDocumentStore header = advanced.setHeader72();
        header.appendText("Proofs").setBold(true);
        // The second paragraph holds a single tab stop at 72 points, read back at index 1.
        header.appendDocumentStore(new TabSet(new TabStop[] { new TabStop(72f) }));
        printSets.save();

        PrintSet reread = preferences.getPrintSet("Contact sheet");
        assertEquals(595.0, reread.getPageWidth());
        assertEquals(1, reread.getPageOrientation());
        assertEquals(4, reread.getPrintSetAdvanced().getGridRows());
        assertEquals(3, reread.getPrintSetAdvanced().getGridColumns());
        List<PrintSetDocumentBlib> paragraphs = reread.getPrintSetAdvanced().getHeader72().getPrintSetDocumentBlibs();
        assertEquals("Proofs", paragraphs.get(0).getText());
        assertTrue(paragraphs.get(0).getBold());
        PrintSetTabSet tabs = paragraphs.get(1).getPrintSetTabSet();
        assertEquals(72f, tabs.getPrintSetTabStop(tabs.getTabStopKeys().get(0)).getPosition());
    }

    @Test
    void recordFiltersCollectionSetsWorkspacesAndCatalogTemplatesAreKept(@TempDir File folder) throws Exception {
        Server server = login(newServer(), "admin");
        Preferences preferences = server.getCumulusSession().getPreferences();
        ServerSettings settings = settings(preferences);
        RecordFilter filter = settings.getRecordFiltersList().importSet(named("Related"), SKIP);
        filter.setScope(2);
        filter.setRelation(GUID.UID_REC_RECORD_NAME);
        filter.setApplyRestrictions(true);
        filter.addRestrictedType(GUID.UID_REC_RATING);
        filter.setUseQuery(true);
        filter.setQuery("Record Name == a");
        settings.getRecordFiltersList().save();
        RecordFilter rereadFilter = preferences.getRecordFilter("Related");
        assertEquals(2, rereadFilter.getScope());
        assertEquals(GUID.UID_REC_RECORD_NAME, rereadFilter.getRelation());
        assertEquals(Collections.singletonList(GUID.UID_REC_RATING), rereadFilter.getRestrictedTypes());
        assertEquals("Record Name == a", rereadFilter.getQuery());

        // Finds the server state behind the logged-in server by its name, so settings can be
        // written into it directly.
        com.norridex.cumulus.stubs.ServerState state = com.norridex.cumulus.stubs.StandInServers.find(server.getName());
        MultiRecordItemCollection saved = server.newMultiRecordItemCollection();
        // Saves the same collection twice under two names and types; the basket one is flagged as
        // a basket at 661.
        saved.save("Basket", true, CollectionType.COLLECTION_BASKET);
        saved.save("Mine", false, CollectionType.NORMAL_COLLECTION);
        // Writes the workspace list straight into the stored settings; IDEF set to 1 reads back as
        // default at 671.
        SettingsTree.of(state).save("/SSET/WrkS", list(record("SNam", "Editing", "IDEF", 1)));
        // Looked up as "basket" but saved as "Basket", so collection look-up ignores case.
        CollectionSet basket = preferences.getCollectionSet("basket");
        assertTrue(basket.isCollectionBasketCollection());
        basket.getCustomData().setOption(JPack.buildKey("Sort"), "Name");
        basket.save();
        assertEquals("Name", preferences.getCollectionSet("Basket").getCustomData().getOption(JPack.buildKey("Sort"), (String) null));
        assertEquals(Set.of("Basket", "Mine"), server.getCollectionNames());
        assertEquals(List.of("Basket", "Mine"), new ArrayList<>(preferences.getCollectionSetNames()));
        CollectionSetList mine = preferences.getUserSettings().getCollectionsList();
        // Deleting from the user's collection list also drops the collection from the server's
        // names.
        mine.delete(mine.getCollectionSet("Mine"));
        assertEquals(Set.of("Basket"), server.getCollectionNames());
        assertEquals(List.of("Basket"), new ArrayList<>(preferences.getCollectionSetNames()));
        assertTrue(preferences.getWorkspace("editing").getIsDefault());

        int photos = server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(folder, "photos.cat").getPath());
        CatalogSettingsRoot photoSettings = server.openCatalog(photos).getProperties();
        photoSettings.setKeepCategoriesUnique(true);
        // A template copied from catalog settings carries their keep-categories-unique flag.
        CatalogTemplate template = settings.getCatalogTemplates().copy("Archive", photoSettings);
        assertTrue(template.getLayout().keepCategoriesUnique());
        // The template's layout pack has no CLoc entry.
        assertFalse(template.exportSet().getPackage(JPack.buildKey("Layo")).hasItem(JPack.buildKey("CLoc")));
        // A new catalog made from template Archive inherits the template's settings, and its name
        // comes from the file name, "archive".
        int archive = server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(folder, "archive.cat").getPath(), "Archive");
        CatalogSettingsRoot archiveSettings = server.openCatalog(archive).getProperties();
        assertTrue(archiveSettings.keepCategoriesUnique());
        assertEquals("archive", archiveSettings.getCatalogName());
        // Naming a template that doesn't exist throws CumulusException.
        assertThrows(com.norridex.cumulus.CumulusException.class,
                () -> server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(folder, "none.cat").getPath(), "None"));
    }

    @Test
    void schedulerAndBackupJobsAndReportSetsKeepTheirConfiguration() throws Exception {
        Preferences preferences = administrator();
        ServerSettings settings = settings(preferences);
        SchedulerJobConfiguration nightly = settings.getSchedulerJobList().create("Nightly").getJobConfiguration();
        nightly.setActive(true);
        nightly.setCronText("0 2 * * *");
        nightly.getCatalogList().addCatalog("Photos");
        // Module prefs are set with a listener argument; here QUIET, because settings.save stores
        // them.
        nightly.setModulePreferences(QUIET, record("Mode", 2));
        BackupJob weekly = settings.getBackupJobList().create("Weekly");
        weekly.getJobConfiguration().setDestinationFolder("/backups");
        weekly.getJobStatistics().setStatus(3);
        ReportSet usage = settings.getReportSetList().create("Usage");
        usage.setReportGeneratorID(GUID.UID_REC_RECORD_NAME);
        usage.setReportGeneratorConfiguration(QUIET, record("Rows", 10));
        settings.save();

        ServerSettings reread = settings(preferences);
        SchedulerJobConfiguration rereadNightly = reread.getSchedulerJobList().getSchedulerJob("Nightly").getJobConfiguration();
        assertTrue(rereadNightly.isActive());
        assertEquals("0 2 * * *", rereadNightly.getCronText());
        assertEquals(Collections.singletonList("Photos"), rereadNightly.getCatalogList().getCatalogs());
        assertEquals(2, rereadNightly.getModulePreferences(QUIET).getInt(JPack.buildKey("Mode")));
        // The re-read configuration compares equal to the edited one it came from.
        assertTrue(rereadNightly.sameConfiguration(nightly));
        BackupJob rereadWeekly = reread.getBackupJobList().getBackupJob("Weekly");
        assertEquals("/backups", rereadWeekly.getJobConfiguration().getDestinationFolder());
        assertEquals(3, rereadWeekly.getJobStatistics().getStatus());
        ReportSet rereadUsage = preferences.getReportSet("Usage");
        assertEquals(GUID.UID_REC_RECORD_NAME, rereadUsage.getReportGeneratorID());
        assertEquals(10, rereadUsage.getReportGeneratorConfiguration(QUIET).getInt(JPack.buildKey("Rows")));
    }

    @Test
    void catalogSettingsKeepFieldsMirroringAndSharing(@TempDir File folder) {
        Server server = login(newServer(), "admin");
        Catalog catalog = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(folder, "photos.cat").getPath()));
        CatalogSettingsRoot settings = catalog.getProperties();
        GUID credit = new GUID("{6A5D1D1E-1B7E-4C2D-9A55-0F3B8C1D2E01}");
        CatalogField field = settings.getCatalogRecordFieldList().createCatalogField(credit, 0, 0);
        field.setName(1, "Credit");
        field.setSortedIndex(true);
        field.setMandatory(true);
        CatalogField price = settings.getCatalogRecordFieldList().createCatalogField(new GUID("{6A5D1D1E-1B7E-4C2D-9A55-0F3B8C1D2E02}"), 0, 0);
        price.setName(0, "Price (net)");
        // Sets the base field to 1 and its language to 2, then sets the base field back to 0
        // below.
        price.setMultipleLanguagesBaseField(1);
        price.setMultipleLanguagesBaseFieldLanguage(2);
        price.setMultipleLanguagesBaseField(0);
        // After that, names asked for under 1 and 2 both return the name set under 0.
        assertEquals("Price (net)", price.getName(1));
        assertEquals("Price (net)", price.getName(2));
        settings.getDBMirroring().enableMirroring(true);
        settings.getDBMirroring().setMirroringModule(GUID.UID_SELECTOR_CUE);
        settings.setShareCatalog(true);
        settings.save();

        CatalogSettingsRoot reread = catalog.getProperties();
        CatalogField rereadField = reread.getCatalogRecordFieldList().getCatalogField(credit.toString());
        assertEquals("Credit", rereadField.getName(1));
        assertTrue(rereadField.isSortedIndex());
        assertTrue(rereadField.isMandatory());
        assertTrue(reread.getDBMirroring().isMirroringEnabled());
        assertEquals(GUID.UID_SELECTOR_CUE, reread.getDBMirroring().getMirroringModule());
        assertTrue(reread.getShareCatalog());
        // The catalog ID in the settings matches the opened catalog.
        assertEquals(catalog.getID(), reread.getCatalogID());

        Catalog fifty = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, new File(folder, "fifty.cat").getPath()));
        RecordItemCollection records = fifty.newRecordItemCollection(false);
        // Fifty saved records against one in the first catalog, so the larger catalog must report
        // a larger database size.
        for (int i = 0; i < 50; i++)
            records.createRecordItem().save();
        catalog.newRecordItemCollection(false).createRecordItem().save();
        CatalogInfo one = catalog.getProperties().getInfo(), many = fifty.getProperties().getInfo();
        assertTrue(one.getCurrentDatabaseSize() > 0 && many.getCurrentDatabaseSize() > one.getCurrentDatabaseSize());
        assertNotNull(one.getDatabaseFormatVersion());
    }

    @Test
    void renamerSetsBuildFileNamesFromTheirEntries() {
        RenamerSettingsRoot root = new RenamerSettingsRoot(JPack.newRecordPack());
        // The counter starts at 1, steps by 2 and pads to 3 digits: at index 3 it gives 1 + 3 * 2
        // = 7, written "007".
        RenamerSetEntry.CounterValue counter = new RenamerSetEntry.CounterValue();
        counter.setStart(1);
        counter.setInterval(2);
        counter.setUseLeadingZeros(true);
        counter.setNumberZeros(3);
        RenamerSetEntry.FileNameValue name = new RenamerSetEntry.FileNameValue();
        name.setStart(1);
        // Takes 5 characters from position 1 of the old name: "beach" out of "beach-day.jpg".
        name.setLength(5);
        RenamerSetEntry.ExtensionValue extension = new RenamerSetEntry.ExtensionValue();
        extension.setUseExistingExtension(true);
        root.getSetList().createSet("Trip").getEntryList().setEntries(Arrays.asList(entry(RenamerSetEntry.Value.TYPE_TEXT, new RenamerSetEntry.StaticTextValue("Trip-")),
                entry(RenamerSetEntry.Value.TYPE_COUNTER, counter), entry(RenamerSetEntry.Value.TYPE_SEPERATOR, new RenamerSetEntry.StaticTextValue("_")),
                entry(RenamerSetEntry.Value.TYPE_FILENAME, name), entry(RenamerSetEntry.Value.TYPE_EXTENSION, extension)));

        // Rebuilt from the root pack's bytes, so only what the pack stores takes part in the
        // result.
        RenamerSet reread = new RenamerSettingsRoot(new JPack(root.getPack().getData())).getSetList().getSet("Trip");
        // Text "Trip-", counter "007", separator "_", name part "beach" and the existing extension
        // join to "Trip-007_beach.jpg".
        assertEquals("Trip-007_beach.jpg", RenamerSet.getResultingFileName(reread.getEntryList().getEntries(), null, "beach-day.jpg", 3));
    }

    private static RenamerSetEntry entry(int type, RenamerSetEntry.Value value) {
        // Creates the entry with an empty string and the given type, then attaches the value.
        RenamerSetEntry entry = new RenamerSetEntry("", type);
        entry.setValue(value);
        return entry;
    }

    @Test
    void fileSystemCompanionInstancesAreMadeFromAPackAndSavedThroughTheirSaver() throws Exception {
        JPack[] saved = new JPack[1];
        // Keeps a copy of the last pack handed to the saver, so the list can be rebuilt from
        // exactly what was saved.
        Saver saver = (path, pack) -> saved[0] = new JPack(pack.getData());
        // Starts from an empty list pack; the three trailing arguments are passed as null.
        FilesystemCompanionInstanceList instances = new FilesystemCompanionInstanceList(JPack.newListPack(), saver, null, null, null);
        FilesystemCompanionInstanceConfiguration configuration = instances.create("Inbox").getConfiguration();
        configuration.setActive(true);
        configuration.setActionTimeout(30);
        FilesystemCompanionInstanceConfiguration.FolderDescriptor folder = new FilesystemCompanionInstanceConfiguration.FolderDescriptor("/data/inbox");
        folder.setCatalog("Photos");
        configuration.setFolders(Collections.singleton(folder));
        instances.save();

        // A second list built from the saved pack checks the configuration and that the instance's
        // exported pack keeps its name under SNam.
        FilesystemCompanionInstance reread = new FilesystemCompanionInstanceList(saved[0], saver, null, null, null).getFilesystemCompanionInstance("Inbox");
        assertTrue(reread.getConfiguration().isActive());
        assertEquals(30, reread.getConfiguration().getActionTimeout());
        assertEquals("Photos", reread.getConfiguration().getFolders().iterator().next().getCatalog());
        assertEquals("Inbox", reread.exportSet().getString(JPack.buildKey("SNam")));
    }
}
