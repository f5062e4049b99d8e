package com.elrorio.util.cli;

/**
 * An option that stands alone (a flag): its value is its own name when it is set.
 */
public class SingleOption extends AbstractOption {

    /**
     * All behaviour comes from AbstractOption; this class only adds the constructor.
     */
    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }
}
