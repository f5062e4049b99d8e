/*
 * Handles the exit request from both a menu entry and the window close event. It asks for
 * confirmation through a FrameAdapter and passes itself as the callback. On Yes it stops the
 * heartbeat service, closes the manager and ends the JVM; both services are fetched from Registry
 * under decoded names. On No nothing happens.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;

public class FrameController implements MenuActionHandler, ConfirmationCallback {

    private final FrameAdapter confirmDialog;
    private static final String[] strings;

    static {
        strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};
    }

    public FrameController(FrameAdapter confirmDialog) {
        Assert.notNull(confirmDialog);
        this.confirmDialog = confirmDialog;
    }

    /**
     * The menu entry passed in is ignored, so every menu action this handler receives leads to the
     * same exit confirmation.
     */
    public void handleAction(MenuEntry item) {
        this.confirmDialog.confirm(this);
    }

    /**
     * The heartbeat is stopped before the manager is closed. System.exit(0) runs only after both
     * calls have returned.
     */
    public void onConfirmed() {
        ((HeartBeat) Registry.get(strings[1])).stop();
        ((Manager) Registry.get(strings[0])).close();
        System.exit(0);
    }

    public void onDeclined() {
    }

    public void onWindowClose() {
        this.confirmDialog.confirm(this);
    }

    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 107);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        // Uses the same position-mod-5 scheme with keys 35, 34, 97, 127 and 107. For example,
        // index 9 gives 9 % 5 = 4, so key 107.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 107;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }

        return new String(value).intern();
    }
}
