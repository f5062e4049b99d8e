/*
 * Holds the local program's command line as one string; accept routes the node to the visitor's
 * ExecNode overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>exec command</code>: run a local program.
 */
public class ExecNode extends Command {

    private final String command;

    public ExecNode(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
