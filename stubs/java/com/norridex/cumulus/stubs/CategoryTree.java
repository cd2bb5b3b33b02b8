/*
 * Stand-in for the catalog server, which cannot be had: the category tree of a catalog, made by
 * the saved parent IDs (UID_CAT_PARENT_ID) of its categories. The catalog root category (ID 0)
 * holds the master categories; paths name the categories below it, joined by ':', a ':' in a name
 * doubled. Siblings are in custom order (UID_CAT_CUSTOM_ORDER) where set, else in ID order.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.GUID;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CategoryTree {

    private final TableState categories;

    public CategoryTree(CatalogState catalog) {
        this.categories = catalog.table(Schema.CATEGORIES);
    }

    public boolean exists(int id) {
        return categories.items.containsKey(id);
    }

    /** The parent's ID; -1 for the root. */
    public int parent(int id) {
        if (id == Schema.ROOT_CATEGORY)
            return -1;
        Object parent = categories.item(id).values.get(GUID.UID_CAT_PARENT_ID);
        return parent instanceof Integer ? (Integer) parent : Schema.ROOT_CATEGORY;
    }

    public List<Integer> children(int id) {
        List<ItemState> children = new ArrayList<>();
        for (ItemState item : categories.itemList())
            if (item.id != Schema.ROOT_CATEGORY && parent(item.id) == id)
                children.add(item);
        children.sort(Comparator.comparing((ItemState item) -> (Integer) item.values.getOrDefault(GUID.UID_CAT_CUSTOM_ORDER, Integer.MAX_VALUE))
                .thenComparingInt(item -> item.id));
        return children.stream().map(item -> item.id).collect(java.util.stream.Collectors.toList());
    }

    public String name(int id) {
        Object name = categories.item(id).values.get(GUID.UID_CAT_NAME);
        return name instanceof String ? (String) name : "";
    }

    /** The IDs from the master category down to this one; empty for the root. */
    public List<Integer> pathIDs(int id) {
        List<Integer> path = new ArrayList<>();
        for (int at = id; at != Schema.ROOT_CATEGORY && at != -1; at = parent(at))
            path.add(0, at);
        return path;
    }

    public String path(int id) {
        return CategoryItemCollection.getCategoryTreePath(pathIDs(id).stream().map(this::name).collect(java.util.stream.Collectors.toList()));
    }

    /** The category at a path below a start category, or -1. */
    public int find(int start, String path) {
        int at = start;
        for (String name : splitPath(path)) {
            at = child(at, name);
            if (at == -1)
                return -1;
        }
        return at;
    }

    /** The first category of that name just below a parent, or -1. */
    public int child(int parent, String name) {
        for (int child : children(parent))
            if (name(child).equals(name))
                return child;
        return -1;
    }

    /** The names of a path: split at single colons, doubled colons made single. */
    public static List<String> splitPath(String path) {
        List<String> names = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == ':' && i + 1 < path.length() && path.charAt(i + 1) == ':') {
                name.append(':');
                i++;
            } else if (c == ':') {
                names.add(name.toString());
                name.setLength(0);
            } else {
                name.append(c);
            }
        }
        names.add(name.toString());
        return names;
    }

    public int level(int id) {
        return pathIDs(id).size();
    }

    /** The categories below one, in tree order (pre-order), without it. */
    public List<Integer> below(int id) {
        List<Integer> below = new ArrayList<>();
        for (int child : children(id)) {
            below.add(child);
            below.addAll(below(child));
        }
        return below;
    }

    /** Orders category IDs as the category tree does (pre-order). */
    public Comparator<Integer> order() {
        List<Integer> order = below(Schema.ROOT_CATEGORY);
        return Comparator.comparingInt(order::indexOf);
    }

    /** A category can move under another that exists and is neither itself nor below it. */
    public boolean canBeChildOf(int id, int parent) {
        return exists(parent) && id != parent && id != Schema.ROOT_CATEGORY && !below(id).contains(parent);
    }
}
