/*
 * Builds a tree of values in which every node made from one root shares a single map from value to
 * node, so any node can look up any other by value. treeFor starts a new map. newTree, which
 * addLeaf and parent use, passes the same map on, and each constructor call registers its node
 * there. Because HashMap.put replaces an entry, a value added twice maps to the latest node.
 * successorsOf combines that lookup with a node's leaf list.
 */
package com.elrorio.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tree<T> {

    private final T value;
    private Tree<T> parent;
    private final List<Tree<T>> leafs;
    private final Map<T, Tree<T>> trees;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public static <T> Tree<T> treeFor(T value) {
        return new Tree<T>(value, null, new LinkedList<Tree<T>>(), new HashMap<T, Tree<T>>());
    }

    private Tree(T value, Tree<T> parent, List<Tree<T>> leafs, Map<T, Tree<T>> trees) {
        this.value = value;
        this.parent = parent;
        this.leafs = leafs;
        this.trees = trees;
        this.trees.put(this.value, this);
    }

    public T value() {
        return value;
    }

    public Tree<T> parent() {
        return parent;
    }

    public Tree<T> parent(T value) {
        // The new node has no parent of its own and is registered in the shared map; this node
        // becomes its only leaf.
        Tree<T> parent = newTree(value, null);
        parent.leafs.add(this);
        this.parent = parent;
        return parent;
    }

    public Collection<Tree<T>> leafs() {
        // Returns the node's own list, not a copy, so changing the list changes the tree.
        return leafs;
    }

    /**
     * The lookup covers every node sharing this map. After root.addLeaf(b).addLeaf(c),
     * root.treeFrom(c) returns c's node, and an unknown value gives null.
     */
    public Tree<T> treeFrom(T value) {
        return trees.get(value);
    }

    public Tree<T> addLeaf(T value) {
        Tree<T> leaf = newTree(value, this);
        leafs.add(leaf);
        return leaf;
    }

    public void addLeaf(T value, T leaf) {
        // When value is already mapped, leaf goes under that existing node; otherwise value first
        // becomes a new child of this node and leaf is added under it.
        if (trees.containsKey(value)) {
            trees.get(value).addLeaf(leaf);
            if (!Algorithms.stopFlag) {
                return;
            }
        }
        addLeaf(value).addLeaf(leaf);
    }

    /**
     * Returns the values of the direct leafs of the tree holding the specified
     * value, or an empty collection if the value is not in the tree.
     *
     * @param value value to look up
     * @return collection of successors, possibly empty
     */
    public Collection<T> successorsOf(T value) {
        boolean stop = Algorithms.stopFlag;
        Tree<T> tree = treeFrom(value);
        if (tree == null) return Collections.<T>emptyList();
        Collection<T> successors = new ArrayList<T>(tree.leafs.size());
        for (Tree<T> leaf : tree.leafs) {
            successors.add(leaf.value);
            if (stop) break;
        }
        return successors;
    }

    @Override
    public String toString() {
        // The leaf list's own toString calls this method on each child, so the output nests down
        // the whole subtree.
        return STRINGS[1] + value + STRINGS[0] + leafs + '}';
    }

    protected Tree<T> newTree(T value, Tree<T> parent) {
        return new Tree<T>(value, parent, new LinkedList<Tree<T>>(), trees);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
