package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class TriggerMessages {

    private final Component parent;
    private final Resources resources;

    private static final String[] messages;

    public TriggerMessages(Component parent) {
        this.parent = parent;
        resources = new Resources(messages[4]);
    }

    public void showNotice1(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[7]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice2(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[10]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice3(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[8]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice4(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[3]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice5(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[2]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice6(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[6]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice7(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[1]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice8(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[9]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    public void showNotice9(MessageHandler handler) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(messages[5]),
                resources.getString(messages[0]),
                JOptionPane.ERROR_MESSAGE
        );
        handler.onMessageShown();
    }

    static {
        messages = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int decodeChar = chars.length;
        int encodeMask = 27;
        if (decodeChar < 2) {
            chars[0] ^= encodeMask;
        }
        return chars;
    }

    private static String decodeString(char[] value) {
        int charsLength = value.length;
        char[] chars = value;
        int i = 0;
        int i1 = charsLength;
        while (i1 > i) {
            chars[i] ^= (i % 5) == 0 ? '*' : (i % 5) == 1 ? '\u000f' : (i % 5) == 2 ? '\u000f' : (i % 5) == 3 ? 'G' : '\u001b';
            i1 = charsLength;
            i = i + 1;
        }
        String decodedString = new String(chars);
        return decodedString.intern();
    }
}
