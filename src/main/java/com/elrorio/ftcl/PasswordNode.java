/*
 * Holds the variable name and the prompt of a password command, with the prompt as the parser read
 * it, and dispatches itself to the visitor's overload for this class.
 */
package com.elrorio.ftcl;

/**
 * <code>password name prompt</code>: read a setting from the console without echo.
 */
public class PasswordNode extends Command {

    private final String name;
    private final String prompt;

    public PasswordNode(String name, String prompt) {
        this.name = name;
        this.prompt = prompt;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    @Override
    public Object accept(FTCLVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }
}
