package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Adds all elements of each collection it is given to one collection.
 * @param <T> element type
 */
public class CollectionsAppender<T> extends UnaryProcedure<Collection<T>> {

    private final Collection<T> collection;

    public static <T> CollectionsAppender<T> setAppender() {
        // Duplicates across all given collections are dropped, in first-seen order.
        return new CollectionsAppender<T>(new LinkedHashSet<T>());
    }

    public CollectionsAppender(Collection<T> collection) {
        this.collection = collection;
    }

    public void evaluate(Collection<T> elements) {
        // An empty collection adds nothing; a null one throws NullPointerException.
        collection.addAll(elements);
    }

    /**
     * This returns the live collection, not a snapshot.
     */
    public Collection<T> getCollection() {
        return collection;
    }
}
