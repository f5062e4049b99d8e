/*
 * A shell command holding a code checked by Assert.isValidString, which dispatches itself to
 * CommandVisitor.onCommandEvent along with the parser.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

public class Command implements ShellCommand<CommandVisitor> {

    private final String code;

    public Command(String code) {
        Assert.isValidString(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void accept(CommandVisitor visitor, CommandParser visitor_) {
        visitor.onCommandEvent(this, visitor_);
    }

    /**
     * Global counter read by ConsoleShell: a nonzero value makes its loops stop after one pass and
     * flips AbstractEvent.flag when a shell is built.
     */
    public static int flag = 0;
}
