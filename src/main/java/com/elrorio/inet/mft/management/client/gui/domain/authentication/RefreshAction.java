/*
 * Button action that throws away unsaved edits in an AuthenticationServicesPanel by reloading its
 * committed service into the table.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAction extends ContextAction {
    private final AuthenticationServicesPanel panel;

    private static final String[] strings = {
            RefreshAction.xorToString(xorChars("")), RefreshAction.xorToString(xorChars(""))
    };

    /**
     * The labels passed to ContextAction are strings[1] and strings[0]; a null panel is rejected
     * here, at construction, rather than on the first click.
     */
    public RefreshAction(EventContext context, AuthenticationServicesPanel panel) {
        super(context, strings[1], strings[0]);

        Assert.notNull(panel);

        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the table changes; selectedService stays as it is, so the test action will compare
        // against the same committed service.
        panel.reload();
    }
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * Uses the same position-based XOR as the other classes in this package, with this class's own
     * five values, and overwrites the array before interning the result.
     */
    private static String xorToString(char[] ca) {
        for (int i = 0, c = ca.length; i < c; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 31;
                    break;
                case 1:
                    ca[i] ^= 13;
                    break;
                case 2:
                    ca[i] ^= 51;
                    break;
                case 3:
                    ca[i] ^= 88;
                    break;
                default:
                    ca[i] ^= 21;
                    break;
            }
        }
        return new String(ca).intern();
    }
}
