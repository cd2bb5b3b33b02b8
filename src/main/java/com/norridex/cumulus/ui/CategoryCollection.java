/*
 * Gives a view of one master category in a categories pane. It keeps the pane, the master category
 * name and the pane's multi-catalog category item collection. Selection, expansion and context
 * menus are read and written through the pane, while membership, find, import and export go
 * through the item collection. Categories objects are built lazily for each catalog ID and then
 * cached. Two nested adapters wrap SelectionListener and CategoryListener callbacks and keep
 * static maps from each wrapped listener to its adapter so that removal can find it. They turn
 * pane selection events and collection item events into SelectionEvent and CategoryEvent objects,
 * each carrying a freshly built CategoryCollection for the same window and master category.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Categories;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.constants.FindFlag;
import com.norridex.cumulus.events.CollectionCatalogEventObject;
import com.norridex.cumulus.events.CollectionContentChangedEventObject;
import com.norridex.cumulus.events.CollectionItemAddedEventObject;
import com.norridex.cumulus.events.CollectionItemDeletedEventObject;
import com.norridex.cumulus.events.CollectionItemUpdatedEventObject;
import com.norridex.cumulus.events.CollectionListener;
import com.norridex.cumulus.events.CollectionSortingChangedEventObject;
import com.norridex.cumulus.ui.event.CategoryEvent;
import com.norridex.cumulus.ui.event.CategoryListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.MetadataExchange;
import com.norridex.cumulus.utils.MetadataExchange.Format;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <code>CategoryCollection</code>
 */
public class CategoryCollection
{
    /**
     * Source of the selection, expansion and context-menu state; together with masterCategory it
     * also defines equals and hashCode.
     */
    private CategoriesPane categoriesPane = null;

    /**
     * Fetched once in the constructor from the pane for the master category; every index-based
     * method (expand, collapse, selectCategory, isCategorySelected, getCategoryIndex) reads
     * positions from this collection.
     */
    private MultiCategoryItemCollection multiCategoryItemCollection;

    private String masterCategory;

    /**
     * Filled by getCategoriesByCatalogID; entries are never removed here, so a catalog keeps the
     * Categories object built the first time it was asked for.
     */
    private Map<Integer, Categories> categoriesByCatalogID = new HashMap<Integer, Categories>();

    /**
     * Package-private; the listener adapters below call it to rebuild an equal view whenever they
     * convert an event.
     */
    CategoryCollection(CategoriesPane categoriesPane, String masterCategory)
    {
        this.categoriesPane = categoriesPane;
        this.masterCategory = masterCategory;
        this.multiCategoryItemCollection = categoriesPane
            .getMultiCategoryItemCollection(this.masterCategory);
    }

    public void addCategory(int catalogID, int categoryID)
    {
        // Adds the catalog/category ID pair to the shared item collection; getCatalogIDs reports
        // the catalogs added this way.
        this.multiCategoryItemCollection.addItem(catalogID, categoryID);
    }

    public void removeCategory(int catalogID, int categoryID)
    {
        // Removes the pair from the shared item collection; a Categories object already cached for
        // that catalog stays in the map.
        this.multiCategoryItemCollection.removeItem(catalogID, categoryID);
    }

    /**
     * Return the context menu for this category collection
     */
    public Menu getContextMenu()
    {
        // getSelectionContextMenu makes the same call and differs only by passing true instead of
        // false.
        return this.categoriesPane.getContextMenu(this.masterCategory, false);
    }

    /**
     * Return the selection context menu for this category collection
     */
    public Menu getSelectionContextMenu()
    {
        return this.categoriesPane.getContextMenu(this.masterCategory, true);
    }

    /**
     * Returns the IDs of the catalogs that were added to the category collection (see
     * {@link #addCategory(int, int)})
     * 
     * @return array of catalogIDs
     */
    public int[] getCatalogIDs()
    {
        // Converts the item collection's catalog IDs into an int array.
        return CollectionUtilities.toIntArray(this.multiCategoryItemCollection.getCatalogIDs());
    }

    /**
     * Returns the categories for the specified catalog
     * 
     * @param ID
     */
    public synchronized Categories getCategoriesByCatalogID(int ID)
    {
        // The method is synchronized on this, so two threads asking for the same uncached ID
        // cannot each build and store a separate Categories.
        if (this.categoriesByCatalogID.containsKey(ID))
        {
            return this.categoriesByCatalogID.get(ID);
        }
        // Builds the Categories from two sources for the catalog: this master category's category
        // items, and the record items of the window's main record pane, cast to
        // RecordItemCollection.
        CategoryItemCollection categoryItemCollection = this.multiCategoryItemCollection
            .getCategoryItemCollection(ID);
        RecordItemCollection recordItemCollection = (RecordItemCollection)this.categoriesPane
            .getCollectionWindow().getMainRecordPane().getMultiItemCollection()
            .getItemCollection(ID);
        CatalogCollection catalogCollection = new CatalogCollection(recordItemCollection,
            categoryItemCollection);
        Categories categories = catalogCollection.getCategories();
        // Stored so that later calls for the same ID return this same Categories object.
        this.categoriesByCatalogID.put(ID, categories);
        return categories;
    }

    public int countSelectedCategories()
    {
        return this.categoriesPane.getSelectedCategoryCount(this.masterCategory);
    }

    /**
     * Returns the selected category at the specified position of the selection
     * 
     * @param index
     * @return selected category at that position
     */
    public Category getSelectedCategory(int index)
    {
        // Fetches one identifier at position index of the selection and resolves it through the
        // per-catalog cache; for example, index 2 returns the third selected category, whichever
        // catalog it belongs to.
        ItemIdentifier id = this.categoriesPane.getSelection(this.masterCategory, index, 1).get(0);
        return getCategoriesByCatalogID(id.getCatalogID()).getCategoryByID(id.getItemID());
    }

    /**
     * Add the specified listener to be notified when the selection of this category
     * collection changes
     */
    public void addSelectionListener(SelectionListener listener)
    {
        // The adapter is registered with the application-wide selection listeners and is bound to
        // this window's ID and master category, so it drops events for other windows or master
        // categories.
        Application.getInstance().addSelectionListener(
            new CompatibilitySelectionListener(this.categoriesPane.getCollectionWindow().getID(),
                this.masterCategory, listener));
    }

    /**
     * Remove the specified listener from this category collection
     */
    public void removeSelectionListener(SelectionListener listener)
    {
        // Looks up the adapter by the wrapped listener; if that listener was never added, nothing
        // happens.
        CompatibilitySelectionListener compatibilitySelectionListener = CompatibilitySelectionListener
            .findCompatibilitySelectionListener(listener);
        if (compatibilitySelectionListener != null)
        {
            // release restores the static map before the adapter is unregistered, so a listener
            // added twice keeps its earlier adapter findable for a second removal.
            compatibilitySelectionListener.release();
            Application.getInstance().removeSelectionListener(compatibilitySelectionListener);
        }
    }

    /**
     * Get the listeners on this category collection
     */
    public SelectionListener[] getSelectionListeners()
    {
        // Reports only the listeners whose adapters are still in the static map and are bound to
        // this window and master category.
        return CompatibilitySelectionListener.getListeners(
            this.categoriesPane.getCollectionWindow().getID(), this.masterCategory);
    }

    public void addCategoryListener(CategoryListener listener)
    {
        // Unlike selection listeners, category listeners are attached to this collection's item
        // collection rather than to the application.
        multiCategoryItemCollection.addCollectionListener(new CompatibilityCategoryListener(this.categoriesPane.getCollectionWindow().getID(), this.masterCategory, listener));
    }
    
    public void removeCategoryListener(CategoryListener listener)
    {
        // Same lookup-and-release pattern as removeSelectionListener, using the category adapter's
        // own map.
        CompatibilityCategoryListener compatibilityCategoryListener = CompatibilityCategoryListener.findCompatibilityCollectionListener(listener);
        if(compatibilityCategoryListener != null)
        {
        	compatibilityCategoryListener.release();
        	this.multiCategoryItemCollection.removeCollectionListener(compatibilityCategoryListener);
        }
    }

    public CategoryListener[] getCategoryListeners()
    {
		// Reports the listeners whose adapters are registered for this window ID and master
		// category.
		return CompatibilityCategoryListener.getListeners(this.categoriesPane.getCollectionWindow().getID(), this.masterCategory);
    }

    public void exportCategories(File toFile, boolean utf8) throws CumulusException
    {
        try
        {
            // FileOutputStream creates the target file or truncates an existing one.
            OutputStream o = new FileOutputStream(toFile);
            try
            {
                // utf8 chooses between the UTF-8 export format and the local-encoding one.
                Format format = utf8 ? Format.CUMULUS_5_UTF8 : Format.CUMULUS_5_LOCAL_ENCODING;
                // Exports every item of this collection; the null arguments are passed to
                // MetadataExchange unchanged.
                MetadataExchange.exportItems(this.multiCategoryItemCollection, null, o, format,
                    null, null);
            }
            finally
            {
                // Closing in finally releases the file even if the export throws, before the catch
                // below deletes it.
                o.close();
            }
        }
        catch (Exception e)
        {
            // A failed export leaves no partial file behind; any other exception, including one
            // from opening the stream, is rethrown as a CumulusException carrying the same
            // message.
            toFile.delete();
            throw (e instanceof CumulusException ? (CumulusException)e : new CumulusException(
                e.getMessage()));
        }
    }

    public void importCategories(int catalogID, File fromFile) throws CumulusException
    {
        try
        {
            // The local encoding stays the format unless the header scan below finds the UTF-8
            // marker.
            Format format = Format.CUMULUS_5_LOCAL_ENCODING;
            
            // First let's figure out the file encoding version
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(
                new FileInputStream(fromFile), "UTF-8"));
            try
            {
            // The first line must contain the expected export header text, otherwise the import
            // fails with "Wrong format", which the catch below wraps in a CumulusException; an
            // empty file fails the same way.
            String line = reader.readLine();
            if (line == null || line.indexOf("Canto(r) Cumulus(r) Keyword Export") == -1)
            {
                throw new Exception("Wrong format");
            }
            // Scans header lines until the UTF-8 marker or the data marker appears; a header with
            // "%UTF-8" before "%Data" imports as UTF-8, while reaching "%Data" or end of file
            // first keeps the local encoding.
            while ((line = reader.readLine()) != null)
            {
                if (line.equals("%UTF-8"))
                {
                    format = Format.CUMULUS_5_UTF8;
                    break;
                }
                if (line.equals("%Data"))
                {
                    break;
                }
            }
            }
            finally
            {
                // The header reader is closed and the file is reopened from its start, so the
                // import reads the whole file, header included.
                reader.close();
            }
            
            FileInputStream fileInputStream = new FileInputStream(fromFile);
            InputStream inputStream = new BufferedInputStream(fileInputStream);
            try
            {
            // available() on the freshly opened, unread FileInputStream is the length handed to
            // the import.
            int length = fileInputStream.available();
            // Items are imported only into the category item collection of the given catalog.
            MetadataExchange.importItems(inputStream, length, null,
                this.multiCategoryItemCollection.getCategoryItemCollection(catalogID), format, null,
                null);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            // Unlike the export, a failed import leaves the source file in place.
            throw (e instanceof CumulusException ? (CumulusException)e : new CumulusException(
                e.getMessage()));
        }
    }

    /**
     * Expand all the categories in the collection
     */
    public void expandAll()
    {
        // Reads every identifier from position 0 up to the item count and makes that the expanded
        // set, replacing whatever set the pane held before.
        List<ItemIdentifier> identifiers = this.multiCategoryItemCollection.getItemIDs(0, this.multiCategoryItemCollection.getItemCount());
        this.categoriesPane.setExpandedCategories(masterCategory, identifiers);
    }

    /**
     * Collapse all the categories in the collection
     */
    public void collapseAll()
    {
        // Passing an empty set collapses every category.
        this.categoriesPane.setExpandedCategories(masterCategory, Collections.<ItemIdentifier>emptySet());
    }

    /**
     * Expand the category at the specified position
     * 
     * @param index
     */
    public void expand(int index)
    {
        // Read-modify-write of the pane's expanded set: the identifier at index is added and the
        // whole set is written back, so categories that were already expanded stay expanded.
        Set<ItemIdentifier> expandedCategories = this.categoriesPane.getExpandedCategories(this.masterCategory);
        expandedCategories.addAll(this.multiCategoryItemCollection.getItemIDs(index, 1));
        this.categoriesPane.setExpandedCategories(masterCategory, expandedCategories);
    }

    /**
     * Collapse the category at the specified position
     * 
     * @param index
     */
    public void collapse(int index)
    {
        Set<ItemIdentifier> expandedCategories = this.categoriesPane.getExpandedCategories(this.masterCategory);
        // Only the identifier at index is removed; other expanded categories are kept when the set
        // is written back.
        expandedCategories.removeAll(this.multiCategoryItemCollection.getItemIDs(index, 1));
        this.categoriesPane.setExpandedCategories(masterCategory, expandedCategories);
    }

    /**
     * Check whether the cateogory at the specified position is expanded
     * 
     * @param index
     * @return <code>true</code> if the category is expanded,<code>false</code> otherwise
     */
    public boolean isExpanded(int index)
    {
        // index is a position in the item collection, not in the selection or in the expanded set.
        ItemIdentifier id = this.multiCategoryItemCollection.getItemIDs(index, 1).get(0);
        Set<ItemIdentifier> expandedCategories = this.categoriesPane.getExpandedCategories(this.masterCategory);
        return expandedCategories.contains(id);
    }

    /**
     * Check whether the cateogory at the specified position is collapsed
     * 
     * @param index
     * @return <code>true</code> if the category is collapsed,<code>false</code> otherwise
     */
    public boolean isCollapsed(int index)
    {
        // A category counts as collapsed exactly when it is not in the expanded set.
        return !isExpanded(index);
    }

    /**
     * Select the category at the specified position
     * 
     * @param index
     */
    public void selectCategory(int index)
    {
        ItemIdentifier id = this.multiCategoryItemCollection.getItemIDs(index, 1).get(0);
        
        // Reads the full current selection, from position 0 for the selected count, so the new
        // identifier is appended to it and the whole list is written back.
        List<ItemIdentifier> identifierList = this.categoriesPane.getSelection(masterCategory, 0, this.categoriesPane.getSelectedCategoryCount(masterCategory));
        if (identifierList.add(id))
        {
            this.categoriesPane.setSelection(masterCategory, identifierList);
        }
    }

    /**
     * Deselect the category at the specified position
     * 
     * @param index
     */
    public void deselectCategory(int index)
    {
        ItemIdentifier id = this.multiCategoryItemCollection.getItemIDs(index, 1).get(0);
        
        List<ItemIdentifier> identifierList = this.categoriesPane.getSelection(masterCategory, 0, this.categoriesPane.getSelectedCategoryCount(masterCategory));
        // The pane's selection is updated only when the identifier was actually present in the
        // list.
        if (identifierList.remove(id))
        {
            this.categoriesPane.setSelection(masterCategory, identifierList);
        }
    }

    /**
     * Deselect all categories
     */
    public void deselectAll()
    {
        // Setting an empty selection clears it.
        this.categoriesPane.setSelection(masterCategory, Collections.<ItemIdentifier> emptySet());
    }

    /**
     * Select all categories
     */
    public void selectAll()
    {
        // Replaces the selection with every identifier from position 0 up to the item count.
        List<ItemIdentifier> identifiers = this.multiCategoryItemCollection.getItemIDs(0, this.multiCategoryItemCollection.getItemCount());
        this.categoriesPane.setSelection(this.masterCategory, identifiers);
    }

    /**
     * Check whether the cateogory at the specified position is selected
     * 
     * @param index
     * @return <code>true</code> if the category is selected,<code>false</code> otherwise
     */
    public boolean isCategorySelected(int index)
    {
        ItemIdentifier id = this.multiCategoryItemCollection.getItemIDs(index, 1).get(0);
        
        // The whole selection is fetched on every call and searched linearly.
        List<ItemIdentifier> identifierList = this.categoriesPane.getSelection(masterCategory, 0, this.categoriesPane.getSelectedCategoryCount(masterCategory));
        return identifierList.contains(id);
    }

    /**
     * Returns the index of the specified category in the collection
     * 
     * @param catalogID
     * @param categoryID
     * @return int index of the category
     */
    public int getCategoryIndex(int catalogID, int categoryID)
    {
        // Linear search over all identifiers; following List.indexOf, it returns -1 when the pair
        // is not in the collection.
        List<ItemIdentifier> identifiers = this.multiCategoryItemCollection.getItemIDs(0, this.multiCategoryItemCollection.getItemCount());
        return identifiers.indexOf(new ItemIdentifier(catalogID, categoryID));
    }

    /**
     * Returns an iterator over all selected categories
     */
    public Iterator getSelectedCategoriesIterator()
    {
        return new Iterator()
        {
            // The selection is captured once, when the iterator is created, so later selection
            // changes are not seen; each category is still resolved only when next returns it.
            List<ItemIdentifier> identifierList = categoriesPane.getSelection(masterCategory, 0, categoriesPane.getSelectedCategoryCount(masterCategory));
            
            int i = 0;
            
            public void remove()
            {
                // Removal is not supported, because this iterator only reads a copy of the
                // selection.
                throw new UnsupportedOperationException();
            }

            public boolean hasNext()
            {
                return i < this.identifierList.size(); 
            }

            public Object next()
            {
                ItemIdentifier id = this.identifierList.get(i++);
                // Resolves through the outer instance's cache, so categories from the same catalog
                // share one Categories object.
                return getCategoriesByCatalogID(id.getCatalogID()).getCategoryByID(id.getItemID());
            }
        };
    }

    /**
     * Returns the master category name for this category collection
     * 
     * @return master category name
     */
    public String getMasterCategoryName()
    {
        return this.masterCategory;
    }

    public int findCategories(String query, int combineMode) throws CumulusException
    {
        // Runs the query with no find flags and the default locale; the int combineMode is
        // converted with CombineMode.find.
        this.multiCategoryItemCollection.find(query, EnumSet.noneOf(FindFlag.class), CombineMode.find(combineMode), Locale.getDefault());
        // Returns the collection's item count after the find has run.
        return this.multiCategoryItemCollection.getItemCount();
    }

    public void findAllCategories()
    {
        // Counterpart to findCategories, running findAll on the same item collection.
        this.multiCategoryItemCollection.findAll();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        CategoryCollection other = (CategoryCollection)obj;
        // Two views are equal when they share the pane and the master category name, so the fresh
        // collections built by the adapters equal the ones callers already hold.
        if (!this.categoriesPane.equals(other.categoriesPane))
        {
            return false;
        }
        return this.masterCategory.equals(other.masterCategory);
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares; for example, a pane hash of 5 and a
        // name hash of 7 give 31*5+7 = 162.
        return 31 * this.categoriesPane.hashCode() + this.masterCategory.hashCode();
    }
    
    /**
     * Adapts the application's generic selection listener to a SelectionListener, scoped to one
     * window ID and one master category.
     */
    private static class CompatibilitySelectionListener implements com.norridex.cumulus.ui.events.SelectionListener<Application>
    {
        private final int collectionWindowID;

        private final String masterCategory;

        /**
         * The wrapped listener, which is also this adapter's key in the static map.
         */
        private SelectionListener listener;

        /**
         * The adapter that held the same key when this one was constructed, or null; release puts
         * it back.
         */
        private final CompatibilitySelectionListener previous;

        /**
         * One adapter per listener key; registering the same listener again replaces its entry,
         * and the replaced adapter is found again once the latest is released.
         */
        private static final Map<SelectionListener, CompatibilitySelectionListener> listeners = new HashMap<SelectionListener, CompatibilitySelectionListener>();

        CompatibilitySelectionListener(int collectionWindowID, String masterCategory,
            SelectionListener listener)
        {
            this.collectionWindowID = collectionWindowID;
            this.masterCategory = masterCategory;
            this.listener = listener;

            synchronized (listeners)
            {
                // Registration happens in the constructor, so every adapter is findable as soon as
                // it exists; put returns the adapter it displaces, which becomes previous.
                previous = listeners.put(listener, this);
            }
        }

        static CompatibilitySelectionListener findCompatibilitySelectionListener(
            SelectionListener listener)
        {
            synchronized (listeners)
            {
                return listeners.get(listener);
            }
        }

        /**
         * Example: adding L twice builds A1 and then A2, so the map holds L->A2 with A2.previous =
         * A1; the first removal releases A2 and restores L->A1, and the second releases A1 and
         * removes L.
         */
        public void release()
        {
            synchronized (listeners)
            {
                if (this.previous != null)
                {
                    listeners.put(this.listener, this.previous);
                }
                else
                {
                    listeners.remove(this.listener);
                }
            }
        }

        public static SelectionListener[] getListeners(int collectionWindowID, String masterCategory)
        {
            List<SelectionListener> listenersForID = new ArrayList<SelectionListener>();

            synchronized (listeners)
            {
                // Iterates while holding the map lock, so concurrent registration cannot change
                // the map during the scan.
                for (Entry<SelectionListener, CompatibilitySelectionListener> entry : listeners
                    .entrySet())
                {
                    CompatibilitySelectionListener compatibilitySelectionListener = entry.getValue();
                    if (compatibilitySelectionListener.collectionWindowID == collectionWindowID
                        && compatibilitySelectionListener.masterCategory.equals(masterCategory))
                    {
                        listenersForID.add(entry.getKey());
                    }
                }
            }

            return listenersForID.toArray(new SelectionListener[listenersForID.size()]);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.norridex.cumulus.ui.events.SelectionListener#selectionChanged(com.norridex.cumulus.ui
         * .events.SelectionChangedEventObject)
         */
        public void selectionChanged(SelectionChangedEventObject<Application> e)
        {
            // Ignores events from other windows.
            if (e.getCollectionWindowID() != this.collectionWindowID)
            {
                return;
            }

            // Ignores events for other master categories.
            if (!this.masterCategory.equals(e.getMasterCategoryName()))
            {
                return;
            }

            // Looks up the window by ID when the event arrives and fetches its categories pane, to
            // build a fresh CategoryCollection that serves as both arguments of the
            // SelectionEvent.
            CollectionWindow collectionWindow = Application.getInstance().getCollectionWindow(
                this.collectionWindowID);
            
            CategoriesPane categoriesPane = (CategoriesPane)collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
            
            CategoryCollection collection = new CategoryCollection(categoriesPane, this.masterCategory);
            try
            {
                this.listener.selectionChanged(new SelectionEvent(collection, collection));
            }
            catch (Exception ex)
            {
                // An exception thrown by the wrapped listener is printed and not passed back to
                // the event source.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adapts a collection listener to a CategoryListener, using the same registration, chaining
     * and filtering scheme as the selection adapter but with its own static map.
     */
    private static class CompatibilityCategoryListener implements CollectionListener<MultiItemCollection>
    {
        private final int collectionWindowID;

        private final String masterCategory;

        private CategoryListener listener;

        private final CompatibilityCategoryListener previous;

        /**
         * One adapter per CategoryListener key; put, previous and release work as in the selection
         * adapter.
         */
        private static final Map<CategoryListener, CompatibilityCategoryListener> listeners = new HashMap<CategoryListener, CompatibilityCategoryListener>();

        CompatibilityCategoryListener(int collectionWindowID, String masterCategory,
            CategoryListener listener)
        {
            this.collectionWindowID = collectionWindowID;
            this.masterCategory = masterCategory;
            this.listener = listener;

            synchronized (listeners)
            {
                previous = listeners.put(listener, this);
            }
        }

        static CompatibilityCategoryListener findCompatibilityCollectionListener(
            CategoryListener listener)
        {
            synchronized (listeners)
            {
                return listeners.get(listener);
            }
        }

        /**
         * Puts the previous adapter back, or removes the key when none existed, as in the
         * selection adapter.
         */
        public void release()
        {
            synchronized (listeners)
            {
                if (this.previous != null)
                {
                    listeners.put(this.listener, this.previous);
                }
                else
                {
                    listeners.remove(this.listener);
                }
            }
        }

        /**
         * Collects the wrapped listeners whose adapters are bound to the given window ID and
         * master category name.
         */
        public static CategoryListener[] getListeners(int collectionWindowID, String masterCategory)
        {
            List<CategoryListener> listenersForID = new ArrayList<CategoryListener>();

            synchronized (listeners)
            {
                for (Entry<CategoryListener, CompatibilityCategoryListener> entry : listeners
                    .entrySet())
                {
                    CompatibilityCategoryListener compatibilityCategoryListener = entry.getValue();
                    if (compatibilityCategoryListener.collectionWindowID == collectionWindowID
                        && compatibilityCategoryListener.masterCategory.equals(masterCategory))
                    {
                        listenersForID.add(entry.getKey());
                    }
                }
            }

            return listenersForID.toArray(new CategoryListener[listenersForID.size()]);
        }

        /**
         * categoryID receives the category's item ID from the collection event.
         */
        private CategoryEvent newCompatibilityEvent(int catalogID, int categoryID)
        {
            // Each converted event gets a fresh view on the window's categories pane for the
            // stored master category.
            CollectionWindow collectionWindow = Application.getInstance().getCollectionWindow(
                this.collectionWindowID);
            
            CategoriesPane categoriesPane = (CategoriesPane)collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);
            
            CategoryCollection categoryCollection = new CategoryCollection(
                categoriesPane, this.masterCategory);

            return new CategoryEvent(categoryCollection, catalogID, categoryID);
        }

        public void collectionItemAdded(CollectionItemAddedEventObject<MultiItemCollection> e)
        {
            try
            {
                // An added item becomes categoryAdded with the event's catalog ID and item ID;
                // listener exceptions are printed and swallowed.
                this.listener.categoryAdded(newCompatibilityEvent(e.getCatalogID(), e.getItemID()));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void collectionItemUpdated(CollectionItemUpdatedEventObject<MultiItemCollection> e)
        {
            try
            {
                // An update uses the updated item ID as the category ID.
                this.listener.categoryModified(newCompatibilityEvent(e.getCatalogID(), e
                    .getUpdatedItemID()));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void collectionItemDeleted(CollectionItemDeletedEventObject<MultiItemCollection> e)
        {
            try
            {
                // A deletion uses the deleted item ID as the category ID.
                this.listener.categoryDeleted(newCompatibilityEvent(e.getCatalogID(), e
                    .getDeletedItemID()));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Content, sorting and catalog add/remove events have no CategoryListener counterpart and
         * are dropped.
         */
        public void collectionContentChanged(
            CollectionContentChangedEventObject<MultiItemCollection> e)
        {
            // nothing to propagate here
        }

        public void collectionSortingChanged(
            CollectionSortingChangedEventObject<MultiItemCollection> e)
        {
            // nothing to propagate here
        }

        public void collectionCatalogAdded(
            CollectionCatalogEventObject<MultiItemCollection> e)
        {
            // nothing to propagate here
        };

        public void collectionCatalogRemoved(
            CollectionCatalogEventObject<MultiItemCollection> e)
        {
            // nothing to propagate here
        };
    }
}
