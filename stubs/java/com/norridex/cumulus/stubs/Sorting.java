/*
 * Stand-in for the native client library: how a collection is sorted: by fields, each in a
 * direction (SortDirection IDs), or free (in the order items were put, which a direction change
 * reverses).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.SortDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

public final class Sorting {

    private final List<GUID> fields = new ArrayList<>();
    private final List<Integer> directions = new ArrayList<>();
    private int freeDirection = SortDirection.ASCENDING.getID();

    void copyFrom(Sorting other) {
        set(other.fields, other.directions);
        freeDirection = other.freeDirection;
    }

    Sorting copy() {
        Sorting copy = new Sorting();
        copy.copyFrom(this);
        return copy;
    }

    /** Sorts by these fields; none: free. */
    void set(List<GUID> sortFields, List<Integer> sortDirections) {
        fields.clear();
        fields.addAll(sortFields);
        directions.clear();
        directions.addAll(sortDirections);
    }

    public List<GUID> fields() {
        return new ArrayList<>(fields);
    }

    public List<Integer> directions() {
        return new ArrayList<>(directions);
    }

    /** The direction of the first field, or of the free order. */
    public int direction() {
        return fields.isEmpty() ? freeDirection : directions.get(0);
    }

    /** Sets the direction of the first field, or of the free order, which then reverses. */
    <T> void setDirection(int direction, List<T> freeOrder) {
        if (!fields.isEmpty()) {
            directions.set(0, direction);
        } else {
            if (direction != freeDirection)
                Collections.reverse(freeOrder);
            freeDirection = direction;
        }
    }

    /** What fireCollectionSortingChanged tells after the catalog: sorted by fields?, free direction, fields, directions. */
    Object[] eventArguments() {
        return new Object[] { !fields.isEmpty(), freeDirection, fields.toArray(new GUID[0]), directions.stream().mapToInt(Integer::intValue).toArray() };
    }

    /** Sorts things by their values of the fields (stable: equal ones keep their order); free: as they are. */
    <T> void sort(List<T> things, BiFunction<T, GUID, Object> value) {
        if (!fields.isEmpty())
            things.sort(Values.order(fields, directions, value));
    }
}
