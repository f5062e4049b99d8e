package com.elrorio.util.gui.tools;

import java.util.Locale;

/**
 * Changes of the user interface that views follow.
 */
public interface UINotifier {

    /**
     * localeUpdated receives only the old locale.
     */
    interface Listener {

        /**
         * The look and feel has changed.
         */
        void uiUpdated();

        /**
         * The locale has changed from the given one.
         */
        void localeUpdated(Locale old);
    }
}
