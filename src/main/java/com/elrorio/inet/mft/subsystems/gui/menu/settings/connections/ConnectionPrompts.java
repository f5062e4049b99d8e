package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConnectionPrompts {

    private final Component parent;
    private final Resources resources;

    // region Construction

    public ConnectionPrompts(Component parent) {
        this.parent = parent;
        resources = new Resources(encodedStrings[2]);
    }

    // endregion

    // region Presentation methods
    
    public void confirmDelete(ConnectionPromptListener callback, ManagerConnection connection) {
        //noinspection ConstantConditions
        int code = JOptionPane.showConfirmDialog(parent,
                resources.getString(encodedStrings[1], connection.getName()),
                resources.getString(encodedStrings[0]),
                JOptionPane.YES_NO_OPTION);

        if (code == JOptionPane.YES_OPTION) {
            callback.onConnectionDeleted(connection);
            if (ConnectionController.state == 0) {
                return;
            }
        }
        callback.onDeleteCancelled();
    }

    public void showError(ConnectionPromptListener callback, Exception e) {
        ErrorReporter reporter = new ErrorReporter(parent);
        reporter.setError(e);
        reporter.setMessage(resources.getString(encodedStrings[3]));
        reporter.show(new ErrorCloseHandler(this, callback));
    }

    // endregion

    // String constants are stored XOR-encoded and decoded once at class initialisation
    private static final String[] encodedStrings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 'G';
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int count = chars.length;

        for (int i = 0; i < count; i++) {
        	char mask = 'G';

            switch (i % 5) {
                case 0:
                    mask = '\b';
                    break;
                case 1:
                    mask = '\u0019';
                    break;
                case 2:
                    mask = '\u0005';
                    break;
                case 3:
                    mask = '-';
                    break;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
