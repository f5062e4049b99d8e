/*
 * Holds the name and value of a set command; the parser has already removed the value's quotes and
 * decoded its escapes. It dispatches itself to the visitor.
 */
package com.elrorio.ftcl;

/**
 * <code>set name value</code>: set a variable.
 */
public class SetNode extends Command {

    private final String name;
    private final String value;

    public SetNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
