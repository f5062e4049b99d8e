package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creation and copying of collections.
 */
public final class CollectionTools {

    private CollectionTools() {
    }

    public static <T> ArrayList<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> LinkedList<T> newLinkedList() {
        return new LinkedList<T>();
    }

    public static <K, V> HashMap<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedMap() {
        return new LinkedHashMap<K, V>();
    }

    public static <T> HashSet<T> newSet() {
        return new HashSet<T>();
    }

    public static <T> LinkedHashSet<T> newLinkedSet() {
        return new LinkedHashSet<T>();
    }

    /**
     * @return the values as an array
     */
    @SafeVarargs
    public static <T> T[] array(T... values) {
        // Returns the varargs array itself, so changes to it reach the caller's array.
        return values;
    }

    /**
     * @return a modifiable list of the values, in their order
     */
    @SafeVarargs
    public static <T> List<T> list(T... values) {
        // The values are copied, because Arrays.asList is fixed-size and writes through to the
        // array.
        return new LinkedList<T>(Arrays.asList(values));
    }

    /**
     * @return a modifiable set of the values
     */
    @SafeVarargs
    public static <T> Set<T> set(T... values) {
        // Duplicates are kept once, at the place of their first occurrence.
        return new LinkedHashSet<T>(Arrays.asList(values));
    }

    /**
     * @return a modifiable map of the pairs (first is the key, second the value), in their order
     */
    @SafeVarargs
    public static <K, V> Map<K, V> map(Pair<? extends K, ? extends V>... pairs) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            // When a key repeats, the later value wins, but the key keeps its first position in
            // the order.
            result.put(pair.first, pair.second);
        }
        return result;
    }

    /**
     * @return a modifiable map of each key to the value at the same index
     */
    public static <K, V> Map<K, V> map(List<K> keys, List<V> values) {
        // Keys and values must be of the same size.
        Assert.areEqual(keys.size(), values.size(), null);
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (int i = 0; i < keys.size(); i++) {
            // When a key repeats, the value at the later index wins.
            result.put(keys.get(i), values.get(i));
        }
        return result;
    }

    /**
     * @return a modifiable map of each key to the value at the same index
     */
    public static <K, V> Map<K, V> map(K[] keys, V[] values) {
        // Arrays.asList wraps the arrays without copying them; the map built from them is new.
        return map(Arrays.asList(keys), Arrays.asList(values));
    }

    /**
     * Adds the values to the collection.
     */
    @SafeVarargs
    public static <T> void add(Collection<? super T> collection, T... values) {
        Collections.addAll(collection, values);
    }

    /**
     * @return a new collection holding the values of both collections
     */
    public static <T> Collection<T> collect(Collection<? extends T> first, Collection<? extends T> second) {
        // Duplicates are kept, and the elements of first come before those of second.
        Collection<T> result = new ArrayList<T>(first);
        result.addAll(second);
        return result;
    }

    public static <T> List<T> copy(List<T> list) {
        // The copy is shallow: the elements themselves are shared.
        return new ArrayList<T>(list);
    }

    public static <T> Set<T> copy(Set<T> set) {
        // A HashSet copy loses the order of a LinkedHashSet; the same holds for copy(Map). Use
        // copyLinked to keep the order of a map.
        return new HashSet<T>(set);
    }

    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        return new HashMap<K, V>(map);
    }

    /**
     * @return a copy of the map that keeps the order of the entries
     */
    public static <K, V> LinkedHashMap<K, V> copyLinked(Map<K, V> map) {
        return new LinkedHashMap<K, V>(map);
    }
}
