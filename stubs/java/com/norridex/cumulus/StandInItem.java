/*
 * Stand-in for the native client library: the natives of Item (field values, save, delete,
 * formula fields, and the work on a record's asset: its reference, file operations, asset actions,
 * usage log, check-out and check-in, roll-back, update from the file), working on the item's
 * handle (stubs.ItemHandle), the record's asset (stubs.RecordAsset) and the asset stand-in
 * (StandInAsset, stubs.AssetVersions, stubs.CatalogingRun). Each getter and setter takes the field
 * types it stands for; another field type is an InvalidArgumentException and a field the layout
 * lacks a FieldNotFoundException.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.prefs.SettingsTree;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.AssetVersions;
import com.norridex.cumulus.stubs.AssetXRefState;
import com.norridex.cumulus.stubs.CatalogingRun;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Formula;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemHandle;
import com.norridex.cumulus.stubs.RecordAsset;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.ServerItemData;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.Values;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInItem {

    /** Keys of an asset action and its processors (prefs.AssetAction, AssetActionProcessor), and the stand-in converter's format. */
    private static final int ACTION_PROCESSORS = JPack.buildKey("AAPr"), PROCESSOR_UID = JPack.buildKey("UID "),
            PROCESSOR_ACTIVE = JPack.buildKey("MAct"), PROCESSOR_CONFIGURATION = JPack.buildKey("Conf"),
            CONVERTER_FORMAT = JPack.buildKey("Frmt");

    static ItemHandle item(Item item) {
        return ItemHandle.of(item);
    }

    /** The item's value of a field of one of these types; null for none. */
    private static Object get(Item self, GUID fieldUID, int... types) {
        ItemHandle item = item(self);
        item.field(fieldUID).expect(types);
        return item.value(fieldUID);
    }

    private static void set(Item self, GUID fieldUID, Object value, int... types) {
        ItemHandle item = item(self);
        Field field = item.field(fieldUID).expect(types);
        if (field.is(GUID.UID_REC_CATEGORIES))
            throw new InvalidArgumentException("the categories of a record are set through RecordItem.setCategoriesValue");
        item.set(fieldUID, value);
    }

    /** A field of the item that value objects of this kind stand for: of these types and the kind's value interpretation. */
    private static Field field(Item self, GUID fieldUID, FieldValueState.Kind kind, int... types) {
        Field field = item(self).field(fieldUID).expect(types);
        switch (kind) {
        case LABEL: return field.expectInterpretation(Field.LABEL);
        case RATING: return field.expectInterpretation(Field.RATING);
        case DATA_SIZE: return field.expectInterpretation(Field.DATA_SIZE);
        case LENGTH: return field.expectInterpretation(Field.LENGTH_IN_INCH);
        default: return field;
        }
    }

    private static <T> T value(Item self, Class<T> type, GUID fieldUID, FieldValueState.Kind kind, int... types) {
        return Handles.make(type, FieldValueState.of(kind, item(self), field(self, fieldUID, kind, types)));
    }

    /** Sets the value that a value object holds into a field of its kind. */
    private static void setValue(Item self, GUID fieldUID, Object valueObject, FieldValueState.Kind kind, int... types) {
        Field field = field(self, fieldUID, kind, types);
        Object value = Handles.<FieldValueState>of(valueObject).value;
        if (kind == FieldValueState.Kind.DATA_SIZE && value != null && field.type() == Field.INTEGER)
            value = Math.toIntExact((Long) value);
        item(self).set(fieldUID, value instanceof int[] ? ((int[]) value).clone() : value);
    }

    static ItemCollection getItemCollection1(Item self) {
        return item(self).collection.wrapper();
    }

    static CumulusSession getCumulusSession1(Item self) {
        return item(self).collection.open.session.cumulusSession();
    }

    static int getID1(Item self) {
        return item(self).id;
    }

    static void save1(Item self) {
        item(self).save();
    }

    /** Deletes the item and, if asked to, its asset (with its versions); the asset must resolve first. */
    static void deleteItem1(Item self, boolean deleteAsset) throws UnresolvableAssetReferenceException {
        ItemHandle record = item(self);
        Asset asset = deleteAsset ? StandInAsset.asset(new AssetState(RecordAsset.file(record), session(record), "")) : null;
        record.delete();
        if (asset != null)
            StandInAsset.deleteAsset1(asset);
    }

    /** False for a field the layout lacks too, as for the language fields that Item.getDisplayString tries. */
    static boolean hasValue1(Item self, GUID fieldUID) {
        ItemHandle item = item(self);
        return Schema.field(item.catalog(), item.table(), fieldUID) != null && item.value(fieldUID) != null;
    }

    static void clearValue1(Item self, GUID fieldUID) {
        item(self).field(fieldUID);
        item(self).set(fieldUID, null);
    }

    static boolean getBooleanValue1(Item self, GUID fieldUID) {
        return Boolean.TRUE.equals(get(self, fieldUID, Field.BOOLEAN));
    }

    static Date getDateValue1(Item self, GUID fieldUID) {
        Date date = (Date) get(self, fieldUID, Field.DATE);
        return date == null ? null : new Date(date.getTime());
    }

    static int getIntValue1(Item self, GUID fieldUID) {
        Object value = get(self, fieldUID, Field.INTEGER);
        return value == null ? 0 : (Integer) value;
    }

    static long getLongValue1(Item self, GUID fieldUID) {
        Object value = get(self, fieldUID, Field.LONG);
        return value == null ? 0 : (Long) value;
    }

    static double getDoubleValue1(Item self, GUID fieldUID) {
        Object value = get(self, fieldUID, Field.DOUBLE);
        return value == null ? 0 : (Double) value;
    }

    /** The text of a string field; for the Categories field, the paths of its categories. */
    static String getStringValue1(Item self, GUID fieldUID) {
        ItemHandle item = item(self);
        Field field = item.field(fieldUID).expect(Field.STRING);
        return Values.text(field, item.value(fieldUID), item.catalog(), item.collection.open.session.languageID);
    }

    static byte[] getBinaryValue1(Item self, GUID fieldUID) {
        byte[] value = (byte[]) get(self, fieldUID, Field.BINARY, Field.PICTURE, Field.AUDIO);
        return value == null ? null : value.clone();
    }

    static StringEnumFieldValue getStringEnumValue1(Item self, GUID fieldUID) {
        return value(self, StringEnumFieldValue.class, fieldUID, FieldValueState.Kind.STRING_ENUM, Field.STRING_ENUM);
    }

    static LabelFieldValue getLabelValue1(Item self, GUID fieldUID) {
        return value(self, LabelFieldValue.class, fieldUID, FieldValueState.Kind.LABEL, Field.STRING_ENUM);
    }

    static RatingFieldValue getRatingValue1(Item self, GUID fieldUID) {
        return value(self, RatingFieldValue.class, fieldUID, FieldValueState.Kind.RATING, Field.STRING_ENUM);
    }

    static DataSizeFieldValue getDataSizeValue1(Item self, GUID fieldUID) {
        FieldValueState size = FieldValueState.of(FieldValueState.Kind.DATA_SIZE, item(self),
                field(self, fieldUID, FieldValueState.Kind.DATA_SIZE, Field.INTEGER, Field.LONG));
        if (size.value instanceof Integer)
            size.value = ((Integer) size.value).longValue();
        return Handles.make(DataSizeFieldValue.class, size, true);
    }

    static LengthInInchFieldValue getLengthInInchValue1(Item self, GUID fieldUID) {
        return value(self, LengthInInchFieldValue.class, fieldUID, FieldValueState.Kind.LENGTH, Field.DOUBLE);
    }

    static UserUIDFieldValue getUserUIDValue1(Item self, GUID fieldUID) {
        return value(self, UserUIDFieldValue.class, fieldUID, FieldValueState.Kind.USER, Field.STRING);
    }

    /** The rows of a table field, as a collection of its sub-table. */
    static ItemCollection getTableValue1(Item self, GUID fieldUID) {
        ItemHandle item = item(self);
        return CollectionState.rows(item, item.field(fieldUID).expect(Field.TABLE)).wrapper();
    }

    static void setBooleanValue1(Item self, GUID fieldUID, boolean value) {
        set(self, fieldUID, value, Field.BOOLEAN);
    }

    static void setDateValue1(Item self, GUID fieldUID, Date date) {
        set(self, fieldUID, date == null ? null : new Date(date.getTime()), Field.DATE);
    }

    static void setIntValue1(Item self, GUID fieldUID, int value) {
        set(self, fieldUID, value, Field.INTEGER);
    }

    static void setLongValue1(Item self, GUID fieldUID, long value) {
        set(self, fieldUID, value, Field.LONG);
    }

    static void setDoubleValue1(Item self, GUID fieldUID, double value) {
        set(self, fieldUID, value, Field.DOUBLE);
    }

    static void setStringValue1(Item self, GUID fieldUID, String value) {
        set(self, fieldUID, value, Field.STRING);
    }

    /** Also takes the item's permissions and triggers, which the server keeps apart from its fields (stubs.ServerItemData). */
    static void setBinaryValue1(Item self, GUID fieldUID, byte[] value) {
        if (ServerItemData.holds(fieldUID) && value != null)
            item(self).set(fieldUID, value.clone());
        else
            set(self, fieldUID, value == null ? null : value.clone(), Field.BINARY, Field.PICTURE, Field.AUDIO);
    }

    static void setStringEnumValue1(Item self, GUID fieldUID, StringEnumFieldValue value) {
        setValue(self, fieldUID, value, FieldValueState.Kind.STRING_ENUM, Field.STRING_ENUM);
    }

    static void setLabelValue1(Item self, GUID fieldUID, LabelFieldValue value) {
        setValue(self, fieldUID, value, FieldValueState.Kind.LABEL, Field.STRING_ENUM);
    }

    static void setRatingValue1(Item self, GUID fieldUID, RatingFieldValue value) {
        setValue(self, fieldUID, value, FieldValueState.Kind.RATING, Field.STRING_ENUM);
    }

    static void setDataSizeValue1(Item self, GUID fieldUID, DataSizeFieldValue value) {
        setValue(self, fieldUID, value, FieldValueState.Kind.DATA_SIZE, Field.INTEGER, Field.LONG);
    }

    static void setLengthInInchValue1(Item self, GUID fieldUID, LengthInInchFieldValue value) {
        setValue(self, fieldUID, value, FieldValueState.Kind.LENGTH, Field.DOUBLE);
    }

    static AssetXRefFieldValue getAssetXRefValue1(Item self, GUID fieldUID) {
        return Handles.make(AssetXRefFieldValue.class, new AssetXRefState((byte[]) get(self, fieldUID, Field.BINARY)));
    }

    static void setAssetXRefValue1(Item self, GUID fieldUID, AssetXRefFieldValue value) {
        set(self, fieldUID, Handles.<AssetXRefState>of(value).data(), Field.BINARY);
    }

    static AssetReference getAssetReferenceValue1(Item self, GUID fieldUID) {
        item(self).field(fieldUID).expect(Field.BINARY);
        return Handles.make(AssetReference.class, RecordAsset.reference(item(self), fieldUID, ""));
    }

    static void setAssetReferenceValue1(Item self, GUID fieldUID, AssetReference reference) {
        JPack parts = Handles.<ReferenceState>of(reference).parts;
        set(self, fieldUID, parts.countItems() == 0 ? null : new JPack(parts.getData()), Field.BINARY);
    }

    private static SessionState session(ItemHandle item) {
        return item.collection.open.session;
    }

    /** The record's asset, seen with the asset handling set. */
    private static Asset asset(ItemHandle record, String handlingSet) {
        return StandInAsset.asset(new AssetState(RecordAsset.resolved(record), session(record), handlingSet));
    }

    static Asset convertAsset1(Item self, Asset destinationContainer, GUID converterModuleUID, String converterParams) {
        return StandInAsset.convert1(asset(item(self), ""), destinationContainer, converterModuleUID, converterParams);
    }

    static AssetCollection doAssetAction1(Item self, Asset destinationContainer, String assetAction) {
        ItemHandle record = item(self);
        return StandInAssetCollection.collection(session(record),
                Collections.singletonList(StandInAsset.state(doAssetAction(record, assetAction, destinationContainer))));
    }

    /**
     * Runs the named asset action on the record's asset, into the folder (null: the asset's own):
     * each active processor converts what the one before made (the intermediate assets go); the
     * stand-in's only processor module is the pixel converter, which writes the format its
     * configuration names (Frmt, as Item.convertAsset takes it). An action without processors
     * copies the asset. Returns the asset the action made.
     */
    static Asset doAssetAction(ItemHandle record, String actionName, Asset destinationContainer) {
        JPack action = SettingsTree.namedSet(session(record), "AASt", actionName);
        Asset asset = asset(record, ""), folder = destinationContainer != null ? destinationContainer : StandInAsset.getContainer1(asset);
        JPack processors = action.hasItem(ACTION_PROCESSORS) ? action.getPackage(ACTION_PROCESSORS) : JPack.newListPack();
        Asset made = null;
        for (int i = 0; i < processors.countItems(); i++) {
            JPack processor = processors.getPackageAt(i);
            if (processor.hasItem(PROCESSOR_ACTIVE) && processor.getInt(PROCESSOR_ACTIVE) == 0)
                continue;
            JPack configuration = processor.hasItem(PROCESSOR_CONFIGURATION) ? processor.getPackage(PROCESSOR_CONFIGURATION) : JPack.newRecordPack();
            if (!configuration.hasItem(CONVERTER_FORMAT))
                throw new CumulusException("a processor of the asset action " + actionName + " names no format");
            Asset converted = StandInAsset.convert1(made != null ? made : asset, folder, new GUID(processor.getString(PROCESSOR_UID)),
                    configuration.getString(CONVERTER_FORMAT));
            if (made != null)
                StandInAsset.deleteAsset1(made);
            made = converted;
        }
        return made != null ? made : StandInAsset.createSubAsset1(folder, asset);
    }

    static void logUsage1(Item self, int usageID, String additionalInformation) {
        RecordAsset.logUsage(item(self), usageID, additionalInformation);
    }

    /** A file has no sub-assets: the sub-asset options change nothing. */
    static int[] update1(Item self, GUID processID, String assetHandlingSet, String permissionTemplate, boolean always,
            boolean includingSubAssets, boolean removeDeletedSubAssetItems, GUID[] fieldUIDs) {
        ItemHandle record = item(self);
        return CatalogingRun.update(record.collection, processID, CatalogingRun.UPDATE, Collections.singletonList(record),
                assetHandlingSet, always, fieldUIDs);
    }

    /** Refers the record anew to the file its reference resolves to. */
    static void updateAssetReference1(Item self, String assetHandlingSet) {
        ItemHandle record = item(self);
        RecordAsset.refer(record, RecordAsset.resolved(record));
    }

    /**
     * Writes the record's values back to its asset: a file on this machine carries only its dates,
     * so the asset creation and modification dates (of the fields given, or both) are written.
     */
    static void updateAsset1(Item self, String assetHandlingSet, GUID[] fieldUIDs) {
        ItemHandle record = item(self);
        List<GUID> fields = fieldUIDs == null ? Arrays.asList(GUID.UID_REC_ASSET_CREATION_DATE, GUID.UID_REC_ASSET_MODIFICATION_DATE)
                : Arrays.asList(fieldUIDs);
        fields.forEach(record::field);
        StandInAsset.setDates(RecordAsset.resolved(record),
                fields.contains(GUID.UID_REC_ASSET_CREATION_DATE) ? (Date) record.value(GUID.UID_REC_ASSET_CREATION_DATE) : null,
                fields.contains(GUID.UID_REC_ASSET_MODIFICATION_DATE) ? (Date) record.value(GUID.UID_REC_ASSET_MODIFICATION_DATE) : null);
    }

    /** Renames the record's asset; returns its new name. */
    static String renameAsset1(Item self, String newName, boolean addNumberIfFileExists) {
        ItemHandle record = item(self);
        Asset asset = asset(record, "");
        StandInAsset.rename1(asset, newName, addNumberIfFileExists);
        RecordAsset.refer(record, StandInAsset.state(asset).file);
        return StandInAsset.state(asset).file.getName();
    }

    static Asset[] copyAsset1(Item self, Asset destinationContainer) {
        return new Asset[] { StandInAsset.createSubAsset1(destinationContainer, asset(item(self), "")) };
    }

    static Asset[] moveAsset1(Item self, Asset destinationContainer) {
        ItemHandle record = item(self);
        Asset moved = StandInAsset.redirect1(asset(record, ""), AssetFiles.folder(StandInAsset.state(destinationContainer).file).getPath(), null);
        RecordAsset.refer(record, StandInAsset.state(moved).file);
        return new Asset[] { moved };
    }

    /** Copies the record's asset into the folder and marks the record checked out; returns the local copy. */
    static Asset checkout1(Item self, Asset checkoutLocation) {
        ItemHandle record = item(self);
        if (RecordAsset.isCheckedOut(record))
            throw new CumulusException("the asset of item " + record.id + " is checked out already");
        Asset copy = StandInAsset.createSubAsset1(checkoutLocation, asset(record, ""));
        RecordAsset.checkedOut(record, StandInAsset.state(copy).file);
        return copy;
    }

    static void undoCheckout1(Item self, boolean keepLocalAsset) {
        ItemHandle record = item(self);
        File copy = RecordAsset.checkoutCopy(record);
        if (!keepLocalAsset && copy.exists())
            AssetFiles.delete(copy);
        RecordAsset.checkedIn(record);
    }

    /**
     * Checks in the local asset (null: the checked-out copy) as the asset's next version with the
     * comment, and updates the record from it; unless kept checked out, the record is checked in
     * and the local asset deleted unless kept. Returns the IDs of the records updated.
     */
    static int[] checkin1(Item self, String assetHandlingSet, Asset assetLocal, String comment, boolean keepCheckedOut,
            boolean keepLocalAsset, boolean removeDeletedSubAssetItems) {
        ItemHandle record = item(self);
        File copy = RecordAsset.checkoutCopy(record);
        File local = AssetFiles.dataFile(assetLocal != null ? StandInAsset.state(assetLocal).file : copy);
        AssetVersions.checkin(RecordAsset.resolved(record), local, session(record).user.login, comment);
        if (!keepCheckedOut) {
            if (!keepLocalAsset)
                AssetFiles.delete(local);
            RecordAsset.checkedIn(record);
        }
        return CatalogingRun.update(record.collection, new GUID(), CatalogingRun.CHECKIN, Collections.singletonList(record),
                assetHandlingSet, true, null);
    }

    static boolean isCheckedOut1(Item self) {
        return RecordAsset.isCheckedOut(item(self));
    }

    /** Makes a former version of the record's asset current again, as its next version, and updates the record from it. */
    static void rollback1(Item self, int auditTrailVersion) {
        ItemHandle record = item(self);
        File file = RecordAsset.resolved(record);
        AssetVersions.checkin(file, AssetVersions.bytes(file, auditTrailVersion), session(record).user.login, null);
        CatalogingRun.update(record.collection, new GUID(), CatalogingRun.ROLLBACK, Collections.singletonList(record), "", true, null);
    }

    /**
     * Computes the formula fields (those given, or all) from the item's values and stores the
     * results on the server; the record modification date too if asked to.
     */
    static void updateFormulaFields1(Item self, GUID[] fieldUIDs, boolean updateRecordModificationDate) {
        ItemHandle item = item(self);
        Map<GUID, Object> results = new HashMap<>();
        for (Field field : Schema.fields(item.catalog(), item.table(), false))
            if (field.isFormula() && (fieldUIDs == null || Arrays.asList(fieldUIDs).contains(field.uid())))
                results.put(field.uid(), Formula.evaluate(field, item));
        if (updateRecordModificationDate && Schema.field(item.catalog(), item.table(), GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE) != null)
            results.put(GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE, new Date());
        item.store(results);
    }

    private StandInItem() {
    }
}
