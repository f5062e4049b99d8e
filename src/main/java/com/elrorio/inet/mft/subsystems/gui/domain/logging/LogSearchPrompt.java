/*
 * Shows modal JOptionPane dialogs about log searches and reports the outcome to a LogSearchActions
 * callback. The titles and messages are looked up in a Resources bundle, and both the bundle name
 * and the keys come from the static strings table. showCleared always calls onClear once the
 * message is dismissed. confirmSearch calls onSearch only when the first option is chosen and
 * calls onCancel in every other case.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class LogSearchPrompt {

    private final Component parent;
    private final Resources resources;

    /**
     * Filled once when the class is initialised; index 0 names the bundle and the other entries
     * are lookup keys.
     */
    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    public LogSearchPrompt(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[0]);
    }

    public void showCleared(LogSearchActions actions) {
        // The literal 0 is the message type JOptionPane.ERROR_MESSAGE. onClear runs only after the
        // modal dialog closes.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[4]), 0);
        actions.onClear();
    }

    public void confirmSearch(LogSearchActions actions, LogSearch search) {
        // Option type 0 is YES_NO_OPTION and a result of 0 is YES_OPTION. Choosing No returns 1
        // and closing the window returns -1, and both lead to onCancel. The search name is passed
        // as an extra argument to the message lookup.
        if (JOptionPane.showConfirmDialog(parent, resources.getString(strings[2], search.getName()), resources.getString(strings[1]), 0) == 0)
            actions.onSearch(search);
        else
            actions.onCancel();
    }
    private static char[] toXorChars(String s){char[] cs=s.toCharArray();if(cs.length<2){cs[0]^=55;}return cs;}
    /**
     * Rewrites the given array in place, combining each char with a key chosen by its index modulo
     * 5, then returns an interned String made from that same array.
     */
    private static String xorToString(char[] cs){
        char[] chars=cs;
        int length=chars.length;
        for(int i=0;i<length;i++) {
            int key;
            switch(i%5){
                case 0:
                    key=38;
                    break;
                case 1:
                    key=62;
                    break;
                case 2:
                    key=99;
                    break;
                case 3:
                    key=19;
                    break;
                default:
                    key=55;
                    break;
            }
            chars[i]^=key;
        }
        return new String(cs).intern();
    }
}
