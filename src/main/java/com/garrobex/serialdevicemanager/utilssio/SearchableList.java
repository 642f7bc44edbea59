// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.utilssio;

import java.util.Iterator;

public class SearchableList<T> implements Iterable<T> {
    public T get(int index) {
        throw new UnsupportedOperationException("scaffold");
    }

    public T get(String key) {
        throw new UnsupportedOperationException("scaffold");
    }

    public int size() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public Iterator<T> iterator() {
        throw new UnsupportedOperationException("scaffold");
    }
}
