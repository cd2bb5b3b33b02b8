package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.Fields;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.prefs.FallbackProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Wrapper for the value of the field 'Related Assets'. A missing field value
 * is treated as an empty list. Related assets and their records are cached
 * once they have been looked up.
 * </p>
 * 
 * <p>
 * Related Asset Records are defined by a triple of values: the CatalogReference
 * (empty for local records), the RecordID and the AssetRelationID. These values
 * can be accessed by RelatedAssetRecordReference methods:
 * getCatalogReference(),getRecordID() and getAssetRelationID().
 * </p>
 * 
 * <p>
 * Related Asset Records can be found for a certain Asset by an Asset Record
 * Reference via the method getRelatedAssetRecordReferences(assetName).
 * </p>
 * 
 */
public class RelatedAssets
    extends ListPackWrapper {

  public RelatedAssets(Object fieldValue) {
    // A non-null value must be the field's byte[]; null starts an empty list.
    super(fieldValue == null ? JPack.newListPack() : new JPack((byte[]) fieldValue));
  }

  public Object getAsFieldValue() {
    // getPack() first writes all registered assets and their record lists back, so the bytes
    // include every change made through this wrapper.
    return getPack().getData();
  }

  /**
   * Counts the Asset Names.
   */
  public int countRelatedAssets() {
    return countOptions();
  }

  public List getRelatedAssetNames() {
    int count = countOptions();
    List result = new ArrayList(count);
    JPack itemPack;
    String assetName;
    for (int i = 0; i < count; i++) {
      try {
        itemPack = coreData.getPackageAt(i);
        assetName = RelatedAsset.readName(itemPack);
        // Items without a readable name add null, and unreadable items are skipped, so the list
        // can be shorter than count.
        result.add(assetName);
      } catch (JPack.NoSuchElementException e) {
        /* nothing to do */
      }
    }
    return result;
  }

  public List getRelatedAssetRecordReferences(String assetName) {
    // An asset name that is not present yields an empty list.
    RelatedAsset relAsset = getRelatedAsset(assetName);
    return relAsset == null ? new ArrayList() : relAsset.getRecords().getRelatedAssetRecords();
  }

  public RelatedAssetRecordReference addRelatedAssetRecordReferences(Record record, GUID relationID)
      throws InvalidStateException {
    return addRelatedAssetRecordReferences(
        record.getCatalogCollection().getCatalog().getCatalogReference().getData(), record, relationID);
  }

  public RelatedAssetRecordReference addRelatedAssetLocalRecordReferences(Record record, GUID relationID)
      throws InvalidStateException {
    // An empty catalog reference marks a local record, so readPKValues keys it by record ID and
    // relation ID only.
    return addRelatedAssetRecordReferences(new byte[0], record, relationID);
  }

  private RelatedAssetRecordReference addRelatedAssetRecordReferences(byte[] catalogRef, Record record, GUID relationID)
      throws InvalidStateException {
    int recordID = record.getID();
    String assetName = null;
    Field field;
    Fields fields = record.getFields();

    // 1) Trying to grab the Asset Name
    try {
      field = fields.getFieldByID(GUID.UID_REC_ASSET_NAME);
      if (field.hasValue()) {
        assetName = (String) field.getValue();
      }
    } catch (CumulusException e) {/* nothing to do */
    }

    // 2) Trying to grab the Record Name as fallback
    if (Str.isEmpty(assetName)) {
      try {
        field = fields.getFieldByID(GUID.UID_REC_RECORD_NAME);
        if (field.hasValue()) {
          assetName = (String) field.getValue();
        }
      } catch (CumulusException e) {/* nothing to do */
      }
    }

    // 3) Check if Asset Name for this Related Asset could be grabbed.
    if (Str.isEmpty(assetName)) {
      throw new InvalidStateException("No Asset Name in given record");
    }

    // 4) Add the Related Asset Records List Referenced Asset and then add
    // the record
    RelatedAsset.RelatedAssetRecordList relAssetRecList = createRelatedAsset(assetName).getRecords();
    // add returns the existing reference when the same catalog reference, record ID and relation
    // ID are already listed, so repeated calls add no duplicates.
    return relAssetRecList.add(catalogRef, recordID, relationID);
  }

  public void deleteRelatedAssetRecordReferences(String assetName, RelatedAssetRecordReference recRef) {
    RelatedAsset relAsset = getRelatedAsset(assetName);
    if (relAsset != null) {
      RelatedAsset.RelatedAssetRecordList list = relAsset.getRecords();
      list.delete(recRef);
      if (list.countRelatedAssetRecords() == 0) {
        // An asset whose last record is removed is dropped from the list entirely.
        super.remove(assetName);
      }
    }
  }

  private RelatedAsset createRelatedAsset(String assetName) {
    RelatedAsset relAsset = getRelatedAsset(assetName);
    if (relAsset == null) {
      relAsset = new RelatedAsset(assetName);
      int pos = append(relAsset.getPack());
      // Registered at its appended index so that later name lookups hit the register without
      // scanning.
      register(assetName, pos, relAsset);
    }
    return relAsset;
  }

  private RelatedAsset getRelatedAsset(String assetName) {

    // optimistic approach
    RelatedAsset relatedAsset = (RelatedAsset) getPackWrapper(assetName);

    // On a miss, every unregistered item is wrapped and registered, not just the match, so one
    // scan serves later lookups. An unknown name rescans every time and yields null.
    if (relatedAsset == null) {
      int count = countOptions();
      JPack itemPack;
      String foundName;
      RelatedAsset foundRelatedAsset;
      for (int i = 0; i < count; i++) {
        try {
          itemPack = coreData.getPackageAt(i);
          foundName = RelatedAsset.readName(itemPack);

          // already there because of optimistic access
          if (isRegistered(foundName)) {
            // This also skips later items that repeat a name, so the first occurrence wins.
            continue;
          }

          foundRelatedAsset = new RelatedAsset(itemPack);
          register(foundName, i, foundRelatedAsset);
          if (relatedAsset == null && assetName.equals(foundName)) {
            relatedAsset = foundRelatedAsset;
          }
        } catch (JPack.NoSuchElementException e) {/* ignore */
        }
      }

    }
    return relatedAsset;

  }

  private static class RelatedAsset
      extends RecordPackWrapper {

    private static final int KEY_NAME = JPack.buildKey("Name");
    private static final int KEY_REFS = JPack.buildKey("Refs");

    RelatedAsset(JPack pack) {
      super(pack);
    }

    RelatedAsset(String assetName) {
      super(JPack.newRecordPack());

      setOption(KEY_NAME, assetName);
    }

    public String getName() {
      return getOption(KEY_NAME, (String) null);
    }

    public RelatedAssetRecordList getRecords() {
      RelatedAssetRecordList relAssetRecList = (RelatedAssetRecordList) getPackWrapper(KEY_REFS);

      if (relAssetRecList == null) {
        // not registered yet: wrap the stored list or an empty one
        JPack core = getOption(KEY_REFS, FallbackProvider.getListPackFallback());
        relAssetRecList = new RelatedAssetRecordList(core);
        // Registering the list makes savePack write it back under Refs; a generated empty list
        // reaches the pack only then.
        register(KEY_REFS, relAssetRecList);
      }
      return relAssetRecList;
    }

    public static String readName(JPack pack) {
      if (pack.hasItem(KEY_NAME)) {
        try {
          return pack.getString(KEY_NAME);
        } catch (JPack.NoSuchElementException e) {
          return null;
        }
      } else {
        return null;
      }
    }

    private static class RelatedAssetRecordList
        extends ListPackWrapper {

      public RelatedAssetRecordList(JPack fieldValuePack) {
        super(fieldValuePack);
      }

      public int countRelatedAssetRecords() {
        return countOptions();
      }

      public RelatedAssetRecordReference getRelatedAssetRecord(byte[] catalogRef, int recordID, GUID assetRelationID) {

        String key = RelatedAssetRecordReference.readPKValues(catalogRef, recordID, assetRelationID);

        RelatedAssetRecordReference relatedAssetRecordReference = (RelatedAssetRecordReference) getPackWrapper(key);

        // This uses the same scan-and-register approach as getRelatedAsset, keyed by readPKValues.
        if (relatedAssetRecordReference == null) {
          int count = countOptions();
          JPack itemPack;
          String foundKey;
          RelatedAssetRecordReference foundRelatedAssetRecordReference;
          for (int i = 0; i < count; i++) {
            try {
              itemPack = coreData.getPackageAt(i);
              foundKey = RelatedAssetRecordReference.readPKValues(itemPack);

              // already there because of optimistic acces
              if (isRegistered(foundKey)) {
                continue;
              }

              foundRelatedAssetRecordReference = new RelatedAssetRecordReference(itemPack);
              register(foundKey, i, foundRelatedAssetRecordReference);
              if (relatedAssetRecordReference == null && key.equals(foundKey)) {
                relatedAssetRecordReference = foundRelatedAssetRecordReference;
              }
            } catch (JPack.NoSuchElementException e) {/* ignore */
            }
          }
        }
        return relatedAssetRecordReference;

      }

      public List getRelatedAssetRecords() {

        int count = countOptions();
        List result = new ArrayList(count);
        JPack itemPack;
        for (int i = 0; i < count; i++) {
          try {
            itemPack = coreData.getPackageAt(i);
            // Going through getRelatedAssetRecord returns the registered wrapper, so repeated
            // calls hand out the same instances.
            result.add(getRelatedAssetRecord(RelatedAssetRecordReference.readCatalogReference(itemPack),
                RelatedAssetRecordReference.readRecordID(itemPack),
                RelatedAssetRecordReference.readAssetRelationID(itemPack)));
          } catch (JPack.NoSuchElementException e) {/* ignore */
          }
        }
        return result;

      }

      public RelatedAssetRecordReference add(byte[] catalogRef, int recordID, GUID relationID) {
        RelatedAssetRecordReference recRef = getRelatedAssetRecord(catalogRef, recordID, relationID);
        if (recRef == null) {
          recRef = new RelatedAssetRecordReference(catalogRef, recordID, relationID);
          JPack core = recRef.getPack();
          int pos = append(core);
          // The key is read back from the stored pack so that it matches the keys computed during
          // scans.
          String foundKey = RelatedAssetRecordReference.readPKValues(core);
          register(foundKey, pos, recRef);
        }
        return recRef;
      }

      public void delete(RelatedAssetRecordReference recRef) {
        String key = RelatedAssetRecordReference.readPKValues(recRef.getPack());
        super.remove(key);
      }
    }
  }

}
