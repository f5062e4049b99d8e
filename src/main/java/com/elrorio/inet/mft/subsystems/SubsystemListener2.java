/*
 * Callbacks for add, remove and update notifications, each passed an EditThemeDialog.
 */
package com.elrorio.inet.mft.subsystems;

public interface SubsystemListener2 {
    void onAdded(EditThemeDialog event);

    void onRemoved(EditThemeDialog event);

    void onUpdated(EditThemeDialog event);
}
