package com.elrorio.util.cli;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

/**
 * An option set by one of several names: its value is the name that was given.
 */
public class MutuallyExclusiveOption extends SingleOption {

    private final List<String> names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(names[0], required, position);
        Assert.notNull(names);
        // The array is cloned, so later changes to the caller's array leave the names unchanged.
        this.names = Arrays.asList(names.clone());
        // The option's name lists all alternatives, e.g. "-a|-b".
        this.name = String.join("|", names);
    }

    /**
     * The argument must exactly match one of the names; case is significant.
     */
    protected boolean found(String argumentName) {
        return names.contains(argumentName);
    }
}
