/*
 * An Enabler condition that reads the dialog's dlpEnabled flag each time it is checked, so later
 * changes to the flag take effect; bindListeners uses it for the encryption controls.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class DlpEnabledCondition implements Enabler.Condition
{
    final VfsItemDialog dialog;

    DlpEnabledCondition(VfsItemDialog dialog)
    {
        this.dialog = dialog;
    }

    public boolean enabled()
    {
        return dialog.dlpEnabled;
    }
}
