/*
 * Adds help for a workflow action to the generic HelpDialog. createHelp takes a resource template
 * and swaps the provider's action name and description into two placeholder tokens. getFont and
 * initI18n read the dialog font and title from the same resources. The static initializer sets the
 * tokens and keys once, before any instance can call these methods.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

public class ActionHelpDialog extends HelpDialog<ActionHelpDialog.HelpProvider> {
    
    /**
     * Token in the help template that createHelp replaces with the action name; DESCRIPTION_KEY is
     * the matching token for the description.
     */
    private static final String ACTION_KEY;
    private static final String DESCRIPTION_KEY;
    private static final String[] resourceKeys;
    
    static {
        DESCRIPTION_KEY = decodeString(xorChars(""));
        ACTION_KEY = decodeString(xorChars(""));
        resourceKeys = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
        };
    }
    
    
    public ActionHelpDialog(Component parent) {
        super(parent);
    }


    @Override
    protected Font getFont() {
        // Font.decode parses the resource text as a font description such as a family, style and
        // size.
        return Font.decode(resources.getString(resourceKeys[2]));
    }

    @Override
    protected String createHelp(HelpProvider provider) {
        String actionName = provider.getActionName();
        String description = provider.getDescription();
        // Only the description is null-checked: a null description turns its placeholder into an
        // empty string instead of leaving the token in the text.
        return resources.getString(resourceKeys[0])
                        .replace(ACTION_KEY, actionName)
                        .replace(DESCRIPTION_KEY, description != null ? description : "");
    }
    
    @Override
    protected void initI18n() {
        // Runs the base initialization first and then sets the title, so this resource title is
        // the last one applied in this method.
        super.initI18n();
        dialog.setTitle(resources.getString(resourceKeys[1]));
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chs) {
        for (int i = 0, iMax = chs.length; i < iMax; i++) {
            chs[i] ^= new int[] { 69, 66, 50, 92, 46 }[i % 5];
        }
        return new String(chs).intern();
    }

    private static char[] xorChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length < 2) {
            chs[0] ^= 0x2e;
        }
        return chs;
    }

    
    /**
     * Data source that createHelp reads; getDescription may return null.
     */
    interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {
        
        String getActionName();

        String getDescription();

    }
}
