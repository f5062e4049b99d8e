package com.elrorio.ftcl;

/**
 * A command of an FTCL script (a node of the parsed tree); the visitor carries it out.
 */
public abstract class Command implements Node {

    /** Set to run only the first step of each loop. */
    public static boolean singlePass;

    protected Node parent;

    public Node[] children;

    public void open() {
    }

    public void close() {
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Grows the array to exactly i + 1 and copies the old children; skipped slots stay null.
     * Length 2 with i = 4 gives length 5.
     */
    public void addChild(Node child, int i) {
        if (children == null) {
            children = new Node[i + 1];
        } else if (i >= children.length) {
            Node[] grown = new Node[i + 1];
            System.arraycopy(children, 0, grown, 0, children.length);
            children = grown;
        }
        children[i] = child;
    }

    public abstract Object accept(FTCLVisitor visitor, Object data) throws FTCLException;
}
