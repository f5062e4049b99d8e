/*
 * ValueChecker that rejects every name and value by returning false.
 */
package com.elrorio.inet;

public class NeverResume implements ValueChecker {

    public boolean accept(String name, long value) {
        return false;
    }
}
