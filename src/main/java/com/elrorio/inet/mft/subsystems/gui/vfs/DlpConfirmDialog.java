/*
 * Asks the user a yes/no question about one data-loss-prevention entry and reports the answer to a
 * DataLossPreventionListener. The bundle name and both message keys come from the static strings
 * table, which is filled when the class loads, before any constructor runs. A single confirmEntry
 * call shows the modal prompt, waits for the answer, then calls the listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DlpConfirmDialog {

    private final Component parent;
    private final Resources resources;

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public DlpConfirmDialog(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    public void confirmEntry(DataLossPreventionListener listener, DataLossPrevention.Entry entry) {
        // showConfirmDialog blocks until the user answers. The rule name from the entry is passed
        // with the message key strings[0], and strings[1] is the title key.
        int answer = JOptionPane.showConfirmDialog(
            parent,
            resources.getString(strings[0], entry.getRuleName()),
            resources.getString(strings[1]),
            JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes reaches onEntrySelected. No or closing the prompt goes straight to
        // onCancel.
        if (answer == JOptionPane.YES_OPTION) {
            listener.onEntrySelected(entry);
            // The early return after onEntrySelected happens only while
            // FileDescriptorPanel.skipFlag is zero.
            if (FileDescriptorPanel.skipFlag == 0) {
                return;
            }
        }
        listener.onCancel();
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] chars) {
        // The key cycles by index modulo 5. For example, index 7 gives 7 % 5 = 2 and is XORed with
        // 0x01, and index 10 starts the cycle again with 0x2a.
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 0x2a : (i % 5) == 1 ? 0x42 : (i % 5) == 2 ? 0x01 : (i % 5) == 3 ? 0x61 : 0x32));
        // Interning returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here with 0x32 before xorDecode applies its index-0 key,
        // so that character is XORed with both keys.
        if (chars.length < 2)
            chars[0] ^= 0x32;
        return chars;
    }
}
