/*
 * Enabler condition that reads the VfsItemDialog's sharingEnabled field anew on each enabled()
 * call, so it follows later changes.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class SharingEnabledCondition implements Enabler.Condition
{
    final VfsItemDialog dialog;

    SharingEnabledCondition(VfsItemDialog dialog)
    {
        this.dialog = dialog;
    }

    public boolean enabled()
    {
        return dialog.sharingEnabled;
    }
}
