package com.elrorio.ftcl;

/**
 * A node of a parsed FTCL script, as the parser's {@link ParseStack} builds the tree.
 */
public interface Node {

    /** Called when the parser starts reading the node. */
    void open();

    /** Called when the node and its children have been read. */
    void close();

    /**
     * Points the node at the node that contains it in the tree.
     */
    void setParent(Node parent);

    /** Sets the child at index i, growing the child list as needed. */
    void addChild(Node child, int i);
}
