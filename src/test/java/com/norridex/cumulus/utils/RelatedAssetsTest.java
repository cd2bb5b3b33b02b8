/*
 * Checks RelatedAssets, which reads, edits and writes back the related-asset links packed in a
 * binary field value. The first test builds that value by hand with JPack, as a list of named
 * assets that each hold a list of links, then reads it, deletes links and rereads it. The second
 * builds it from records of a newly created catalog and stores it in a record's binary field. Both
 * tests make the round trip through getAsFieldValue and a new RelatedAssets built on its result.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CumulusStarted;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Records;
import com.norridex.cumulus.Server;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job E10: related-asset links kept in a binary field value. */
class RelatedAssetsTest extends CumulusStarted {

    /**
     * Builds one link in the shape the test expects RelatedAssets to read: the catalog reference
     * bytes under CRef, the record ID under RcID and, only when one is given, the relation GUID
     * under RlID.
     */
    private static JPack link(byte[] catalogReference, int recordID, GUID relation) {
        JPack link = JPack.newRecordPack();
        link.putItemData(JPack.buildKey("CRef"), JPack.buildKey("Byte"), catalogReference);
        link.putInt(JPack.buildKey("RcID"), recordID);
        if (relation != null)
            link.putGUID(JPack.buildKey("RlID"), relation);
        return link;
    }

    /**
     * Wraps the links into one asset pack, with its name under Name and the links, in the given
     * order, as a list pack under Refs.
     */
    private static JPack asset(String name, JPack... links) {
        JPack list = JPack.newListPack();
        for (JPack link : links)
            list.putPackageAt(link);
        JPack asset = JPack.newRecordPack();
        asset.putString(JPack.buildKey("Name"), name);
        asset.putPackage(JPack.buildKey("Refs"), list);
        return asset;
    }

    @Test
    void linksAreReadFromTheFieldValueAndDeletedFromIt() {
        // The packed bytes of this small record serve as a catalog reference, so the test can
        // check that they come back unchanged; the other links use an empty reference.
        JPack catalog = JPack.newRecordPack();
        catalog.putInt(JPack.buildKey("ID  "), 7);
        JPack value = JPack.newListPack();
        value.putPackageAt(asset("a.jpg", link(new byte[0], 1, GUID.UID_ASSET_RELATION_CONTAINS), link(catalog.getData(), 2, null)));
        value.putPackageAt(asset("b.jpg", link(new byte[0], 3, GUID.UID_ASSET_RELATION_IS_VARIATION)));

        RelatedAssets related = new RelatedAssets(value.getData());
        assertEquals(2, related.countRelatedAssets());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), related.getRelatedAssetNames());
        // Links keep their order, so index 1 is the second link of a.jpg: the one to record 2 that
        // was built without a relation GUID, which the test expects to read back as the references
        // relation.
        List<?> links = related.getRelatedAssetRecordReferences("a.jpg");
        RelatedAssetRecordReference remote = (RelatedAssetRecordReference) links.get(1);
        assertEquals(2, remote.getRecordID());
        assertArrayEquals(catalog.getData(), remote.getCatalogReference());
        assertEquals(GUID.UID_ASSET_RELATION_REFERENCES, remote.getAssetRelationID());

        // b.jpg has only one link, so deleting it is expected to remove b.jpg from the names as
        // well, as the reread below checks.
        related.deleteRelatedAssetRecordReferences("b.jpg",
                (RelatedAssetRecordReference) related.getRelatedAssetRecordReferences("b.jpg").get(0));
        related.deleteRelatedAssetRecordReferences("a.jpg", (RelatedAssetRecordReference) links.get(0));
        RelatedAssets reread = new RelatedAssets(related.getAsFieldValue());
        assertEquals(Collections.singletonList("a.jpg"), reread.getRelatedAssetNames());
        List<?> left = reread.getRelatedAssetRecordReferences("a.jpg");
        assertEquals(1, left.size());
        assertEquals(2, ((RelatedAssetRecordReference) left.get(0)).getRecordID());
        // A null field value reads as no assets at all.
        assertEquals(0, new RelatedAssets(null).countRelatedAssets());
    }

    @Test
    void aLinkToARecordIsAddedUnderItsNameAndKeptInARecordsField() throws Exception {
        Server server = CumulusStarted.login(CumulusStarted.newServer(), "admin");
        Catalog catalog = server.openCatalog(server.addNewCatalog(GUID.UID_SELECTOR_CUE, "related.cat"));
        RecordItemCollection items = catalog.newRecordItemCollection(false);
        // Only page gets a name and is saved before the links are built; master stays unsaved
        // until its field is set.
        RecordItem master = items.createRecordItem(), page = items.createRecordItem();
        page.setStringValue(GUID.UID_REC_RECORD_NAME, "page1.jpg");
        page.save();
        Records records = new CatalogCollection(items, catalog.newCategoryItemCollection()).getRecords();

        RelatedAssets related = new RelatedAssets(null);
        related.addRelatedAssetRecordReferences(records.getRecordByID(page.getID()), GUID.UID_ASSET_RELATION_CONTAINS);
        // Adding the same record with the same relation twice is expected to leave a single link,
        // as the size check below confirms.
        related.addRelatedAssetRecordReferences(records.getRecordByID(page.getID()), GUID.UID_ASSET_RELATION_CONTAINS);
        assertThrows(InvalidStateException.class,
                () -> related.addRelatedAssetLocalRecordReferences(records.getRecordByID(master.getID()), GUID.UID_ASSET_RELATION_CONTAINS));
        master.setBinaryValue(GUID.UID_REC_RELATED_SUB_ASSETS, (byte[]) related.getAsFieldValue());
        master.save();

        RelatedAssets read = new RelatedAssets(items.getRecordItemByID(master.getID()).getBinaryValue(GUID.UID_REC_RELATED_SUB_ASSETS));
        // The asset takes its name from the record's name field, here page1.jpg.
        assertEquals(Collections.singletonList("page1.jpg"), read.getRelatedAssetNames());
        List<?> links = read.getRelatedAssetRecordReferences("page1.jpg");
        assertEquals(1, links.size());
        RelatedAssetRecordReference link = (RelatedAssetRecordReference) links.get(0);
        assertEquals(page.getID(), link.getRecordID());
        assertArrayEquals(catalog.getCatalogReference().getData(), link.getCatalogReference());
        assertEquals(GUID.UID_ASSET_RELATION_CONTAINS, link.getAssetRelationID());
    }
}
