/*
 * Stores the local source path and its destination, both final and unchecked; accept passes the
 * node to the visitor's LocalMoveNode overload, which may throw FTCLException.
 */
package com.elrorio.ftcl;

/**
 * <code>lmove source destination</code>: move a local file.
 */
public class LocalMoveNode extends Command {

    private final String source;
    private final String destination;

    public LocalMoveNode(String source, String destination) {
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
