/*
 * Shows the modal Swing dialogs of the trigger delete flow and reports each outcome to a
 * TriggerDeleteListener. Each method opens a JOptionPane parented on the stored component, with
 * texts looked up in a Resources bundle through the static key table. It then calls one listener
 * method and passes this instance. confirmAction routes to onDeleteConfirmed or onDeleteCancelled
 * by the chosen button; showError reports onDeleteOpened and showFailure reports onDeleteFinished.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class TriggerDialogs {

    private final Component component;
    private final Resources resources;
    /**
     * Built once at class load. Index 4 names the bundle, 3 the error title, 5 the error text, 2
     * the failure text (formatted with the trigger name), and 0 and 1 the confirm text and title.
     */
    private static final String[] messageKeys = { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public TriggerDialogs(Component component) {
        this.component = component;
        // The bundle is chosen by messageKeys[4], so every instance shares the same resource
        // source.
        this.resources = new Resources(messageKeys[4]);
    }

    public void showError(TriggerDeleteListener callback) {
        JOptionPane.showMessageDialog(component, resources.getString(messageKeys[5]), resources.getString(messageKeys[3]), JOptionPane.ERROR_MESSAGE);
        // showMessageDialog blocks until the user dismisses it, so the listener runs only after
        // the dialog closes.
        callback.onDeleteOpened(this);
    }

    public void showFailure(TriggerDeleteListener callback, String triggerName) {
        JOptionPane.showMessageDialog(component, resources.getString(messageKeys[2], triggerName), resources.getString(messageKeys[3]), JOptionPane.ERROR_MESSAGE);
        callback.onDeleteFinished(this);
    }

    public void confirmAction(TriggerDeleteListener callback, String triggerName) {
        // Any answer other than YES counts as a cancel, including closing the window, which
        // returns CLOSED_OPTION.
        if (JOptionPane.showConfirmDialog(component, resources.getString(messageKeys[0], triggerName), resources.getString(messageKeys[1]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)  {
            callback.onDeleteConfirmed(this, triggerName);
        } else {
            callback.onDeleteCancelled(this);
        }
    }

    // Message keys are stored masked and unmasked when the class is loaded.
    private static char[] prepare(String s) {
        // Returns the string's characters; only when there are fewer than two does it XOR the
        // first character with a fixed constant.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so the key pattern
     * repeats every five characters; for example, index 7 uses case 2. Interning makes equal keys
     * share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 126; break;
                case 1: key = 48; break;
                case 2: key = 25; break;
                case 3: key = 106; break;
                default: key = 54; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
