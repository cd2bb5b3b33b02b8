/*
 * Stand-in for the native client library: the natives of Item (field values, save, delete,
 * formula fields), working on the item's handle (stubs.ItemHandle). Each getter and setter takes
 * the field types it stands for; another field type is an InvalidArgumentException and a field
 * the layout lacks a FieldNotFoundException.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.CollectionState;
import com.norridex.cumulus.stubs.Field;
import com.norridex.cumulus.stubs.FieldValueState;
import com.norridex.cumulus.stubs.Formula;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ItemHandle;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.ServerItemData;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.stubs.Values;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class StandInItem {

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
        SessionState session = item(self).collection.open.session;
        return Handles.make(CumulusSession.class, session, session.remote);
    }

    static int getID1(Item self) {
        return item(self).id;
    }

    static void save1(Item self) {
        item(self).save();
    }

    /** Deleting the asset file with the record is the asset handling's part, which this stand-in lacks. */
    static void deleteItem1(Item self, boolean deleteAsset) {
        if (deleteAsset)
            throw new UnsupportedOperationException("stand-in: Item.deleteItem1 with deleteAsset");
        item(self).delete();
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

    /**
     * Computes the formula fields (those given, or all) from the item's values and stores the
     * results on the server; the record modification date too if asked to.
     */
    static void updateFormulaFields1(Item self, GUID[] fieldUIDs, boolean updateRecordModificationDate) {
        ItemHandle item = item(self);
        Map<GUID, Object> results = new HashMap<>();
        for (Field field : Schema.fields(item.catalog(), item.table(), false))
            if (field.isFormula() && (fieldUIDs == null || java.util.Arrays.asList(fieldUIDs).contains(field.uid())))
                results.put(field.uid(), Formula.evaluate(field, item));
        if (updateRecordModificationDate && Schema.field(item.catalog(), item.table(), GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE) != null)
            results.put(GUID.UID_REC_ASSET_TAG_MODIFICATION_DATE, new Date());
        item.store(results);
    }

    private StandInItem() {
    }
}
