/*
 * An abstract base for wizard steps: a BorderLayout panel with a MessagePanel header and a body
 * supplied by the caller, each placed with a constraint string. Subclasses set the header text and
 * implement isCorrect. allowsNext returns isCorrect, so the wizard advances only from a valid
 * step, and allowsPrevious returns true here.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class WizardStepPanel
        extends ContextPanel
        implements Verifiable, WizardPanel {

    /**
     * Protected, so subclass constructors call setMessage on it after super returns.
     */
    protected MessagePanel header;
    /**
     * The panel shown with the header; subclasses cast it back to the concrete type they passed
     * in.
     */
    protected JPanel body;

    private static final String[] layoutStrings = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    public static int instanceCounter;

    public WizardStepPanel(EventContext context, JPanel body) {
        super(context);
        setLayout(new BorderLayout(0, 0));
        header = new MessagePanel();
        add(header, layoutStrings[1]);
        // Rejects a null body before it is stored or added.
        Assert.notNull(body);
        this.body = body;
        add(this.body, layoutStrings[0]);

    }

    public boolean allowsNext() {

        // Next is allowed exactly when the subclass's isCorrect check passes.
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }


    //
    // String encryption helpers
    //

    private static char[] xorChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 17;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key chosen by its index mod 5; for example, index 3
        // uses 0x71. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x7B;
                    break;
                case 1:
                    key = 0x40;
                    break;
                case 2:
                    key = 0x51;
                    break;
                case 3:
                    key = 0x71;
                    break;
                default:
                    key = 0x11;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
