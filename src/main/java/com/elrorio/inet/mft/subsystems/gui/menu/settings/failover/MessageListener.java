/*
 * Notices from FailoverMessages: the first or second notice was shown, or a substitution prompt
 * was confirmed or declined.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface MessageListener {

    void firstNoticeShown(FailoverMessages source);

    void secondNoticeShown(FailoverMessages source);

    void substitutionConfirmed(FailoverMessages source);

    void substitutionDeclined(FailoverMessages source);
}
