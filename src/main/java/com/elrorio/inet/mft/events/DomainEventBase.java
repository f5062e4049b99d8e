package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;

/**
 * Base of the events that concern one domain, named by its name.
 */
public abstract class DomainEventBase {

    public static int counter;
    public static int flowGuard;

    private final String domainName;

    /**
     * A domain name is required; null fails the assertion at construction.
     */
    protected DomainEventBase(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String toString() {
        return "domainName='" + domainName + "'}";
    }
}
