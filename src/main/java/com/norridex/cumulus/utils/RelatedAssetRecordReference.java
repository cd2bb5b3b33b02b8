/*
 * Stores a reference to a related asset record as a record pack with three items: a catalog
 * reference byte array, a record ID and a relation GUID. The instance getters pass the wrapped
 * pack to static readers, which also accept a bare pack. Those readers return null or 0 when an
 * item is missing or unreadable. readPKValues joins the three values into the string key under
 * which entries are registered and looked up.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;

/**
 * This class is not doing any memory caching of it's content.
 * 
 */
public class RelatedAssetRecordReference
    extends RecordPackWrapper {

  private static final int KEY_CATALOG_REF = JPack.buildKey("CRef");
  private static final int KEY_RECORD_ID = JPack.buildKey("RcID");
  private static final int KEY_RELATION_ID = JPack.buildKey("RlID");

  RelatedAssetRecordReference(JPack pack) {
    super(pack);
  }

  /**
   * The values go only into a fresh record pack, so each getter reads them back from it rather
   * than from fields.
   */
  RelatedAssetRecordReference(byte[] catalogRef, int recordID, GUID assetRelationID) {
    super(JPack.newRecordPack());

    setOption(KEY_CATALOG_REF, catalogRef);
    setOption(KEY_RECORD_ID, recordID);
    setOption(KEY_RELATION_ID, assetRelationID);
  }

  public byte[] getCatalogReference() {
    return readCatalogReference(coreData);
  }

  public int getRecordID() {
    return readRecordID(coreData);
  }

  public com.norridex.cumulus.GUID getAssetRelationID() {
    return readAssetRelationID(coreData);
  }

  static byte[] readCatalogReference(JPack pack) {
    if (pack.hasItem(KEY_CATALOG_REF)) {
      try {
        return pack.getItemData(KEY_CATALOG_REF, Pack.PACK_TYPE_BYTE);
      } catch (JPack.NoSuchElementException e) {
        return null;
      } catch (InvalidTypeException e) {
        return null;
      }
    } else
      return null;
  }

  static int readRecordID(JPack pack) {
    if (pack.hasItem(KEY_RECORD_ID)) {
      try {
        return pack.getInt(KEY_RECORD_ID);
      } catch (JPack.NoSuchElementException e) {
        return 0;
      }
    } else
      return 0;
  }

  static GUID readAssetRelationID(JPack pack) {
    if (pack.hasItem(KEY_RELATION_ID)) {
      try {
        return pack.getGUID(KEY_RELATION_ID);
      } catch (JPack.NoSuchElementException e) {
        return null;
      }
    } else {
      // With no stored relation ID, a non-empty catalog reference yields
      // UID_ASSET_RELATION_REFERENCES; an empty or missing one yields UID_ASSET_RELATION_CONTAINS.
      byte[] catalogRef = readCatalogReference(pack);
      if (catalogRef != null && catalogRef.length > 0) {
        return GUID.UID_ASSET_RELATION_REFERENCES;
      } else {
        return GUID.UID_ASSET_RELATION_CONTAINS;
      }
    }
  }

  /**
   * The key is the catalog reference's Pack text (skipped when null or empty), then the record ID,
   * then the GUID's toString, with no separators.
   */
  static String readPKValues(byte[] catalogRef, int recordID, GUID assetRelationID) {
    StringBuffer sb = new StringBuffer();
    if (catalogRef != null && catalogRef.length > 0) {
      sb.append(new Pack(catalogRef).toString());
    }
    sb.append(recordID);
    sb.append(assetRelationID);
    return sb.toString();
  }

  static String readPKValues(JPack pack) {
    return readPKValues(readCatalogReference(pack), readRecordID(pack), readAssetRelationID(pack));
  }

}
