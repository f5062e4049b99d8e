/*
 * Callback pair through which a GroupsFetchTask reports either the groups it fetched or a failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.vfs.Group;

public interface GroupArrayListener {
    public void onSuccess(GroupsFetchTask task, Group[] groups);

    public void onFailure(GroupsFetchTask task);
}
