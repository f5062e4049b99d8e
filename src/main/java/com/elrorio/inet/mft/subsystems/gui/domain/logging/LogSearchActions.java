/*
 * Callbacks a log search prompt reports to: cleared, search confirmed, or search declined.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;

public interface LogSearchActions {

    void onClear();

    void onSearch(LogSearch search);

    void onCancel();
}
