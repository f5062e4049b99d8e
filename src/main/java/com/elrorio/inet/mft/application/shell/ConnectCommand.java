/*
 * Carries the domain code typed on the console and dispatches itself to a StartDomainVisitor,
 * passing along the parser that produced it.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

/**
 * Starts the named domain.
 */
public class ConnectCommand implements Command2<StartDomainVisitor> {
    private final String code;

    public ConnectCommand(String code) {
        Assert.isValidString(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The command picks the visitor method itself, so callers need no instanceof checks to route
     * it.
     */
    public void accept(StartDomainVisitor visitor, CommandParser parser) {
        visitor.onStartDomain(this, parser);
    }
}
