/*
 * Holds one sort key: a field's GUID plus an ascending or descending direction, which callers can
 * replace or flip in place.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.SortDirection;

public class SortFieldDescriptor {
	
	private GUID fieldUID;
    private SortDirection sortDirection;

    /**
     * Neither argument is checked, so a null field or direction is stored as given.
     */
    public SortFieldDescriptor(GUID fieldUID, SortDirection sortDirection) {
        this.fieldUID = fieldUID;
        this.sortDirection = sortDirection;
    }
    public GUID getFieldUID() {
        return this.fieldUID;
    }
    public void setFieldUID(GUID fieldUID) {
        this.fieldUID = fieldUID;
    }
    public SortDirection getSortDirection() {
        return this.sortDirection;
    }
    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }
    /**
     * Any direction other than ASCENDING, null included, becomes ASCENDING.
     */
    public void reverseSortDirection() {
        this.sortDirection = this.sortDirection == SortDirection.ASCENDING ? SortDirection.DESCENDING : SortDirection.ASCENDING;
    }
}
