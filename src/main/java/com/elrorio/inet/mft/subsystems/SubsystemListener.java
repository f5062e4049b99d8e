/*
 * Receives notifications about a PartnerEditorDialog; one of its callbacks also passes a name
 * string.
 */
package com.elrorio.inet.mft.subsystems;

public interface SubsystemListener {

    public void accept(PartnerEditorDialog dialog);

    public void remove(PartnerEditorDialog dialog);

    public void update(PartnerEditorDialog dialog);

    public void acceptWithMessage(PartnerEditorDialog dialog, String name);
}
