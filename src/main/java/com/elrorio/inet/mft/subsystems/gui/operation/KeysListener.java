/*
 * Callback pair through which a KeysSaveTask reports either a Keys result or a failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;

public interface KeysListener {
    void onSuccess(KeysSaveTask task, Keys keysResult);

    void onFailure(KeysSaveTask task);
}
