package com.garrobex.serialdevicemanager.utilssio;

import java.util.ArrayList;
import java.util.Iterator;

/** A list whose items are also found by a key (a device's address), in the order they were added. */
public class SearchableList<T> implements Iterable<T> {
    private final ArrayList<String> keys = new ArrayList<String>();
    private final ArrayList<T> items = new ArrayList<T>();

    /** Adds the item, or replaces the one under the same key. */
    public void put(String key, T item) {
        int index = keys.indexOf(key);
        if (index == -1) {
            keys.add(key);
            items.add(item);
        } else {
            items.set(index, item);
        }
    }

    /** Adds the item under its own key, its toString() (a device's address). */
    public void add(T item) {
        put(item.toString(), item);
    }

    public void remove(String key) {
        int index = keys.indexOf(key);
        if (index != -1) {
            keys.remove(index);
            items.remove(index);
        }
    }

    public T get(int index) {
        return items.get(index);
    }

    /** The item under that key, or null. */
    public T get(String key) {
        int index = keys.indexOf(key);
        return index == -1 ? null : items.get(index);
    }

    public void clear() {
        keys.clear();
        items.clear();
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
