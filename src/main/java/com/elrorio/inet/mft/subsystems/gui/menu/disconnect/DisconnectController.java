/*
 * Handles the disconnect menu action. It fetches a heartbeat and a manager from the Registry by
 * key, stops the first and closes the second, and then disables every menu entry registered
 * through addListener as well as the entry that fired. Finally it clears the main window's domains
 * and shows its ready status. DisconnectAction.pending is read on each call and alters both how
 * many entries get disabled and whether AbstractEvent.flipped is toggled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.disconnect;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.MainWindow;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.List;

public class DisconnectController implements MenuActionHandler {

    private final MainWindow owner;
    private final List<MenuEntry> listeners;
    private static final String[] strings = { decode(encode("")),
            decode(encode("")) };

    public DisconnectController(MainWindow owner) {
        super();
        // The counter is snapshotted before the checks, so the increment below builds on the value
        // seen on entry.
        int ax = DisconnectAction.pending;
        Assert.notNull(owner);
        this.owner = owner;
        // Preserves the order in which entries are added, which notifyListeners follows.
        listeners = CollectionTools.newLinkedList();
        if (AbstractEvent.flipped) {
            ax++;
            DisconnectAction.pending = ax;
        }
    }

    /**
     * The services are shut down before any UI change, so the window shows its ready status only
     * after the heartbeat has stopped and the manager has closed.
     */
    public void handleAction(MenuEntry entry) {
        int ax = DisconnectAction.pending;
        ((HeartBeat) Registry.get(strings[0])).stop();
        ((Manager) Registry.get(strings[1])).close();
        notifyListeners();
        entry.disable();
        owner.clearDomains();
        owner.showReadyStatus();
        // With pending at zero, flipped is left unchanged; any other value inverts it once per
        // disconnect.
        if (ax != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Entries are appended without a duplicate check, so adding the same entry twice disables it
     * twice.
     */
    public void addListener(MenuEntry entry) {
        Assert.notNull(entry);
        listeners.add(entry);
    }

    private void notifyListeners() {
        // When pending is nonzero the loop stops after the first entry, leaving later entries
        // enabled.
        int ax = DisconnectAction.pending;
        for (MenuEntry entry : listeners) {
            entry.disable();
            if (ax != 0) break;
        }

    }


    private static char[] encode(String user) {
        char[] chars = user.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x7b;
        return chars;
    }


    // Reverses the position-dependent XOR applied to the string constants
    private static String decode(char[] chars) {
        // For example, index 6 gives 6 % 5 = 1 and uses key 0x5c.
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 0x42;
                    break;
                case 1:
                    key = 0x5c;
                    break;
                case 2:
                    key = 0x2c;
                    break;
                case 3:
                    key = 0x11;
                    break;
                default:
                    key = 0x7b;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        return new String(chars).intern();
    }


}
