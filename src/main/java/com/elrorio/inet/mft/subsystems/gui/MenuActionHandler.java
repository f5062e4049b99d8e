/*
 * Callback that a MenuEntry calls with itself when its item is activated, so one handler can serve
 * several entries by checking which entry it received.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface MenuActionHandler {

    void handleAction(MenuEntry menuEntry);

}
