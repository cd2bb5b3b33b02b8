/*
 * Stand-in for the native client library: the natives of fieldvalue.AssetXRefFieldValue, over
 * stubs.AssetXRefState. Its text form is the referenced items' names; it holds IDs, which text
 * cannot give back.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.stubs.AssetXRefState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.utils.JPack;

import java.util.Map;
import java.util.stream.Collectors;

final class StandInAssetXRefFieldValue {

    private static AssetXRefState state(AssetXRefFieldValue value) {
        return Handles.of(value);
    }

    static void initNative1(AssetXRefFieldValue self, byte[] coreValue) {
        Handles.attach(self, new AssetXRefState(coreValue));
    }

    static boolean hasValue1(AssetXRefFieldValue self) {
        return state(self).hasValue();
    }

    static void clearValue1(AssetXRefFieldValue self) {
        state(self).relations.clear();
    }

    static String getDisplayString1(AssetXRefFieldValue self) {
        return state(self).relations.values().stream().flatMap(references -> references.values().stream())
                .collect(Collectors.joining(", "));
    }

    static String getDisplayString2(AssetXRefFieldValue self, String localeName) {
        return getDisplayString1(self);
    }

    static void setFromDisplayString1(AssetXRefFieldValue self, String displayString) {
        throw new InvalidArgumentException("asset cross references name items by ID, which text does not give");
    }

    static void setFromDisplayString2(AssetXRefFieldValue self, String localeName, String displayString) {
        setFromDisplayString1(self, displayString);
    }

    static GUID[] getRelations1(AssetXRefFieldValue self) {
        return state(self).relations.entrySet().stream().filter(entry -> !entry.getValue().isEmpty())
                .map(Map.Entry::getKey).toArray(GUID[]::new);
    }

    static int[] getReferences1(AssetXRefFieldValue self, GUID relation) {
        return state(self).references(relation).keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    static boolean containsReference1(AssetXRefFieldValue self, GUID relation, int itemID) {
        return state(self).references(relation).containsKey(itemID);
    }

    /** The names of the referenced items among these IDs, keyed by item ID. */
    static JPack getReferencedItemNames1(AssetXRefFieldValue self, int[] itemIDs) {
        JPack names = JPack.newRecordPack();
        for (int id : itemIDs)
            for (Map<Integer, String> references : state(self).relations.values())
                if (references.containsKey(id))
                    names.putString(id, references.get(id));
        return names;
    }

    static void addReference1(AssetXRefFieldValue self, GUID relation, int itemID, String itemName) {
        state(self).references(relation).put(itemID, itemName);
    }

    static void removeReference1(AssetXRefFieldValue self, GUID relation, int itemID) {
        state(self).references(relation).remove(itemID);
    }

    static void removeAllReferences1(AssetXRefFieldValue self, GUID relation) {
        state(self).relations.remove(relation);
    }

    private StandInAssetXRefFieldValue() {
    }
}
