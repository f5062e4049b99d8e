/*
 * Collects the elements handed to it, one per evaluate call, into a collection that is read back
 * afterwards through getCollection.
 */
package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Adds each element it is given to a collection.
 * @param <T> element type
 */
public class CollectionAppender<T> extends UnaryProcedure<T> {

    private final Collection<T> collection;

    public static <T> CollectionAppender<T> listAppender() {
        return new CollectionAppender<T>(new ArrayList<T>());
    }

    /**
     * Backed by a LinkedHashSet, so duplicate elements are dropped and the first-seen order is
     * kept.
     */
    public static <T> CollectionAppender<T> setAppender() {
        return new CollectionAppender<T>(new LinkedHashSet<T>());
    }

    /**
     * The given collection is stored as is, so the caller's reference sees every addition.
     */
    public CollectionAppender(Collection<T> collection) {
        this.collection = collection;
    }

    public void evaluate(T element) {
        collection.add(element);
    }

    public Collection<T> getCollection() {
        return collection;
    }
}
