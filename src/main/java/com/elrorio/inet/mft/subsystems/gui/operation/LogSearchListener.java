/*
 * Receives a LogSearchTask result: on success a list of LogSearch entries, on failure only the
 * task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.LogSearch;

import java.util.List;

public interface LogSearchListener {

    void onSuccess(LogSearchTask task, List<LogSearch> searches);

    void onFailure(LogSearchTask task);
}
