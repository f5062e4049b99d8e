package com.elrorio.util.gui.tools;

/**
 * Object with an identifier that is unique among its kind.
 */
public interface Identifiable {

    /**
     * Unique only among objects of the same kind. Other kinds may share it.
     */
    String getId();
}
