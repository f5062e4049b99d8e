/*
 * Shows a compilation failure in a detailed error dialog. setError puts the throwable's message in
 * the summary, or a localized fallback when the message is null, and puts its full stack trace in
 * the expandable details. The title and button texts come from a Resources bundle. The bundle name
 * and every lookup key come from the strings table, which unscramble builds when the class loads.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.ExceptionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.awt.Dimension;

public class CompilationErrorDialog extends DetailedErrorDialog {

    /**
     * Each entry is decoded once, at class load. Methods pick entries by position, so reordering
     * the table changes which key each one reads.
     */
    private final static String[] strings = new String[]{
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
    };


    private final static Dimension SIZE = new Dimension(450, 450);


    public CompilationErrorDialog(Component component) {
        super(component, new Resources(strings[5]));
    }


    public void setError(Throwable throwable) {
        // A null message falls back to the localized text at strings[3], so the summary is never
        // set to null.
        setMessage(throwable.getMessage() != null ? throwable.getMessage() : resources.getString(strings[3]));
        setDetails(ExceptionTools.stackTrace(throwable));
    }


    @Override
    protected void init() {
        super.init();
        dialog.setSize(SIZE);
    }


    @Override
    protected String getTitle() {
        return resources.getString(strings[4]);
    }


    @Override
    protected String getCloseButtonText() {
        return resources.getString(strings[1]);
    }


    @Override
    protected char getCloseButtonMnemonic() {
        return resources.getChar(strings[6]);
    }


    @Override
    protected String getHideDetailsText() {
        return resources.getString(strings[0]);
    }


    @Override
    protected String getShowDetailsText() {
        return resources.getString(strings[2]);
    }

    /**
     * Turns the input into a char array. Only inputs shorter than two chars get their first char
     * XORed with '6'; longer ones pass through unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '6';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5: 'c', 'n', 't' and 'S' for
     * remainders 0 to 3, and '6' for 4. For example, index 7 gives 7 % 5 = 2, so 't'. The result
     * is interned, so equal keys share one String instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            char c = chars[i];
            char m = '6';
            switch (i % 5) {
                case 0:
                    m = 'c';
                    break;
                case 1:
                    m = 'n';
                    break;
                case 2:
                    m = 't';
                    break;
                case 3:
                    m = 'S';
                    break;
            }
            chars[i] = (char) (c ^ m);
        }
        String str = new String(chars);
        return str.intern();
    }
}
