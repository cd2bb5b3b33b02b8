/*
 * Converts a renamer set's entries to and from a list pack. Each entry in the pack is a record
 * pack holding its display text, type code, set flag and, when present, its value as
 * Java-serialized bytes. setEntries rebuilds the whole pack from a list, and getEntries decodes it
 * into new RenamerSetEntry objects, so both must agree on keys, type tag and value encoding.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RenamerSetEntryList extends ListPackWrapper {

    private static final int KEY_ENTRY_DISPLAY_TEXT = JPack.buildKey("KDTx");
    private static final int KEY_ENTRY_TYPE = JPack.buildKey("KTyp");
    private static final int KEY_ENTRY_IS_SET = JPack.buildKey("KSet");
    private static final int KEY_ENTRY_VALUE_OBJECT = JPack.buildKey("KVal");

    public RenamerSetEntryList(JPack coreData) {
        super(coreData);
    }

    public void setEntries(List<RenamerSetEntry> entries) {
        // Replaces the wrapped pack with a new list pack, so afterwards the stored entries are
        // exactly the given list, in its order.
        coreData = JPack.newListPack();
        for (RenamerSetEntry listEntry : entries) {
            JPack entry = JPack.newRecordPack();
            entry.putString(KEY_ENTRY_DISPLAY_TEXT, listEntry.getDisplayText());
            entry.putInt(KEY_ENTRY_TYPE, listEntry.getType());
            entry.putBoolean(KEY_ENTRY_IS_SET, listEntry.isSet());

            RenamerSetEntry.Value obj = listEntry.getValue();
            if (obj != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
                    try {
                        // Static text is written as a bare String, which getEntries turns back
                        // into a StaticTextValue; other values are serialized as whole objects.
                        if (obj instanceof RenamerSetEntry.StaticTextValue) {
                            RenamerSetEntry.StaticTextValue staticTextValue = (RenamerSetEntry.StaticTextValue) obj;
                            oos.writeObject(staticTextValue.getStaticText());
                        } else {
                            oos.writeObject(obj);
                        }
                    } finally {
                        if (oos != null) {
                            try {
                                oos.close();
                            } catch (IOException ignored) { /* ignore */ }
                        }
                    }
                } catch (IOException ignored) { /* ignore */ }

                // The same type tag must be passed to getItemData when reading.
                entry.putItemData(KEY_ENTRY_VALUE_OBJECT, 1115255909, byteArrayOutputStream.toByteArray());
            }
            coreData.putPackageAt(entry);
        }
    }

    public java.util.List<RenamerSetEntry> getEntries() {
        int countItems = coreData.countItems();
        List<RenamerSetEntry> result = new ArrayList<RenamerSetEntry>(countItems);
        for (int i = 0; i < countItems; i++) {
            try {
                JPack entry = coreData.getPackageAt(i);
                // Defaults for a missing display text or type. Type -1 matches no case when a name
                // is built, and a missing display text also skips the type read because both reads
                // share one try.
                int type = -1;
                String displayText = null;
                try {
                    displayText = entry.getString(KEY_ENTRY_DISPLAY_TEXT);
                    type = entry.getInt(KEY_ENTRY_TYPE);
                } catch (JPack.NoSuchElementException ignore) {
                }
                RenamerSetEntry.Value value = null;
                try {
                    // resolveClass admits only Value subclasses, Date (as held in DateValue) and
                    // String. Any other class raises InvalidClassException, which the catch below
                    // prints, and the value stays null.
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(entry.getItemData(KEY_ENTRY_VALUE_OBJECT, 1115255909))) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            Class<?> clazz = super.resolveClass(desc);
                            if (RenamerSetEntry.Value.class.isAssignableFrom(clazz)
                                    || Date.class.isAssignableFrom(clazz)
                                    || String.class == clazz) {
                                return clazz;
                            }
                            throw new InvalidClassException(desc.getName(), "unexpected class in renamer set entry");
                        }
                    };
                    try {
                        Object objectRead = ois.readObject();
                        // Any other admitted object, such as a bare Date, is dropped and the value
                        // stays null.
                        if (objectRead instanceof RenamerSetEntry.Value) {
                            value = ((RenamerSetEntry.Value) objectRead);
                        } else if (objectRead instanceof String) {
                            value = new RenamerSetEntry.StaticTextValue((String) objectRead);
                        }
                    } finally {
                        ois.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                RenamerSetEntry listEntry = new RenamerSetEntry(displayText, type, value);
                // Without a stored flag the entry stays unset, because the three-argument
                // constructor does not set it.
                if (entry.hasItem(KEY_ENTRY_IS_SET)) {
                    listEntry.setSet(entry.getBoolean(KEY_ENTRY_IS_SET));
                }

                result.add(listEntry);
            } catch (JPack.NoSuchElementException ignore) {
            }
        }
        return result;
    }

}
