package com.elrorio.inet.mft;

import com.elrorio.util.Resources;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

/**
 * A function that trigger expressions may call by its name.
 */
public abstract class Function extends UnaryFunction<Object[], Object> {

    public abstract String getName();

    /** Templates of the calls, by their display text. */
    public abstract Map<String, String> getTemplates();

    public abstract Resources getHelp();
}
