/*
 * Builds help for a single action property. createHelp fills a resource template by replacing
 * three tokens with the provider's signature, description and example, in that order. getFont and
 * initI18n read the font and title from the shared resources. The static block fills the tokens
 * and the key array first, so their indices are fixed: font at 0, title at 1, template at 2.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

class ActionPropertyHelpDialog extends HelpDialog<ActionPropertyHelpDialog.HelpProvider> {

    /**
     * Placeholder tokens that createHelp looks for in the template, one for each provider value.
     */
    private static final String SIGNATURE_KEY;

    private static final String DESCRIPTION_KEY;

    private static final String EXAMPLE_KEY;

    private static final String[] resourceKeys;

    static {
        SIGNATURE_KEY = decodeString(xorChars(""));
        DESCRIPTION_KEY = decodeString(xorChars(""));
        EXAMPLE_KEY = decodeString(xorChars(""));
        resourceKeys = new String[]{
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        };
    }


    ActionPropertyHelpDialog(Component parent) {
        super(parent);
    }

    @Override
    protected Font getFont() {
        return Font.decode(resources.getString(resourceKeys[0]));
    }

    @Override
    protected String createHelp(HelpProvider provider) {
        String signature = provider.getSignature();
        String description = provider.getDescription();
        String example = provider.getExample();
        // A null description or example becomes "", so its token is removed from the text. The
        // signature is not null-checked.
        return resources.getString(resourceKeys[2])
                .replace(SIGNATURE_KEY, signature)
                .replace(DESCRIPTION_KEY, description != null ? description : "")
                .replace(EXAMPLE_KEY, example != null ? example : "");
    }

    @Override
    protected void initI18n() {
        // The base setup runs before the title is set from resourceKeys[1].
        super.initI18n();
        dialog.setTitle(resources.getString(resourceKeys[1]));
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chs) {
        for (int i = 0, iMax = chs.length; i < iMax; i++) {
            chs[i] ^= new int[] { 88, 18, 88, 19, 82 }[i % 5];
        }
        return new String(chs).intern();
    }

    private static char[] xorChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length < 2) {
            chs[0] ^= 0x52;
        }
        return chs;
    }


    /**
     * Provider for one property. The signature is needed, while the description and the example
     * are optional and may be null.
     */
    interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {

        String getSignature();

        String getDescription();

        String getExample();

    }
}
