/*
 * Shows the settings step's error messages and logo file chooser, with texts taken from a resource
 * bundle chosen by a fixed key. Every error shares one title, comes up as a modal JOptionPane, and
 * calls listener.onDismiss once it is closed. chooseLogo reports back through either loadLogo or
 * onLogoChooserCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.ImageFileChooser;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class WebSettingsDialogs {
    private final Component parent;
    private final Resources resources;

    /**
     * By use: index 0 is the shared error title, 5 is the bundle name, 2 the chooser title, 3 the
     * logo error format, and 1, 4 and 6 the three required-field messages.
     */
    private static final String[] messageKeys;

    /**
     * XORs each character with one of five constants, picked by the index modulo 5, and interns
     * the result.
     */
    @SuppressWarnings({"SameParameterValue", "SameReturnValue"})
    private static String decodeString(char[] array) {
        for (int i = 0, l = array.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 109;
                    break;
                case 1:
                    array[i] ^= 47;
                    break;
                case 2:
                    array[i] ^= 86;
                    break;
                case 3:
                    array[i] ^= 24;
                    break;
                default:
                    array[i] ^= 37;
            }
        }
        return new String(array).intern();
    }

    @SuppressWarnings("SameReturnValue")
    private static char[] toXorChars(final String str) {
        final char[] array = str.toCharArray();
        if (array.length < 2) {
            array[0] ^= 37;
        }
        return array;
    }

    static {
        messageKeys = new String[] {
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    public WebSettingsDialogs(Component parent) {
        this.parent = parent;
        // The bundle name is the fifth entry, indexed from zero.
        this.resources = new Resources(messageKeys[5]);
    }

    /**
     * showMessageDialog blocks until the user closes it, and only then is onDismiss called.
     */
    public void showHttpAddressRequired(WebSettingsDialogListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messageKeys[1]),
                resources.getString(messageKeys[0]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onDismiss();
    }

    public void showHttpsAddressRequired(WebSettingsDialogListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messageKeys[4]),
                resources.getString(messageKeys[0]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onDismiss();
    }

    public void showDefaultDomainRequired(WebSettingsDialogListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messageKeys[6]),
                resources.getString(messageKeys[0]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onDismiss();
    }

    /**
     * Only APPROVE_OPTION leads to loadLogo. Cancelling or a chooser error both lead to
     * onLogoChooserCancelled.
     */
    public void chooseLogo(WebSettingsDialogListener listener) {
        ImageFileChooser chooser = new ImageFileChooser(resources.getString(messageKeys[2]));
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            listener.loadLogo(chooser.getSelectedFile());
        } else {
            listener.onLogoChooserCancelled();
        }
    }

    /**
     * The exception text is passed as an argument to the formatted resource string, not shown on
     * its own.
     */
    public void showLogoLoadError(WebSettingsDialogListener listener, String exceptionMessage) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messageKeys[3], exceptionMessage),
                resources.getString(messageKeys[0]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onDismiss();
    }
}
