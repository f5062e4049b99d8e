package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;

/**
 * Makes a {@link CommonActionItem} for any action: a panel built from the action's properties.
 */
public class CommonItemFactory implements ActionItemFactory {

    private final PropertyPanelFactory factory;

    public CommonItemFactory(PropertyPanelFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    public boolean supports(Action action) {
        return true;
    }

    public ActionItem create(Action action) {
        return new CommonActionItem(action, factory);
    }
}
