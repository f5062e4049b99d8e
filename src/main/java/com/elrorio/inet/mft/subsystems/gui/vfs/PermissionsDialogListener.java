/*
 * Told by a PermissionsDialog that its permissions were saved or the edit was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface PermissionsDialogListener {

    void onPermissionsSaved(PermissionsDialog dialog);

    void onPermissionsCancelled(PermissionsDialog dialog);
}
