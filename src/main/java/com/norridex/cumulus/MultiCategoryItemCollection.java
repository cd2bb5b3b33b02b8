package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Holds category items from several catalogs; every lookup here takes a catalog ID together with
 * an item ID.
 */
public class MultiCategoryItemCollection extends MultiItemCollection {
    /**
     * <p>
     * This constructor initializes a Java MultiCategoryItemCollection object with a given native object.
     * </p>
     * <p>
     * This constructor is NOT for public consumption.
     * </p>
     *
     * @param nativeObject
     * The native object for this Java object.
     */
    MultiCategoryItemCollection(long nativeObject) {
        super(nativeObject,"Categories");
    }
    /**
     * <p>
     * This method makes a copy of this MultiCategoryItemCollection object, optionally as an empty clone.
     * </p>
     *
     * @param empty
     * A value indicating if the new collection should be created empty.
     *
     * @return A new MultiCategoryItemCollection object instance, encapsulating the newly created native object.
     */
    @Override
    public MultiCategoryItemCollection clone(boolean empty) {
        return (MultiCategoryItemCollection) super.clone(empty);
    }
    /**
     * <p>
     * This method retrieves the IDs of the catalogs that participate in a given multi-catalog collection.
     * </p>
     *
     * @return A List of Integer objects that represent the IDs of the catalogs that participate in a given multi-catalog collection.
     */
    @Override
    public List<Integer> getCatalogIDs() {
        return CollectionUtilities.toList(getCatalogIDsInOrder1());
    }

    /**
     * Generic lookup; returns the same CategoryItem as getCategoryItemByID, typed as Item.
     */
    @Override
    public Item getItemByID(int catalogID, int itemID) throws ItemNotFoundException, CumulusException{
        return getCategoryItemByID1(catalogID,itemID);
    }
    /**
     * <p>
     * This method retrieves a category item from the collection.
     * </p>
     *
     * @param catalogID The ID of the category tree catalog to which the target category belongs.
     * @param itemID The ID of the category in question that is returned.
     *
     * @return The CategoryItem object that represents the target category in the collection.
     */
    public CategoryItem getCategoryItemByID(int catalogID, int itemID) throws ItemNotFoundException, CumulusException{
        return getCategoryItemByID1(catalogID,itemID);
    }
    /**
     * Convenience overload; id must not be null, as its catalog and item IDs are read directly.
     */
    public CategoryItem getCategoryItemByID(ItemIdentifier id) throws ItemNotFoundException, CumulusException{
        return getCategoryItemByID(id.getCatalogID(),id.getItemID());
    }

    private native CategoryItem  getCategoryItemByID1(int catalogID, int itemID);

    /**
     * <p>
     * This method retrieves the portion of a multi-category item collection that contains the category items from a given catalog.
     * </p>
     *
     * @param catalogID The ID of the category tree catalog whose category items are returned.
     *
     * @return A CategoryItemCollection object that contains category items from the given catalog.
     */
    @Override
    public ItemCollection getItemCollection(int catalogID) throws InvalidArgumentException, CumulusException{
        return getCategoryItemCollection(catalogID);
    }
    public CategoryItemCollection getCategoryItemCollection(int catalogID) throws InvalidArgumentException, CumulusException{
        return getCategoryItemCollection1(catalogID);
    }

    private native CategoryItemCollection getCategoryItemCollection1(int catalogID);

    /**
     * hasNext() moves the walk forward by one item at most once per next(); further hasNext()
     * calls give the same answer. next() hands back what that step found.
     */
    @Override public Iterator<Item> iterator() {
        return new Iterator<Item>() {

            // The catalog IDs are fetched once, when the iterator is created, and the catalogs are
            // visited in that order.
            final Iterator<Integer> catalogIDs = getCatalogIDs().iterator();
            CategoryItem lastCategoryItem = null;
            Exception lastError = null;
            boolean advanced = false;

            // Advances to the next category item; stops for good once the catalogs run out
            public boolean hasNext() {
                if(advanced)
                    return lastError == null && lastCategoryItem != null;
                try{
                    // When the catalogs run out, catalogIDs.next() throws NoSuchElementException.
                    // Catching it here is what ends the iteration with false.
                    lastCategoryItem = findNextItem(lastCategoryItem);
                }catch(NoSuchElementException e){
                    lastCategoryItem = null;
                    lastError = e;
                }
                advanced = true;

                return lastError == null && lastCategoryItem != null;
            }

            public Item next() {
                if(!advanced)
                    hasNext();
                advanced = false;
                return lastCategoryItem;
            }

            // Depth-first walk over the category trees of all catalogs
            private CategoryItem findNextItem(CategoryItem lastCategoryItem) {
                // Pre-order walk: take a node's first child, else its next sibling, else the next
                // sibling of the nearest ancestor that has one. When the climb passes the root,
                // the loop moves on to the next catalog.
                do {
                    if(lastCategoryItem == null) {
                        int catalogID = catalogIDs.next();
                        CategoryItemCollection categoryItemCollection = getCategoryItemCollection(catalogID);
                        // The root only seeds the walk; the steps below move past it, so the root
                        // itself is never returned.
                        lastCategoryItem = categoryItemCollection.getCategoryTreeCatalogRootCategory(); // Get the catalog root item itself
                    }

                    CategoryItem firstChildCategoryItem = lastCategoryItem.getFirstChildCategoryItem();
                    if(firstChildCategoryItem != null)
                        return firstChildCategoryItem;

                    CategoryItem nextSiblingCategoryItem = lastCategoryItem.getNextSiblingCategoryItem();
                    if(nextSiblingCategoryItem != null)
                        return nextSiblingCategoryItem;

                    CategoryItem lastParentCategoryItem = lastCategoryItem.getParentCategoryItem();
                    lastCategoryItem = lastParentCategoryItem != null ? lastParentCategoryItem.getNextSiblingCategoryItem() : null;

                    // Climb one ancestor at a time until one has a next sibling or there is no
                    // parent left.
                    while(lastCategoryItem == null && lastParentCategoryItem != null) {
                        lastParentCategoryItem = lastParentCategoryItem.getParentCategoryItem();
                        if(lastParentCategoryItem != null)
                            lastCategoryItem = lastParentCategoryItem.getNextSiblingCategoryItem();
                    }

                } while (lastCategoryItem == null);

                return lastCategoryItem;
            }

            public void remove() {
                // Removes the item last returned by next(), addressed by its catalog ID and item
                // ID.
                removeItem(lastCategoryItem.getCatalogID(), lastCategoryItem.getID());
            }
        };
    }
}
