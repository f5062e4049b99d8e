/*
 * Shows a modal error box for invalid action input, then reports back to the caller. The text is a
 * resource string given the caller's message as a parameter, and the title is another resource
 * string, both from the bundle named by encodedTexts[0]. The listener is called only after
 * JOptionPane.showMessageDialog returns, that is, once the user has dismissed the box.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class EditActionMessageController {

    /**
     * Owner of the error box; JOptionPane positions it relative to this component.
     */
    private final Component parent;
    private final Resources resources;
    private static final String[] encodedTexts;

    static {
        encodedTexts = new String[] {
                (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
        };
    }

    public EditActionMessageController(Component parent) {
        this.parent = parent;
        this.resources = new Resources(encodedTexts[0]);
    }

    public void showInputError(Listener listener, String message) {

        // The caller's message is passed to getString as a parameter of the resource text stored
        // under encodedTexts[1].
        String text = resources.getString(encodedTexts[1], message);

        String title = resources.getString(encodedTexts[2]);

        JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);

        // Runs on the same thread after the box closes. The listener must be non-null, or this
        // call fails after the box was already shown.
        listener.onInputErrorShown(this);
    }

    private static char[] toXorChars(String s) {
        final char [] xorChars = s.toCharArray();
        if (xorChars.length < 2) xorChars[0] ^= 0x5e;
        return xorChars;
    }

    /**
     * Changes the array in place, XORing each char with one of five constants chosen by index mod
     * 5, and returns the interned String.
     */
    private static String xorDecode(char [] xorChars) {
        for (int i = 0, limit=xorChars.length; i < limit; i++) {
            switch ((i % 5)) {
                case 0: {
                    xorChars[i] ^= 0x3d;
                } break;
                case 1: {
                    xorChars[i] ^= 0x24;
                } break;
                case 2: {
                    xorChars[i] ^= 0x04;
                } break;
                case 3: {
                    xorChars[i] ^= 0x2c;
                } break;
                default: {
                    xorChars[i] ^= 0x5e;
                }
            }
        }
        return new String(xorChars).intern();
    }

    /**
     * Told once the error box has been dismissed; EditActionController takes no further action on
     * it.
     */
    public interface Listener {

        void onInputErrorShown(EditActionMessageController controller);
    }
}
