package com.elrorio.ftcl;

/**
 * A token of an FTCL script, as read by the {@link Parser}; tokens are chained through next.
 */
public class Token2 {

    public int kind;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    public String image;
    /**
     * The following token once it has been peeked; null until the parser reads ahead.
     */
    public Token2 next;
}
