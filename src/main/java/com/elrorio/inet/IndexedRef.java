/*
 * InetException carrying a single integer index, fixed at construction and readable through
 * getIndex.
 */
package com.elrorio.inet;

public class IndexedRef extends InetException {

    private final int index;

    public IndexedRef(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
