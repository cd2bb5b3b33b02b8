/*
 * Stand-in for the native client library: how a collection is sorted: by fields, each in a
 * direction (SortDirection IDs), or free (in the order items were put, which a direction change
 * reverses).
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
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

    /**
     * Moves the thing shown at one position to the place of the one shown at another (after it
     * when moving down) in the free order, which becomes the order. Returns the thing moved.
     */
    <T> T move(List<T> shown, int from, int to, List<T> freeOrder) {
        if (from < 0 || from >= shown.size() || to < 0 || to >= shown.size())
            throw new CumulusException("no item at position " + from + " or " + to);
        T moved = shown.get(from), anchor = shown.get(to);
        set(List.of(), List.of());
        if (!moved.equals(anchor)) {
            freeOrder.remove(moved);
            freeOrder.add(freeOrder.indexOf(anchor) + (to > from ? 1 : 0), moved);
        }
        return moved;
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
