/*
 * Holds a KeyPairRecord together with a name and description in public final fields. The
 * constructor stores them as given, with no null checks.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public class KeyPairEntry {

    public final KeyPairRecord keyPair;
    public final String name;
    public final String description;


    public KeyPairEntry(KeyPairRecord keyPair, String name, String description) {
        this.keyPair = keyPair;
        this.name = name;
        this.description = description;
    }

}
