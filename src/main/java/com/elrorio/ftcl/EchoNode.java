/*
 * Wraps the message text to print, stored as given; accept hands the node to the visitor's
 * EchoNode overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>echo message</code>: print a message.
 */
public class EchoNode extends Command {

    private final String message;

    public EchoNode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
