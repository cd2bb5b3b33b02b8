/*
 * Implements the cataloging callbacks as empty methods, so a subclass overrides only the events it
 * needs: asset added, updated, ignored or failed.
 */
package com.norridex.cumulus;

public class AbstractCatalogingEventListener implements CatalogingEventListener {
    @Override
    public void assetAdded(String sAssetPathOrXMLAssetReference, int recordID) { }

    @Override
    public void assetUpdated(String sAssetPathOrXMLAssetReference, int recordID) { }

    @Override
    public void assetIgnored(String sAssetPathOrXMLAssetReference) { }

    @Override
    public void assetFailed(String sAssetPathOrXMLAssetReference, String sErrorMessage) { }
}
