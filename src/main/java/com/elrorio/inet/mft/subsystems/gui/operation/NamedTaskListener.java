/*
 * Callback pair for LogSearchResultTask: completion with a name, or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface NamedTaskListener {
    void onCompleted2(LogSearchResultTask source, String newName);

    void onCancelled(LogSearchResultTask source);
}
