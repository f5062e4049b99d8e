package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

import java.util.Map;

/**
 * Fills an action's panel from its parameters and builds the action context from the panel.
 */
public interface ActionPresenter {

    void setParameters(Map<String, String> parameters);

    void reset(String resetValue);

    void showHelp();

    ActionContext getActionContext() throws ContextNotAvailableException;

    /**
     * A parameter of the action holds no valid value; the message is the parameter's name.
     */
    class ContextNotAvailableException extends Exception {

        public ContextNotAvailableException(String parameter) {
            super(parameter);
        }
    }
}
