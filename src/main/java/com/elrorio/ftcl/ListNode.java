/*
 * Holds the directory to list, which the syntax marks as optional; accept routes the node to the
 * visitor's ListNode overload and returns its result.
 */
package com.elrorio.ftcl;

/**
 * <code>ls [directory]</code>: list a remote directory.
 */
public class ListNode extends Command {

    private final String directory;

    public ListNode(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
