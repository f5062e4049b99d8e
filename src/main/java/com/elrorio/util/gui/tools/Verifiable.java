package com.elrorio.util.gui.tools;

/**
 * Input whose values can be checked before they are accepted.
 */
public interface Verifiable {

    /**
     * @return true if the values are correct; otherwise tells the user what is wrong and returns false.
     */
    boolean isCorrect();
}
