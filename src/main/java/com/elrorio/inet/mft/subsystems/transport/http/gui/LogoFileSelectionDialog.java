/*
 * Configures a preview-capable file chooser for picking a logo from local files. The title,
 * approve button text, mnemonic and one extension filter all come from a resource bundle. The
 * bundle name and the keys are held in a string table that is XOR-decoded once, when the class
 * loads.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.filechooser.swing.ExtensionFilter;
import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Dialog that allows to select a logo from the local filesystem.
 */
public class LogoFileSelectionDialog extends PreviewFileSelectionDialog {
    /**
     * Built per dialog instance. Static initialization has already filled the table by then, so
     * entry 0 is ready to name the bundle here.
     */
    private final Resources resources = new Resources(LogoFileSelectionDialog.encodedStrings[0]);

    /**
     * Every entry goes through both helpers. A one-character input is XORed once in toCharArrayXor
     * and then again in decodeString.
     */
    private static final String[] encodedStrings = {decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))};

    public LogoFileSelectionDialog(Component parent) {
        super(parent);
    }

    @Override
    protected void setupI18n(JFileChooser chooser) {
        // Each index selects one decoded key. The filter's description (entry 3) and its list of
        // extensions (entry 5) are read under separate keys.
        chooser.setDialogTitle(resources.getString(encodedStrings[2]));
        chooser.setApproveButtonText(resources.getString(encodedStrings[4]));
        chooser.setApproveButtonMnemonic(resources.getChar(encodedStrings[1]));
        chooser.addChoosableFileFilter(new ExtensionFilter(resources.getString(encodedStrings[3]),
                resources.getStringArray(encodedStrings[5])));
    }

    /**
     * A one-character input also has its first char XORed with 2 before the cycled decode runs.
     */
    private static char[] toCharArrayXor(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its position modulo 5. Index 7 uses key 100, and
     * index 5 starts the cycle again at 109. The interned result lets equal decoded keys share one
     * instance.
     */
    static private String decodeString(final char[] cString) {
        for (int i = 0, length = cString.length; i < length; ++i) {
            cString[i] = (char) (cString[i] ^ (char) switch (i % 5) {case 0: yield 109;case 1: yield 19;case 2: yield 100;case 3: yield 24;default: yield 2; });
        }
        return new String(cString).intern();
    }

}
