package com.elrorio.inet.util;

import java.beans.DefaultPersistenceDelegate;

/**
 * The range of ports that a server hands out for data connections; persists as XML through {@link Delegate}.
 */
public class PortRange extends com.elrorio.util.net.PortRange {

    public PortRange(int lowerBound, int upperBound) {
        super(lowerBound, upperBound);
    }

    public PortRange() {
    }

    public static class Delegate extends DefaultPersistenceDelegate {

        public Delegate() {
            // XMLEncoder rebuilds through the two-argument constructor from these properties, so
            // the names must match the getters.
            super(new String[]{"lowerBound", "upperBound"});
        }
    }
}
