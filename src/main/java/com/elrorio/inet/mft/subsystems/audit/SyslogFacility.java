/*
 * Syslog facilities mapped to their numeric codes, with a lookup from a code back to its facility.
 */
package com.elrorio.inet.mft.subsystems.audit;

/**
 * Syslog facilities with their codes (RFC 5424).
 */
public enum SyslogFacility {
    Kernel(0), User(1), Mail(2), Daemon(3), Auth(4), Syslog(5), Lpr(6), News(7), Uucp(8), Cron(9),
    /**
     * Codes 12 to 15 have no constant, so fromCode rejects them.
     */
    AuthPriv(10), Ftp(11), Local0(16), Local1(17), Local2(18), Local3(19), Local4(20), Local5(21),
    Local6(22), Local7(23);

    private final int code;

    SyslogFacility(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Linear scan over all constants. An unknown code such as 13 throws IllegalArgumentException
     * with the code as its message.
     */
    public static SyslogFacility fromCode(int code) {
        for (SyslogFacility facility : values()) {
            if (facility.code == code) {
                return facility;
            }
        }
        throw new IllegalArgumentException(String.valueOf(code));
    }
}
