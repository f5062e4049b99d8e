/*
 * Single argument-free notification that a message has been shown.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface MessageHandler {

    void onMessageShown();
}
