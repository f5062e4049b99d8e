package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders locales by their display language; locales of one language count as equal.
 */
class LocaleComparator implements Comparator<Locale> {

    /**
     * Names come from the default locale, so the order shifts with it; null locales throw.
     */
    public int compare(Locale first, Locale second) {
        return first.getDisplayLanguage().compareTo(second.getDisplayLanguage());
    }
}
