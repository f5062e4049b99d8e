/*
 * Callback contract for receivers of NoParameterNotice events through the event system.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoParameterNoticeHandler extends EventHandler {
    void handle(NoParameterNotice e);
}
