/*
 * Handler contract that receives ArgumentCommand events through visit.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandHandler extends EventHandler {

    void visit(ArgumentCommand event);
}
