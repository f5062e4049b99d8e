/*
 * Receives the outcome of a KeysLoadTask: the loaded Keys on success, only the task on failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;

public interface DomainListener2 {

    void onSuccess(KeysLoadTask task, Keys keys);

    void onFailure(KeysLoadTask task);
}
