/*
 * Wraps a native collection window, identified by a native handle and an integer ID. Each public
 * operation delegates to a private native method with a 1 suffix. The two pane factories bind the
 * pane they return to this window, and the main record pane is fetched once and cached. Equality
 * and hashing use only the ID, and finalize releases the native side.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

import java.util.Arrays;
import java.util.List;

/**
 * <code>CollectionWindow</code>
 */
public class CollectionWindow
{
    public static final GUID PANE_ID_CALENDAR = new GUID(
        "{92570cc9-5e8c-4705-bd68-8838a3f3b90d}");

    public static final GUID PANE_ID_THUMBNAIL = new GUID(
        "{17bd44f0-6d23-4667-8a95-f0838373e21a}");

    public static final GUID PANE_ID_PREVIEW = new GUID(
        "{4ee98a0d-705b-45fb-af2c-a309697ddfbf}");

    public static final GUID PANE_ID_MAIN_RECORD_VIEW = new GUID(
        "{e65e2bb7-5447-4e38-9ab1-6b81d10ceaf1}");

    public static final GUID PANE_ID_COLLECTION_BASKET = new GUID(
        "{afe82cc2-bb07-4da7-a9f0-995bd567bbcc}");

    public static final GUID PANE_ID_CATEGORIES = new GUID(
        "{125dee30-3245-4b6d-acb6-0864337b0023}");

    public static final GUID PANE_ID_RECORD_ITEM_INFO = new GUID(
        "{2fbba4f5-7d08-45b6-b693-5417f5b8f54a}");

    public static final GUID PANE_ID_CATEGORY_ITEM_INFO = new GUID(
        "{ed6e7ac0-340a-4065-9185-adacf53ba87f}");

    /**
     * Native handle stored by the private constructor; the Java code here only keeps it.
     */
    private long m_native = 0;

    /**
     * Identity of the window, used by equals and hashCode and by the listener adapters in
     * CategoryCollection.
     */
    private int id;
    
    private MultiItemPane mainRecordPane = null;
    
    /**
     * The only constructor is private.
     */
    private CollectionWindow(long ptr,int id)
    {
        this.m_native = ptr;
        this.id = id;
    }

    public Pane getPane(GUID paneID)
    {
        Pane pane = getPane1(paneID);
        // Each call binds the returned pane to this window before handing it out.
        pane.setCollectionWindow(this);
        return pane;
    }

    private native Pane getPane1(GUID paneID);
    
    public FilteredMultiItemPane createFilteredMultiItemPane()
    {
        FilteredMultiItemPane pane = createFilteredMultiItemPane1();
        // Binds the newly created pane to this window, in the same way as getPane.
        pane.setCollectionWindow(this);
        return pane;
    }
    
    private native FilteredMultiItemPane createFilteredMultiItemPane1();
    
    public synchronized MultiItemPane getMainRecordPane()
    {
        // Fetched lazily while holding the instance lock, so concurrent callers share one main
        // record pane.
        if (this.mainRecordPane == null)
        {
            this.mainRecordPane = (MultiItemPane) getPane(PANE_ID_MAIN_RECORD_VIEW);
        }
        return this.mainRecordPane;
    }

    public List<GUID> getVisiblePaneIDs()
    {
        // Arrays.asList returns a fixed-size list backed by the array from native code.
        return Arrays.asList(getVisiblePaneIDs1());
    }

    private native GUID[] getVisiblePaneIDs1();

    public List<GUID> getMainRecordPaneHierarchy()
    {
        return Arrays.asList(getMainRecordPaneHierarchy1());
    }

    private native GUID[] getMainRecordPaneHierarchy1();
    
    public int getID()
    {
        return this.id;
    }
    
    public GUID getFocusedPaneID()
    {
        return getFocusedPaneID1();
    }
    
    private native GUID getFocusedPaneID1();
    
    public GUID getLastFocusedRecordItemPaneID()
    {
        return getLastFocusedRecordItemPaneID1();
    }
    
    private native GUID getLastFocusedRecordItemPaneID1();
    
    public void addCatalog(int catalogID)
    {
        addCatalog1(catalogID);
    }
    
    private native void addCatalog1(int catalogID);
    
    public void removeCatalog(int catalogID)
    {
        removeCatalog1(catalogID);
    }
    
    private native void removeCatalog1(int catalogID);
    
    public void close()
    {
        close1();
    }

    private native void close1();

    @Override
    public CollectionWindow clone()
    {
        return clone1();
    }

    private native CollectionWindow clone1();
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || !obj.getClass().equals(getClass()))
        {
            return false;
        }
        CollectionWindow other = (CollectionWindow)obj;
        // Two wrappers with the same ID are equal even if their native handles differ.
        return this.id == other.id;
    }

    @Override
    public int hashCode()
    {
        return this.id;
    }

    @Override
    protected void finalize()
    {
        // Native cleanup runs first; any Throwable from Object.finalize is swallowed.
        finalizeNative1();
        try
        {
            super.finalize();
        }
        catch (Throwable t)
        {
        }
    }

    private native void finalizeNative1();
}
