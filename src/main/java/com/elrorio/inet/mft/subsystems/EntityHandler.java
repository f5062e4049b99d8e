/*
 * Callback contract for DeleteThemeTask entities, with or without a message.
 */
package com.elrorio.inet.mft.subsystems;

public interface EntityHandler {
    void handleWithMessage(DeleteThemeTask entity, String message);
    void handle(DeleteThemeTask entity);
}
