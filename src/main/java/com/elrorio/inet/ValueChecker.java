/*
 * Test that accepts or rejects a long value given for a path.
 */
package com.elrorio.inet;

public interface ValueChecker {

    boolean accept(String path, long value);

}
