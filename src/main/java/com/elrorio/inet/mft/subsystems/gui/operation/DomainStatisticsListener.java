/*
 * Callback pair through which a GetDomainStatisticsTask reports either its statistics or a
 * failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DomainStatistics;

public interface DomainStatisticsListener {
    void onSuccess(GetDomainStatisticsTask task, DomainStatistics statistics);

    void onFailure(GetDomainStatisticsTask task);
}
