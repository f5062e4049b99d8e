/*
 * Has the same shape as the copy node, but the second string names the target directory; both
 * strings are stored unchecked, and accept hands the node to the visitor's CopyToNode overload.
 */
package com.elrorio.ftcl;

/**
 * <code>copyto source directory</code>: copy a local file into a directory.
 */
public class CopyToNode extends Command {

    private final String source;
    private final String destination;

    public CopyToNode(String source, String destination) {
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
