/*
 * Accepts a file when a Wildcard built from the pattern matches its name; for a JFile only
 * getFilename is tested.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Wildcard;

/**
 * Selects files whose names match a wildcard ('*' and '?').
 */
public class WildcardFileFilter implements JFileFilter {

    private final Wildcard wildcard;

    public WildcardFileFilter(String wildcard) {
        this.wildcard = new Wildcard(wildcard);
    }

    public boolean accepts(String filename) {
        return wildcard.matches(filename);
    }

    public boolean accepts(JFile file) {
        return accepts(file.getFilename());
    }
}
