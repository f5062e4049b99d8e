/*
 * Carries the domain code typed on the console and dispatches itself to a
 * DomainStatisticsCommandVisitor's onDomainStatistics, passing the parser along.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

/**
 * Shows the statistics of the named domain.
 */
public class NamedCommand implements Command2<DomainStatisticsCommandVisitor> {
    private final String code;

    public NamedCommand(String code) {
        // The code is checked before it is stored, so an invalid one stops construction.
        Assert.isValidString(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void accept(DomainStatisticsCommandVisitor visitor, CommandParser parser) {
        visitor.onDomainStatistics(this, parser);
    }
}
