package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Comparator;

/**
 * Orders functions by their names as the user reads them (localized through the context).
 */
class FunctionComparator implements Comparator<Function> {
    private final EventContext context;

    FunctionComparator(EventContext context) {
        this.context = context;
    }

    public int compare(Function a, Function b) {
        // Localized names differing only in case compare as equal, so a sorted set would keep only
        // one of them.
        return new StringResource(context, a.getName()).toString().compareToIgnoreCase(new StringResource(context, b.getName()).toString());
    }
}
