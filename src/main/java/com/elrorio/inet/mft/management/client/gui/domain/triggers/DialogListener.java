/*
 * Callback for how an InputDialog edit ended: submitted or cancelled.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface DialogListener {

    void onEditSubmitted(InputDialog dialog);

    void onEditCancelled(InputDialog dialog);
}
