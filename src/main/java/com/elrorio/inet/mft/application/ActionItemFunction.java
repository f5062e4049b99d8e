package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Makes the editor item of each action through the factory that supports it.
 */
class ActionItemFunction extends UnaryFunction<Action, ActionItem> {
    private final ActionItemFactory factory;

    ActionItemFunction(ActionItemFactory factory) {
        this.factory = factory;
    }

    @Override
    public ActionItem evaluate(Action action) {
        // Each call goes to the factory; a null factory passed to the constructor fails here, not
        // at construction.
        return factory.create(action);
    }
}
