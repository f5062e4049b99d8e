/*
 * Callback for a changed PathSettings entry and for the end of editing.
 */
package com.elrorio.inet.mft.subsystems;

public interface SettingsListener {

    void onSettingsChanged(PathSettings pathSettings);

    void onDone();
}
