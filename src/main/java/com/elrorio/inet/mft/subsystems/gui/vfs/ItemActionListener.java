/*
 * Callback told, with the OptionsDialog involved, when an item is added or changed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface ItemActionListener
{
    void onItemAdded(OptionsDialog dlg);
    void onItemChanged(OptionsDialog dlg);

}
