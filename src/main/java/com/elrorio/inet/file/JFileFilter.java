package com.elrorio.inet.file;

/**
 * Selects files by their names.
 */
public interface JFileFilter {

    /**
     * RegexFileFilter and WildcardFileFilter test only the name, not the path.
     */
    boolean accepts(String filename);

    boolean accepts(JFile file);
}
