/*
 * Audit failure raised when access to the log is refused.
 */
package com.elrorio.inet.mft.subsystems.audit;

public class AccessDeniedException extends AuditException {

    public AccessDeniedException() {
    }
}
