/*
 * Holds the local source and the optional remote destination of a put command; the destination is
 * null when the line gives only one argument. It dispatches itself to the visitor.
 */
package com.elrorio.ftcl;

/**
 * <code>put source [destination]</code>: upload a file.
 */
public class PutNode extends Command {

    private final String source;
    private final String destination;

    public PutNode(String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
