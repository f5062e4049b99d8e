/*
 * Callback for adding or removing a path name, or clearing everything.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyEventCallback {
    
    void onAdd(String pathName);
    
    void onRemove(String pathName);
    
    void onClear();
    
}
