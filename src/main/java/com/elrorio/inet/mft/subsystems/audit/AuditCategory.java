/*
 * Syslog severities, each mapped to its numeric code. A lower code means a more severe category,
 * from Emergency 0 down to Debug 7.
 */
package com.elrorio.inet.mft.subsystems.audit;

/**
 * Syslog severities with their codes (RFC 5424).
 */
public enum AuditCategory {
    Emergency(0), Alert(1), Critical(2), Error(3), Warning(4), Notice(5), Info(6), Debug(7);

    private final int code;

    AuditCategory(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
