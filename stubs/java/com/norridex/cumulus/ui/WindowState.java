/*
 * Stand-in for the desktop client host: one collection window (what a ui.CollectionWindow's handle
 * stands for): the catalogs it shows, its panes, and the collections its record and categories
 * panes show, made through the API from its catalogs when first asked for.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.CategoryTree;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.Schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class WindowState {

    final int id;
    final CumulusSession session;
    /** The catalogs the window shows, by ID. */
    final Map<Integer, Catalog> catalogs = new ConcurrentSkipListMap<>();
    final Map<GUID, PaneState> panes = new LinkedHashMap<>();
    /** The main record pane and the filtered panes below it, top down. */
    final List<GUID> recordPanes = new CopyOnWriteArrayList<>();
    volatile GUID focusedPane = CollectionWindow.PANE_ID_MAIN_RECORD_VIEW;
    volatile GUID lastFocusedRecordPane = CollectionWindow.PANE_ID_MAIN_RECORD_VIEW;
    private MultiRecordItemCollection records;
    private final Map<String, MultiCategoryItemCollection> categories = new ConcurrentHashMap<>();

    WindowState(int id, CumulusSession session, MultiRecordItemCollection records) {
        this.id = id;
        this.session = session;
        this.records = records;
        addPane(CollectionWindow.PANE_ID_MAIN_RECORD_VIEW, MultiItemPane.class, null);
        addPane(CollectionWindow.PANE_ID_COLLECTION_BASKET, MultiItemPane.class, null);
        addPane(CollectionWindow.PANE_ID_CATEGORIES, CategoriesPane.class, null);
        addPane(CollectionWindow.PANE_ID_CALENDAR, CalendarPane.class, null);
        addPane(CollectionWindow.PANE_ID_THUMBNAIL, SingleItemPane.class, null);
        addPane(CollectionWindow.PANE_ID_PREVIEW, SingleItemPane.class, null);
        addPane(CollectionWindow.PANE_ID_RECORD_ITEM_INFO, SingleItemPane.class, null);
        addPane(CollectionWindow.PANE_ID_CATEGORY_ITEM_INFO, SingleItemPane.class, null);
    }

    synchronized PaneState addPane(GUID paneID, Class<? extends Pane> type, GUID parent) {
        PaneState pane = new PaneState(this, paneID, type, parent);
        panes.put(paneID, pane);
        if (type == FilteredMultiItemPane.class || paneID.equals(CollectionWindow.PANE_ID_MAIN_RECORD_VIEW))
            recordPanes.add(paneID);
        return pane;
    }

    synchronized PaneState pane(GUID paneID) {
        return panes.get(paneID);
    }

    synchronized List<PaneState> paneList() {
        return new ArrayList<>(panes.values());
    }

    PaneState categoriesPane() {
        return pane(CollectionWindow.PANE_ID_CATEGORIES);
    }

    /** The records the main record pane shows: all records of the window's catalogs, unless the window was opened on a collection. */
    synchronized MultiRecordItemCollection records() {
        if (records == null) {
            records = session.newMultiRecordItemCollection();
            for (Catalog catalog : catalogs.values())
                records.addItemCollection(catalog.newRecordItemCollection(true));
        }
        return records;
    }

    /** A copy of the records the window shows, for a clone of it; null while they are all records of its catalogs. */
    synchronized MultiRecordItemCollection recordsCopy() {
        return records == null ? null : records.clone(false);
    }

    /**
     * What a record pane shows: the main pane the window's records; a filtered pane the items of
     * the pane above it that pass its filter (a live filter under the pane's ID); the collection
     * basket what the user puts in it.
     */
    synchronized MultiItemCollection collection(PaneState pane) {
        if (pane.id.equals(CollectionWindow.PANE_ID_MAIN_RECORD_VIEW))
            return records();
        if (pane.collection == null && pane.parent == null)
            pane.collection = session.newMultiRecordItemCollection();
        if (pane.collection == null) {
            pane.collection = collection(pane(pane.parent)).clone(false);
            if (!pane.filter.isEmpty())
                pane.collection.addFilter(pane.id.toString(), pane.filter, Locale.getDefault());
        }
        return pane.collection;
    }

    /** Sets a filtered pane's filter: what it shows is made again when next asked for. */
    synchronized void setFilter(PaneState pane, String filter) {
        pane.filter = filter;
        pane.collection = null;
    }

    /** The categories that the categories pane shows under a master category, from every catalog of the window that has it. */
    MultiCategoryItemCollection categories(String masterCategory) {
        return categories.computeIfAbsent(masterCategory, name -> {
            MultiCategoryItemCollection collection = session.newMultiCategoryItemCollection();
            for (Catalog catalog : catalogs.values())
                if (tree(catalog.getID()).child(Schema.ROOT_CATEGORY, name) != -1)
                    collection.addItemCollection(catalog.newCategoryItemCollection(name));
            return collection;
        });
    }

    synchronized void addCatalog(Catalog catalog) {
        catalogs.put(catalog.getID(), catalog);
        if (records != null)
            records.addItemCollection(catalog.newRecordItemCollection(true));
        categories.clear();
    }

    synchronized void removeCatalog(int catalogID) {
        catalogs.remove(catalogID);
        if (records != null)
            records.removeItemCollection(catalogID);
        categories.clear();
    }

    /** The master categories: the top-level categories of the window's catalogs, by name. */
    List<String> masterCategories() {
        Set<String> names = new LinkedHashSet<>();
        for (Catalog catalog : catalogs.values()) {
            CategoryTree tree = tree(catalog.getID());
            for (int id : tree.children(Schema.ROOT_CATEGORY))
                names.add(tree.name(id));
        }
        return new ArrayList<>(names);
    }

    /** The ID of a category's parent category; the root's (0) for a top-level category. */
    int parentOf(int catalogID, int categoryID) {
        return tree(catalogID).parent(categoryID);
    }

    private CategoryTree tree(int catalogID) {
        OpenCatalog open = Handles.of(catalogs.get(catalogID));
        return new CategoryTree(open.catalog);
    }
}
