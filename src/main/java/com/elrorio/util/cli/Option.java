package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a {@link CommandLine}. Options sort by position.
 */
public interface Option extends Comparable {

    /**
     * For a MutuallyExclusiveOption this is all its names joined by '|'.
     */
    String getName();

    boolean isRequired();

    int getPosition();

    /**
     * Finds this option in the arguments and marks the arguments it takes as parsed.
     *
     * @return the option's value, or <code>null</code> if it is not set.
     */
    String parse(ListIterator iterator);
}
