/*
 * Dialog that asks for a username and password through a CredentialsPanel, titled from a string
 * resource. Its getters read the panel's current field values, and ConnectResourceAction calls
 * them after the dialog has been shown and disposed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class CredentialsDialog
        extends StandardDialog {

    private static final String[] strings = {
            decode(toChars("")),
    };

    private static final String titleKey = strings[0];

    public CredentialsDialog(EventContext context) {
        super(Registry.getFrame(), new StringResource(context, titleKey).toString(), new CredentialsPanel(context), context);
    }

    public String getUsername() {
        // The cast relies on content being the CredentialsPanel given to the super constructor.
        return ((CredentialsPanel) content).getUsername();
    }

    public String getPassword() {
        return ((CredentialsPanel) content).getPassword();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 46;
        }
        return chars;
    }

    /**
     * Keys cycle every five characters, so indexes 0, 5 and 10 share the case 0 key; each char is
     * XORed in place and the string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
