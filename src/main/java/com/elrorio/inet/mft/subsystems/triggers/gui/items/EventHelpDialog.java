/*
 * Supplies the help text for a trigger event to the generic help dialog, for a provider that gives
 * an event name and an optional description. When showHelp runs, the base class calls createHelp,
 * which fills a localized template by replacing two placeholder tokens, and then turns the result
 * into HTML. getFont supplies a font spec from resources that the base class renders as CSS. The
 * dialog title is set in initI18n, which runs from the superclass constructor.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

public class EventHelpDialog extends HelpDialog<EventHelpDialog.HelpProvider> {

    /**
     * Placeholder tokens that createHelp swaps in the template using literal String.replace, not
     * regular expressions.
     */
    private static final String EVENT_KEY = decodeString(xorChars(""));
    private static final String DESCRIPTION_KEY = decodeString(xorChars(""));

    private static final String[] eventHelpStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };


    public EventHelpDialog(Component parent) {
        super(parent);
    }

    @Override
    protected Font getFont() {
        // The font spec is read from resources and parsed by Font.decode; the base class turns
        // this Font into CSS for the HTML body.
        return Font.decode(resources.getString(eventHelpStrings[1]));
    }

    @Override
    protected String createHelp(HelpProvider provider) {
        String event = provider.getEventName();
        String description = provider.getDescription();
        String result = resources.getString(eventHelpStrings[2]);
        // The event name goes in as given, but a null description becomes an empty string, since
        // String.replace rejects a null replacement.
        result = result.replace(EVENT_KEY, event);
        result = result.replace(DESCRIPTION_KEY, description != null ? description : "");

        return result;
    }

    @Override
    protected void initI18n() {
        super.initI18n();
        // This runs inside the superclass constructor, so it may rely only on base-class fields
        // and static data, not on this subclass's instance fields.
        dialog.setTitle(resources.getString(eventHelpStrings[0]));
    }

    /**
     * Extends the base provider type with the two values that createHelp reads.
     */
    public static interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {

        String getEventName();

        String getDescription();

    }

    //-- Encryption block start
    private static char[] xorChars(String str) {
        char[] rc = str.toCharArray();
        if (rc.length < 2)
            rc[0] ^= '\'';
        return rc;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0, n = ca.length; i < n; ++i)
        {
            switch (i%5)
            {
                case 0: ca[i] = (char)(ca[i] ^ 57); break;
                case 1: ca[i] = (char)(ca[i] ^ 62); break;
                case 2: ca[i] = (char)(ca[i] ^ 48); break;
                case 3: ca[i] = (char)(ca[i] ^ 38); break;
                default: ca[i] = (char)(ca[i] ^ 39);
            }
        }
        return new String(ca).intern();
    }
    //-- Encryption block end
}
