/*
 * Pairs a format name with the DataWriter that produces that format. Equality and hash code depend
 * only on the name, so two instances with the same name but different writers count as one entry
 * in a set or map.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataWriter;

public class KeyFormatWriter<T> {

    public final String name;
    public final DataWriter<T> writer;

    /**
     * Both arguments are checked non-null through Assert before they are assigned, so name and
     * writer are never null afterwards.
     */
    public KeyFormatWriter(String name, DataWriter<T> writer) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(writer);
        this.writer = writer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyFormatWriter that = (KeyFormatWriter) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
