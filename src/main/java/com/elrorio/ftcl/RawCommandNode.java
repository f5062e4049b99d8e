package com.elrorio.ftcl;

/**
 * <code>quote command</code>: send a command to the server as it is.
 */
public class RawCommandNode extends Command {

    /**
     * The text after quote exactly as written, with quotes and backslash escapes if it was quoted.
     */
    private final String command;

    public RawCommandNode(String command) {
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
