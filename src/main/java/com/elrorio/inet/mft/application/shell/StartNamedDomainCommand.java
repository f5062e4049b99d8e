/*
 * Carries the domain code typed on the console and dispatches itself to a
 * StartNamedDomainVisitor's onStartNamedDomain, handing over the parser too.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

/**
 * Starts the named domain and reports when done.
 */
public class StartNamedDomainCommand implements ShellCommand<StartNamedDomainVisitor> {
    private final String code;

    public StartNamedDomainCommand(String code) {
        // The code is checked before it is stored, so an invalid one stops construction.
        Assert.isValidString(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void accept(StartNamedDomainVisitor visitor, CommandParser parser) {
        visitor.onStartNamedDomain(this, parser);
    }
}
