package com.elrorio.inet.mft.management.client.gui.common;

import java.util.Comparator;

/** Orders classes by their simple names, as lists of event types show them. */
public class ClassComparator implements Comparator<Class> {

    public int compare(Class a, Class b) {
        // Classes with one simple name from different packages compare as equal.
        return a.getSimpleName().compareTo(b.getSimpleName());
    }
}
