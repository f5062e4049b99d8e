package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryQuota;

/**
 * The quota of a monitored directory that has none: never exceeded.
 */
class UnlimitedQuota extends DirectoryQuota {

    /**
     * Always false, so no amount of content in the directory counts as over quota.
     */
    @Override
    public boolean isExceeded() {
        return false;
    }
}
