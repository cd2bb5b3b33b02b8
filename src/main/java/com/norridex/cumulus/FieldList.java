package com.norridex.cumulus;

/**
 * This class represents a list of FieldListEntry objects, each describing
 * a module field.
 *
 * @see FieldListEntry
 */
public abstract class FieldList {
    /**
     * Subclasses supply the storage. Entries are addressed by int position, which the move and
     * remove methods change.
     */
    public abstract CumulusSession getCumulusSession();

    public abstract FieldListEntry addFieldListEntry(GUID moduleClassUID, GUID fieldUID, int listIndex);
    public abstract FieldListEntry addFieldListEntry(GUID moduleClassUID, GUID fieldUID);
    public abstract void addAllMatchingModuleFields();
    public abstract int countFieldListEntries();
    public abstract FieldListEntry getFieldListEntry(int index);
    public abstract void moveFieldListEntry(int fromIndex, int toIndex);
    public abstract void removeFieldListEntry(int i);
}
