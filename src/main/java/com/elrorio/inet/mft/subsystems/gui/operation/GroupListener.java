/*
 * Callback pair for a StoreGroupTask: completion carrying a Group, or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.vfs.Group;

public interface GroupListener {

    void onCompleted(StoreGroupTask source, Group querypath);

    void onCancelled(StoreGroupTask source);
}
