/*
 * A dialog over the registry's frame that hosts a LocaleSelectionPanel and returns the locale
 * picked in it. The title is resolved from a resource key through the event context. The panel
 * built in the super call is read back from getContent() and kept, so getSelectedLocale can hand
 * the request to its combo box.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog
        extends StandardDialog {

    private final LocaleSelectionPanel contentPanel;
    private static final String titleKey = decodeString(encodeChars(""));
    /**
     * A fixed 400 by 250 pixel size, applied after the superclass has built the dialog.
     */
    private static final Dimension defaultSize = new Dimension(400, 250);

    public LocaleSelectionDialog(EventContext context, Locale[] locales) {
        super(Registry.getFrame(), new StringResource(context, titleKey).toString(), new LocaleSelectionPanel(context, locales), context);
        // The cast relies on getContent() returning the LocaleSelectionPanel passed to super; any
        // other content would throw ClassCastException.
        contentPanel = (LocaleSelectionPanel)getContent();
        setSize(defaultSize);
    }


    //
    // accessors
    //

    public Locale getSelectedLocale() {
        // This can be null when the combo has no selection, for example when the constructor
        // received an empty locale array.
        return contentPanel.getSelectedLocale();
    }

    private static char[] encodeChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 90;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with one of five keys chosen by its index mod 5; for
        // example, index 7 falls on case 2 and uses 0x30. The result is interned, so equal keys
        // share one String instance.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x61;
                    break;
                case 1:
                    key = 0x59;
                    break;
                case 2:
                    key = 0x30;
                    break;
                case 3:
                    key = 0x08;
                    break;
                default:
                    key = 0x5A;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
