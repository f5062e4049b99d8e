package com.elrorio;

import java.util.Hashtable;

/**
 * Reads a command line of named arguments: <code>-name value</code> or <code>-name=value</code>;
 * a name with no value stands for "true". An argument that is no name is kept as a key of
 * its own with an empty value, for the program to refuse.
 */
public class CommandLineParser {

    private final String[] args;

    public CommandLineParser(String[] args) {
        this.args = args;
    }

    /** The arguments, as a table from name (with its dash) to value. */
    public Hashtable parse() throws CommandLineException {
        Hashtable values = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // A word without a leading dash, or a bare "-", is kept as a key with an empty value.
            if (!arg.startsWith("-") || arg.length() < 2) {
                values.put(arg, "");
            } else if (arg.indexOf('=') > 0) {
                // Splits at the first '=': "-a=b=c" gives key "-a" and value "b=c".
                values.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                // The next argument is consumed as the value so it isn't read again as a key; a
                // repeated name overwrites the earlier value.
                values.put(arg, args[++i]);
            } else {
                values.put(arg, "true");
            }
        }
        return values;
    }
}
