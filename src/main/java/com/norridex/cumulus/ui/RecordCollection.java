/*
 * Wraps one multi-item pane of a collection window as a record collection. Record, catalog,
 * sorting, find, import/export and save calls go to a MultiCatalogCollection built over the pane's
 * MultiRecordItemCollection. A flag fixed at construction makes index-based record lookups walk
 * the pane's current selection instead of the whole collection. Selection calls read and write the
 * pane's selection, and category calls go to the window's categories pane. Selection and record
 * listeners are wrapped in nested adapters that register with the application or the item
 * collection, and static maps keyed by the caller's listener let them be found again. Equality and
 * hash code depend only on the pane.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Records;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.ui.event.RecordCollectionListener;
import com.norridex.cumulus.ui.event.RecordEvent;
import com.norridex.cumulus.ui.event.RecordListener;
import com.norridex.cumulus.ui.event.SelectionListener;
import com.norridex.cumulus.ui.event.ShowThumbnailHandler;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordCollection {
   // ------------------------------------------------------------------
   // Constructor
   // ------------------------------------------------------------------

   RecordCollection(MultiItemPane multiItemPane, boolean selectionOnly) {
      this.multiItemPane = multiItemPane;
      this.selectionOnly = selectionOnly;

      // The window, item collection and categories pane are read from the pane once here and
      // cached in fields, and every later call uses these cached references.
      collectionWindow = multiItemPane.getCollectionWindow();

      // The cast requires the pane's item collection to be a MultiRecordItemCollection; any other
      // type throws ClassCastException while constructing.
      multiRecordItemCollection = (MultiRecordItemCollection) multiItemPane.getMultiItemCollection();
      com.norridex.cumulus.Server server = multiRecordItemCollection.getServer();
      // Binds to the item collection's server when it reports one, and falls back to its
      // CumulusSession when the server is null.
      multiCatalogCollection = new MultiCatalogCollection((server != null) ? server : multiRecordItemCollection.getCumulusSession(), multiRecordItemCollection);

      // The cast requires the window's categories pane to be a CategoriesPane; this one reference
      // serves all category methods and showCategories.
      categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
   }

   // ------------------------------------------------------------------
   // Parent
   // ------------------------------------------------------------------

   public Object getParent() {
      // The parent is the application-wide RecordCollections object, not the owning window or
      // pane.
      return Application.getInstance().getRecordCollections();
   }

   // ------------------------------------------------------------------
   // Server & catalog functions
   // ------------------------------------------------------------------

   public com.norridex.cumulus.Server getServer() {
      return multiCatalogCollection.getServer();
   }

   public CumulusSession getCumulusSession() {
      return multiCatalogCollection.getCumulusSession();
   }

   public int countCatalogs() {
      return multiCatalogCollection.countCatalogs();
   }

   public Catalog getCatalog(int catalogIndex) {
      return multiCatalogCollection.getCatalog(catalogIndex);
   }

   // ------------------------------------------------------------------
   // Record functions
   // ------------------------------------------------------------------

   public int countRecords() {
      // In selection mode the count is read from the pane on each call, so it follows the user's
      // selection as it changes.
      if (selectionOnly) {
         return multiItemPane.getSelectedItemCount();
      }
      else {
         return multiCatalogCollection.countRecords();
      }
   }

   public Record getRecord(int recordIndex) {
      if (selectionOnly) {
         // Takes a one-item slice of the selection starting at recordIndex and looks the record up
         // by its catalog and item ID; e.g., with three selected items, index 2 returns the third
         // selected record wherever it sits in the full collection.
         ItemIdentifier itemIdentifier = multiItemPane.getSelection(recordIndex, 1).get(0);
         return multiCatalogCollection.getRecord(itemIdentifier.getCatalogID(), itemIdentifier.getItemID());
      }
      else {
         // Outside selection mode the index is passed straight to the whole multi-catalog
         // collection.
         return multiCatalogCollection.getRecord(recordIndex);
      }
   }

   public Record getRecord(int catalogID, int recordID) {
      return multiCatalogCollection.getRecord(catalogID, recordID);
   }

   public boolean containsRecordByID(int catalogID, int recordID) {
      return multiCatalogCollection.containsRecordByID(catalogID, recordID);
   }

   public void addRecord(int catalogID, int recordID) {
      multiCatalogCollection.addRecord(catalogID, recordID);
   }

   public void removeRecord(int catalogID, int recordID) {
      multiCatalogCollection.removeRecord(catalogID, recordID);
   }

   public int getRecordCatalogID(int recordIndex) {
      if (selectionOnly) {
         // Uses the same one-item selection slice as getRecord, reading only the item's catalog
         // ID.
         return multiItemPane.getSelection(recordIndex, 1).get(0).getCatalogID();
      }
      else {
         return multiCatalogCollection.getRecordCatalogID(recordIndex);
      }
   }

   public CatalogCollection getCatalogCollection(int recordIndex) {
      if (selectionOnly) {
         ItemIdentifier itemIdentifier = multiItemPane.getSelection(recordIndex, 1).get(0);
         // In selection mode the catalog collection is found by the selected item's catalog ID,
         // not by position.
         return multiCatalogCollection.getCatalogCollectionByCatalogID(itemIdentifier.getCatalogID());
      }
      else {
         return multiCatalogCollection.getCatalogCollection(recordIndex);
      }
   }

   public CatalogCollection getCatalogCollectionByCatalogID(int catalogID) {
      return multiCatalogCollection.getCatalogCollectionByCatalogID(catalogID);
   }
   
   public Records getRecordsByCatalogID(int catalogID) {
	   return multiCatalogCollection.getRecordsByCatalogID(catalogID);
   }

   public Records getRecords(int catalogIndex) {
      if (selectionOnly) {
         return multiCatalogCollection.getRecordsByCatalogID(multiItemPane.getSelection(catalogIndex, 1).get(0).getCatalogID());
      }
      else {
         return multiCatalogCollection.getRecords(catalogIndex);
      }
   }

   public String[] getCatalogNames() {
      return multiCatalogCollection.getCatalogNames();
   }

   public int[] getCatalogIDs() {
      return multiCatalogCollection.getCatalogIDs();
   }

   public RecordCollection getSelectedRecords() {
      // Returns a new selection-mode view of the same pane; its count and index lookups read the
      // selection live, so later selection changes alter what it returns.
      return new RecordCollection(multiItemPane, true);
   }

   // ------------------------------------------------------------------
   // Category functions
   // ------------------------------------------------------------------

   public CategoryCollection getCurrentCategoryCollection() {
      // Built from the tab currently selected in the categories pane, so the result depends on UI
      // state at call time; a new CategoryCollection is created on every call.
      return new CategoryCollection(categoriesPane, categoriesPane.getSelectedMasterCategoryTab());
   }

   public CategoryCollection getCategoryCollection(String name) {
      return new CategoryCollection(categoriesPane, name);
   }

   public int countCategoryCollections() {
      return categoriesPane.getAllMasterCategoryTabs().size();
   }

   public CategoryCollection getCategoryCollection(int index) {
      // Resolves the index through getCategoryCollectionNames(), so an index outside that array
      // throws ArrayIndexOutOfBoundsException.
      String name = getCategoryCollectionNames()[index];
      return new CategoryCollection(categoriesPane, name);
   }

   public String[] getCategoryCollectionNames() {
      return com.norridex.cumulus.utils.CollectionUtilities.toStringArray(categoriesPane.getAllMasterCategoryTabs());
   }

   // ------------------------------------------------------------------
   // Context menu
   // ------------------------------------------------------------------

   public Menu getContextMenu() {
      return multiItemPane.getContextMenu();
   }
   
   // ------------------------------------------------------------------
   // Collection management
   // ------------------------------------------------------------------

   public void addCatalogCollection(CatalogCollection catalogCollection) {
      multiCatalogCollection.addCatalogCollection(catalogCollection);
   }

   public void addCatalogCollection(File catalogCollectionFile) {
   }

   public void removeCatalogCollection(CatalogCollection catalogCollection) {
      multiCatalogCollection.removeCatalogCollection(catalogCollection);
   }

   public void removeCatalogCollectionByCatalogID(int catalogID) {
      multiCatalogCollection.removeCatalogCollectionByCatalogID(catalogID);
   }

   // ------------------------------------------------------------------
   // Sorting
   // ------------------------------------------------------------------

   public GUID getSorting() {
      return multiCatalogCollection.getSorting();
   }

   public void setSorting(GUID guid) {
      multiCatalogCollection.setSorting(guid);
   }

   public int getSortDirection() {
      return multiCatalogCollection.getSortDirection();
   }

   public void setSortDirection(int sortDirection) {
      multiCatalogCollection.setSortDirection(sortDirection);
   }

   // ------------------------------------------------------------------
   // Find
   // ------------------------------------------------------------------

   public int find(String searchExpr, int searchOptions) throws CumulusException {
      return multiCatalogCollection.find(searchExpr, searchOptions);
   }

   public void findAll() {
      multiCatalogCollection.findAll();
   }

   public void findAllCategories() {
      multiCatalogCollection.findAllCategories();
   }

   public int findCategories(String category, int options) throws CumulusException {
      return multiCatalogCollection.findCategories(category, options);
   }

   // ------------------------------------------------------------------
   // Event listeners
   // ------------------------------------------------------------------

   public void addSelectionListener(SelectionListener listener) {
      // Each call registers a new wrapper bound to this window ID and pane ID. Adding the same
      // listener twice creates two wrappers, chained through the static map so that each removal
      // undoes one add.
      Application.getInstance().addSelectionListener(new CompatibilitySelectionListener(collectionWindow.getID(), multiItemPane.getID(), listener));
   }

   public void removeSelectionListener(SelectionListener listener) {
      // The lookup is keyed by the listener alone, not by this pane, and returns the most recently
      // added wrapper for it.
      CompatibilitySelectionListener compatibilityListener = CompatibilitySelectionListener.findCompatibilitySelectionListener(listener);
      if (compatibilityListener != null) {
         // The map entry is restored before the wrapper is unregistered; a listener with no
         // wrapper is ignored.
         compatibilityListener.release();
         Application.getInstance().removeSelectionListener(compatibilityListener);
      }
   }

   public SelectionListener[] getSelectionListeners() {
      // Reads the static map rather than the application, listing each listener whose current
      // wrapper matches this window and pane.
      return CompatibilitySelectionListener.getListeners(collectionWindow.getID(), multiItemPane.getID());
   }

   public void addRecordListener(RecordListener listener) {
      // Unlike selection wrappers, record wrappers are attached to this pane's item collection
      // rather than the application and do no ID filtering of their own.
      multiRecordItemCollection.addCollectionListener(new CompatibilityRecordListener(collectionWindow.getID(), multiItemPane.getID(), listener));
   }

   public void removeRecordListener(RecordListener listener) {
      // Finds the latest wrapper for this listener; a listener added twice needs two removals
      // before it stops receiving record events.
      CompatibilityRecordListener compatibilityListener = CompatibilityRecordListener.findCompatibilityCollectionListener(listener);
      if (compatibilityListener != null) {
         compatibilityListener.release();
         multiRecordItemCollection.removeCollectionListener(compatibilityListener);
      }
   }

   public RecordListener[] getRecordListeners() {
      // Lists the listeners whose current wrapper carries this window ID and pane ID.
      return CompatibilityRecordListener.getListeners(collectionWindow.getID(), multiItemPane.getID());
   }

   public void addRecordCollectionListener(RecordCollectionListener listener) {
   }

   public void removeRecordCollectionListener(RecordCollectionListener listener) {
   }

   public RecordCollectionListener[] getRecordCollectionListeners() {
      return null;
   }

   public com.norridex.cumulus.ui.event.ShowThumbnailHandler setShowThumbnailHandler(ShowThumbnailHandler showThumbnailHandler) {
      return null;
   }

   public com.norridex.cumulus.ui.event.ShowThumbnailHandler getShowThumbnailHandler() {
      return null;
   }

   // ------------------------------------------------------------------
   // Multi catalog collection
   // ------------------------------------------------------------------

   public MultiCatalogCollection getMultiCatalogCollection() {
      if (selectionOnly) {
         // In selection mode this builds a separate collection: a clone of the pane's item
         // collection, filled with every item selected at this call, then wrapped in a new
         // MultiCatalogCollection with the same server-or-session choice as the constructor.
         MultiRecordItemCollection recordItemCollection = (MultiRecordItemCollection) multiItemPane.getMultiItemCollection().clone(true);
         List<ItemIdentifier> selection = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
         recordItemCollection.addItems(selection);
         com.norridex.cumulus.Server server = recordItemCollection.getServer();
         return new MultiCatalogCollection((server != null) ? server : recordItemCollection.getCumulusSession(), recordItemCollection);
      }
      else {
         // Otherwise the shared instance is returned, so calls on it act on the same object this
         // wrapper delegates to.
         return multiCatalogCollection;
      }
   }

   // ------------------------------------------------------------------
   // Appearance
   // ------------------------------------------------------------------

   public void showCategories(boolean b) {
      categoriesPane.setVisible(b);
   }

   // ------------------------------------------------------------------
   // Import/export
   // ------------------------------------------------------------------

   public void exportRecords(File file, boolean unicodeTextFormat) throws CumulusException {
      // Export and import act on the MultiCatalogCollection built in the constructor, which wraps
      // the pane's full item collection in both modes.
      multiCatalogCollection.exportRecords(file, unicodeTextFormat);
   }

   public void importRecords(int catalogID, File file) throws CumulusException {
      multiCatalogCollection.importRecords(catalogID, file);
   }

   public void importRecords(int catalogID, File file, String permissionTemplate) throws CumulusException {
      multiCatalogCollection.importRecords(catalogID, file, permissionTemplate);
   }

   // ------------------------------------------------------------------
   // Clone
   // ------------------------------------------------------------------

   public RecordCollection cloneRecordCollection() {
      // A selection-mode view returns null instead of a clone.
      if (selectionOnly) {
         return null;
      }
      else {
         // Clones the whole collection window and wraps the clone's main record pane, so the
         // result is tied to that main pane even when this instance wraps a sub-pane.
         CollectionWindow clonedCollectionWindow = collectionWindow.clone();
         return new RecordCollection(clonedCollectionWindow.getMainRecordPane(), false);
      }
   }

   // ------------------------------------------------------------------
   // Select
   // ------------------------------------------------------------------

   public void selectRecord(int recordIndex) {
      // The index is mapped through the full item collection, so recordIndex counts over all
      // items, not the selection, in both modes.
      ItemIdentifier itemID = multiRecordItemCollection.getItemIDs(recordIndex, 1).get(0);
      // Copies the whole current selection, appends the item and writes the full list back; when
      // the item is already selected nothing is written.
      List<ItemIdentifier> selection = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
      if (!selection.contains(itemID) && selection.add(itemID)) {
         multiItemPane.setSelection(selection);
      }
   }

   public void deselectRecord(int recordIndex) {
      ItemIdentifier itemID = multiRecordItemCollection.getItemIDs(recordIndex, 1).get(0);
      List<ItemIdentifier> selection = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
      // List.remove(Object) drops the first equal identifier and reports whether it found one, and
      // the pane is updated only then; deselecting an unselected record changes nothing.
      if (selection.remove(itemID)) {
         multiItemPane.setSelection(selection);
      }
   }

   public void selectAll() {
      // Fetches identifiers for positions 0 through getItemCount()-1, so every item of the
      // collection becomes selected.
      multiItemPane.setSelection(multiRecordItemCollection.getItemIDs(0, multiRecordItemCollection.getItemCount()));
   }

   public void deselectAll() {
      // Passing an empty list clears the pane's selection.
      multiItemPane.setSelection(Collections.<ItemIdentifier>emptyList());
   }

   public boolean isRecordSelected(int recordIndex) {
      // Membership depends on ItemIdentifier equality between the collection's identifier and
      // those in the selection list.
      ItemIdentifier itemID = multiRecordItemCollection.getItemIDs(recordIndex, 1).get(0);
      List<ItemIdentifier> selection = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
      return selection.contains(itemID);
   }

   // ------------------------------------------------------------------
   // Save
   // ------------------------------------------------------------------

   public void save(File file) throws CumulusException {
      multiCatalogCollection.save(file);
   }

   // ------------------------------------------------------------------
   // Catalogs of selected records
   // ------------------------------------------------------------------

   public int[] getSelectedRecordsCatalogIDs() {
      // Reads the whole selection in one call, from position 0 for the pane's selected item count.
      List<ItemIdentifier> selection = multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount());
      // The set drops duplicate catalog IDs; e.g., three selected items from catalogs 3, 3 and 7
      // leave {3, 7}, and no sort is applied.
      Set<Integer> catalogIDs = new HashSet<Integer>();
      for (ItemIdentifier itemID : selection) {
         catalogIDs.add(itemID.getCatalogID());
      }
      return com.norridex.cumulus.utils.CollectionUtilities.toIntArray(catalogIDs);
   }

   // ------------------------------------------------------------------
   // Close
   // ------------------------------------------------------------------

   public void close() {
      // Closes the whole collection window, not only this pane.
      collectionWindow.close();
   }

   // ------------------------------------------------------------------
   // Finally
   // ------------------------------------------------------------------

   public void finallyClose() {
      // Not implemented
   }

   // ------------------------------------------------------------------
   // View set
   // ------------------------------------------------------------------

   public String getCurrentRecordViewSet() {
      return multiItemPane.getViewSet();
   }

   // ------------------------------------------------------------------
   // Hierarchy
   // ------------------------------------------------------------------

   public RecordCollection getParentRecordCollection() {
      // Walks the window's main record pane hierarchy; e.g., with panes [A, B, C] and this pane B,
      // the parent wraps A.
      List<GUID> paneHierarchy = collectionWindow.getMainRecordPaneHierarchy();
      int paneIndex = paneHierarchy.indexOf(multiItemPane.getID());

      // The first pane in the hierarchy has no parent.
      if (paneIndex == 0) {
         return null;
      }

      MultiItemPane parentPane = (MultiItemPane)collectionWindow.getPane(paneHierarchy.get(paneIndex - 1));
      return new RecordCollection(parentPane, false);
   }

   public RecordCollection getSubRecordCollection() {
      List<GUID> paneHierarchy = collectionWindow.getMainRecordPaneHierarchy();
      int paneIndex = paneHierarchy.indexOf(multiItemPane.getID());

      // With panes [A, B, C], the sub-collection of B wraps C, and C, the last one, has none.
      if (paneIndex == paneHierarchy.size() - 1) {
         return null;
      }

      MultiItemPane subPane = (MultiItemPane)collectionWindow.getPane(paneHierarchy.get(paneIndex + 1));
      return new RecordCollection(subPane, false);
   }

   // ------------------------------------------------------------------
   // Record count
   // ------------------------------------------------------------------

   public int countSelectedRecords() {
      // In either mode the count is the pane's selected item count.
      return multiItemPane.getSelectedItemCount();
   }

   // ------------------------------------------------------------------
   // Live filter
   // ------------------------------------------------------------------

   public String setRecordLiveFilter(String liveFilter) {
      return multiCatalogCollection.setRecordLiveFilter(liveFilter);
   }

   // ------------------------------------------------------------------
   // Overrides
   // ------------------------------------------------------------------

   @Override
   public boolean equals(Object obj) {
      // Equality needs the exact same class, not just instanceof, and compares only the pane, so a
      // selection-mode view equals the full view of the same pane.
      if (this == obj) {
         return true;
      }
      else if ((obj == null) || !obj.getClass().equals(getClass())) {
         return false;
      }

      RecordCollection other = (RecordCollection) obj;
      return multiItemPane.equals(other.multiItemPane);
   }

   @Override
   public int hashCode() {
      // Matches equals, which compares only the pane.
      return multiItemPane.hashCode();
   }

   // ------------------------------------------------------------------
   // Compatibility listeners
   // ------------------------------------------------------------------

   private static class CompatibilitySelectionListener implements com.norridex.cumulus.ui.events.SelectionListener<Application> {
      // ---------------------------------------------------------------
      // Constructor
      // ---------------------------------------------------------------

      CompatibilitySelectionListener(int collectionWindowID, GUID paneID, com.norridex.cumulus.ui.event.SelectionListener listener) {
         // The window ID and pane ID are checked against every incoming event and filtered on in
         // getListeners.
         this.collectionWindowID = collectionWindowID;
         this.paneID = paneID;
         this.listener = listener;

         // The static map links each legacy listener to its wrapper so remove and getListeners can
         // find it. It holds one wrapper per listener, so adding the same listener again replaces
         // the entry; the replaced wrapper is kept and found again once the latest is released.
         synchronized (listeners) {
            // put returns the wrapper it displaced, or null on a first add; e.g., adding L twice
            // leaves L mapped to the second wrapper, whose previous is the first.
            previous = listeners.put(listener, this);
         }
      }

      // ---------------------------------------------------------------
      // Find legacy selection listener
      // ---------------------------------------------------------------

      static CompatibilitySelectionListener findCompatibilitySelectionListener(com.norridex.cumulus.ui.event.SelectionListener listener) {
         synchronized (listeners) {
            return listeners.get(listener);
         }
      }

      // ---------------------------------------------------------------
      // Release (remove)
      // ---------------------------------------------------------------

      public void release() {
         synchronized (listeners) {
            // Puts the displaced wrapper back, so after adds W1 and W2 and one removal the map
            // again gives W1 for the same listener.
            if (previous != null) {
               listeners.put(listener, previous);
            }
            else {
               listeners.remove(listener);
            }
         }
      }

      // ---------------------------------------------------------------
      // Get registered listeners
      // ---------------------------------------------------------------

      public static com.norridex.cumulus.ui.event.SelectionListener[] getListeners(int collectionWindowID, GUID paneID) {
         // Scans every wrapper under the lock and copies the keys that match both IDs; an empty
         // array, never null, comes back when none match.
         List<com.norridex.cumulus.ui.event.SelectionListener> listenersForID = new ArrayList<com.norridex.cumulus.ui.event.SelectionListener>();
         synchronized (listeners) {
            for (Map.Entry<com.norridex.cumulus.ui.event.SelectionListener, CompatibilitySelectionListener> entry: listeners.entrySet()) {
               CompatibilitySelectionListener compatibilitySelectionListener = entry.getValue();
               if ((compatibilitySelectionListener.collectionWindowID == collectionWindowID) &&
                   compatibilitySelectionListener.paneID.equals(paneID)) {
                  listenersForID.add(entry.getKey());
               }
            }
         }
         return listenersForID.toArray(new com.norridex.cumulus.ui.event.SelectionListener[listenersForID.size()]);
      }

      // ---------------------------------------------------------------
      // SelectionListener<Application> implementation
      // ---------------------------------------------------------------

      @SuppressWarnings("unchecked")
      public void selectionChanged(SelectionChangedEventObject<Application> eventObject) {
         // The wrapper is registered application-wide, so it checks the event's window and pane
         // IDs and ignores the rest.
         if ((eventObject.getCollectionWindowID() == collectionWindowID) &&
             eventObject.getPaneID().equals(paneID)) {
            // The window is looked up by ID when the event arrives, and a new RecordCollection
            // over the pane is passed as both arguments of the SelectionEvent.
            CollectionWindow collectionWindow = Application.getInstance().getCollectionWindow(collectionWindowID);
            RecordCollection recordCollection = new RecordCollection((MultiItemPane)collectionWindow.getPane(paneID), false);


            // Exceptions thrown by the wrapped listener are printed and not rethrown to the caller
            // of selectionChanged.
            try {
               listener.selectionChanged(new com.norridex.cumulus.ui.event.SelectionEvent(recordCollection, recordCollection));
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // ---------------------------------------------------------------
      // Instance data
      // ---------------------------------------------------------------

      private final int collectionWindowID;
      private final GUID paneID;

      @SuppressWarnings("rawtypes")
      private com.norridex.cumulus.ui.event.SelectionListener listener;

      /**
       * The wrapper this one displaced for the same listener, or null; release() puts it back into
       * the map.
       */
      private final CompatibilitySelectionListener previous;

      /**
       * Shared by all windows and panes; every read and write in this class is synchronized on the
       * map itself.
       */
      @SuppressWarnings("rawtypes")
      private static final Map<com.norridex.cumulus.ui.event.SelectionListener, CompatibilitySelectionListener> listeners =
         new HashMap<com.norridex.cumulus.ui.event.SelectionListener, CompatibilitySelectionListener>();
   }

   /**
    * Turns item add, update and delete events from the pane's item collection into RecordEvent
    * calls on a RecordListener, using the same static map and previous-wrapper chain as the
    * selection adapter.
    */
   private static class CompatibilityRecordListener implements CollectionListener<MultiItemCollection> {
      // ---------------------------------------------------------------
      // Constructor
      // ---------------------------------------------------------------

      CompatibilityRecordListener(int collectionWindowID, GUID paneID, RecordListener listener) {
         this.collectionWindowID = collectionWindowID;
         this.paneID = paneID;
         this.listener = listener;

         synchronized (listeners) {
            // put returns any wrapper already registered for this listener, kept in previous so
            // release() can restore it.
            previous = listeners.put(listener, this);
         }
      }

      // ---------------------------------------------------------------
      // Find legacy collection listener
      // ---------------------------------------------------------------

      static CompatibilityRecordListener findCompatibilityCollectionListener(RecordListener listener) {
         synchronized (listeners) {
            return listeners.get(listener);
         }
      }

      // ---------------------------------------------------------------
      // Release (remove)
      // ---------------------------------------------------------------

      public void release() {
         synchronized (listeners) {
            if (previous != null) {
               // Restoring the displaced wrapper lets a second removal of the same listener find
               // the earlier registration.
               listeners.put(listener, previous);
            }
            else {
               listeners.remove(listener);
            }
         }
      }

      // ---------------------------------------------------------------
      // Get registered listeners
      // ---------------------------------------------------------------

      public static RecordListener[] getListeners(int collectionWindowID, GUID paneID) {
         // Builds the result from the static map under its lock, keeping listeners whose current
         // wrapper matches both IDs.
         List<RecordListener> listenersForID = new ArrayList<RecordListener>();
         synchronized (listeners) {
            for (Map.Entry<RecordListener, CompatibilityRecordListener> entry: listeners.entrySet()) {
               CompatibilityRecordListener compatibilityCollectionListener = entry.getValue();
               if ((compatibilityCollectionListener.collectionWindowID == collectionWindowID) &&
                   compatibilityCollectionListener.paneID.equals(paneID)) {
                  listenersForID.add(entry.getKey());
               }
            }
         }
         return listenersForID.toArray(new RecordListener[listenersForID.size()]);
      }

      private RecordEvent newCompatibilityEvent(int catalogID, int itemID) {
         // The window and pane are resolved by ID at each event, so the event's collection wraps
         // whatever pane the window returns for that ID at that moment.
         CollectionWindow collectionWindow = Application.getInstance().getCollectionWindow(collectionWindowID);
         RecordCollection recordCollection = new RecordCollection((MultiItemPane)collectionWindow.getPane(paneID), false);
         return new RecordEvent(recordCollection, catalogID, itemID);
      }

      // ---------------------------------------------------------------
      // CollectionListener<MultiItemCollection> interface
      // ---------------------------------------------------------------

      public void collectionItemAdded(CollectionItemAddedEventObject<MultiItemCollection> eventObject) {
         try {
            // Each callback pairs the event's catalog ID with the item ID; exceptions from the
            // listener are printed and not rethrown.
            listener.recordAdded(newCompatibilityEvent(eventObject.getCatalogID(), eventObject.getItemID()));
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      public void collectionItemUpdated(CollectionItemUpdatedEventObject<MultiItemCollection> eventObject) {
         try {
            // Update events carry their ID in getUpdatedItemID and reach the listener as
            // recordModified.
            listener.recordModified(newCompatibilityEvent(eventObject.getCatalogID(), eventObject.getUpdatedItemID()));
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      public void collectionItemDeleted(CollectionItemDeletedEventObject<MultiItemCollection> eventObject) {
         try {
            // Delete events carry their ID in getDeletedItemID and reach the listener as
            // recordDeleted.
            listener.recordDeleted(newCompatibilityEvent(eventObject.getCatalogID(), eventObject.getDeletedItemID()));
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      /**
       * RecordListener has no callback for sorting, catalog or content changes, so these four
       * events never reach the wrapped listener.
       */
      public void collectionSortingChanged(CollectionSortingChangedEventObject<MultiItemCollection> eventObject) {
         // Not supported
      }

      public void collectionCatalogAdded(CollectionCatalogEventObject<MultiItemCollection> eventObject) {
         // Not supported
      }

      public void collectionCatalogRemoved(CollectionCatalogEventObject<MultiItemCollection> eventObject) {
         // Not supported
      }

      public void collectionContentChanged(CollectionContentChangedEventObject<MultiItemCollection> eventObject) {
         // Not supported
      }

      // ---------------------------------------------------------------
      // Instance data
      // ---------------------------------------------------------------

      private final int collectionWindowID;
      private final GUID paneID;

      @SuppressWarnings("rawtypes")
      private RecordListener listener;

      /**
       * The wrapper displaced for the same listener, or null; release() restores it.
       */
      private final CompatibilityRecordListener previous;

      /**
       * One map for all record wrappers, always accessed while synchronized on itself.
       */
      @SuppressWarnings("rawtypes")
      private static final Map<RecordListener, CompatibilityRecordListener> listeners =
         new HashMap<RecordListener, CompatibilityRecordListener>();
   }

   // ------------------------------------------------------------------
   // Instance data
   // ------------------------------------------------------------------

   private CollectionWindow collectionWindow;
   /**
    * True for selection-mode views; set only in the constructor.
    */
   private boolean selectionOnly;
   /**
    * Built once in the constructor over the pane's item collection and used by most delegating
    * calls in both modes.
    */
   private MultiCatalogCollection multiCatalogCollection;
   private MultiItemPane multiItemPane;
   /**
    * The pane's own item collection; selection calls map record indexes through it, and record
    * wrappers register on it.
    */
   private MultiRecordItemCollection multiRecordItemCollection;
   private CategoriesPane categoriesPane;
}
