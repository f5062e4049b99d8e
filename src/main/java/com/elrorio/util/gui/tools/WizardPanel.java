package com.elrorio.util.gui.tools;

/**
 * Step of a wizard that decides whether the user may move on or back.
 */
public interface WizardPanel {

    /**
     * False keeps the user on this step.
     */
    boolean allowsNext();

    boolean allowsPrevious();
}
