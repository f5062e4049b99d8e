package com.elrorio.inet.mft;

/**
 * A rule that allows or denies access for a value (such as the time of a login).
 */
public interface AccessRule<T> {

    /**
     * Returns true to allow. What the value means depends on the rule's type argument.
     */
    boolean accept(T value);
}
