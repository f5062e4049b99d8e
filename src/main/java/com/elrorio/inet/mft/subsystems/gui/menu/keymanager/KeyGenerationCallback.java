/*
 * Callback pair, each method receiving the KeyGenerationDialog it concerns.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyGenerationCallback {
    
    void onAccept(KeyGenerationDialog dialog);
    
    void onReject(KeyGenerationDialog dialog);
    
}
