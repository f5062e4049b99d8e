package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryPredicate;

import javax.swing.JComponent;

/**
 * An action that the trigger editor offers: its panel and the presenter that reads it.
 */
public interface ActionItem {

    JComponent getComponent();

    ActionPresenter getPresenter();

    boolean supports(Class action);

    /**
     * Holds for the items that support the given action class.
     */
    class Supports extends UnaryPredicate<ActionItem> {

        private final Class action;

        public Supports(Class action) {
            this.action = action;
        }

        public boolean evaluate(ActionItem item) {
            return item.supports(action);
        }
    }
}
