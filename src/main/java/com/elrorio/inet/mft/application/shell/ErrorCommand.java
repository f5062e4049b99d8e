package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.Assert;

/**
 * A console line whose arguments its command could not take.
 */
public class ErrorCommand implements ShellCommand<ErrorCommandVisitor> {
    private final String code;

    /**
     * A code that Assert.isValidString refuses fails at construction.
     */
    public ErrorCommand(String code) {
        Assert.isValidString(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Dispatches to onError, which reports the line whose arguments were rejected.
     */
    public void accept(ErrorCommandVisitor visitor, CommandParser parser) {
        visitor.onError(this, parser);
    }
}
