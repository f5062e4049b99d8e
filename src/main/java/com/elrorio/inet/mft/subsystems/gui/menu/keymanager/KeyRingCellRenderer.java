/*
 * Renders each list entry, which is a PGP secret key ring, as the first user ID of that ring's
 * master public key, with no icon.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyRingCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList jList, Object o, int i, boolean b, boolean b1) {
        Component res = super.getListCellRendererComponent(jList, o, i, b, b1);
        // Casts every value to PGPSecretKeyRing, so the list may hold only such rings; any other
        // type throws ClassCastException.
        setText(describeRing((PGPSecretKeyRing) o));
        setIcon(null);
        return res;
    }

    private String describeRing(PGPSecretKeyRing ring) {
        PGPPublicKey pgpPublicKey = ring.getPublicKey();
        // Takes only the first user ID; next() throws NoSuchElementException for a key with no
        // user IDs.
        return pgpPublicKey.getUserIDs().next().toString();
    }
}
