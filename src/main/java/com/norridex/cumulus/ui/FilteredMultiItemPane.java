/*
 * Extends the multi-item pane with a parent pane ID and a filter string, each read or written
 * through a private native method; the constructor passes the native handle and pane ID to
 * MultiItemPane.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

/**
 * <code>FilteredMultiItemPane</code>
 */
public class FilteredMultiItemPane extends MultiItemPane
{
    FilteredMultiItemPane(long ptr, GUID paneID)
    {
        super(ptr, paneID);
    }
    
    public GUID getParentPaneID()
    {
        return getParentPaneID1();
    }
    
    private native GUID getParentPaneID1();
    
    public String getFilter()
    {
        return getFilter1();
    }
    
    private native String getFilter1();
    
    public void setFilter(String filter)
    {
        setFilter1(filter);
    }
    
    private native void setFilter1(String filter);
    
}
