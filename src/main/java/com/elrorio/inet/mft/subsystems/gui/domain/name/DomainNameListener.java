/*
 * Callbacks a DomainNameView raises for its OK and Cancel buttons; each passes the view itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.name;

public interface DomainNameListener {
    public void onOk(DomainNameView view);

    public void onCancel(DomainNameView view);
}
