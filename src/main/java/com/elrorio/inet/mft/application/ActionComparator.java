package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Comparator;

/**
 * Orders actions by their descriptions as the user reads them (localized through the context).
 */
class ActionComparator implements Comparator<Action> {
    private final EventContext context;

    ActionComparator(EventContext context) {
        this.context = context;
    }

    public int compare(Action a, Action b) {
        // Case is ignored, so actions whose localized descriptions differ only in case compare
        // equal and collapse in sorted sets.
        return new StringResource(context, a.getDescription()).toString().compareToIgnoreCase(new StringResource(context, b.getDescription()).toString());
    }
}
