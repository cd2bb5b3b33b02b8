/*
 * Stand-in for the native client library: what an asset cross-reference field value's handle
 * (fieldvalue.AssetXRefFieldValue) stands for: per relation, the referenced items' IDs with their
 * names. Its byte form, kept in the item's binary field, is a list pack with one record per
 * relation (Rela: the relation UID, Refs: a list of records ID / Name).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AssetXRefState {

    private static final int RELATION = JPack.buildKey("Rela"), REFERENCES = JPack.buildKey("Refs"),
            ID = JPack.buildKey("ID  "), NAME = JPack.buildKey("Name");

    /** Referenced item names by item ID, by relation. */
    public final Map<GUID, Map<Integer, String>> relations = new LinkedHashMap<>();

    /** The value of the byte form; null or no bytes for none. */
    public AssetXRefState(byte[] data) {
        if (data == null || data.length == 0)
            return;
        JPack list = new JPack(data);
        for (int i = 0; i < list.countItems(); i++) {
            JPack relation = list.getPackageAt(i);
            Map<Integer, String> references = references(relation.getGUID(RELATION));
            JPack refs = relation.getPackage(REFERENCES);
            for (int j = 0; j < refs.countItems(); j++)
                references.put(refs.getPackageAt(j).getInt(ID), refs.getPackageAt(j).getString(NAME));
        }
    }

    public Map<Integer, String> references(GUID relation) {
        return relations.computeIfAbsent(relation, r -> new LinkedHashMap<>());
    }

    public boolean hasValue() {
        return relations.values().stream().anyMatch(references -> !references.isEmpty());
    }

    /** The byte form; null for no value. */
    public byte[] data() {
        if (!hasValue())
            return null;
        JPack list = JPack.newListPack();
        for (Map.Entry<GUID, Map<Integer, String>> entry : relations.entrySet()) {
            JPack refs = JPack.newListPack();
            entry.getValue().forEach((id, name) -> {
                JPack reference = JPack.newRecordPack();
                reference.putInt(ID, id);
                reference.putString(NAME, name);
                refs.putPackageAt(reference);
            });
            JPack relation = JPack.newRecordPack();
            relation.putGUID(RELATION, entry.getKey());
            relation.putPackage(REFERENCES, refs);
            list.putPackageAt(relation);
        }
        return list.getData();
    }
}
