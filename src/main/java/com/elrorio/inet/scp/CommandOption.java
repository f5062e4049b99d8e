package com.elrorio.inet.scp;

import java.util.ArrayList;
import java.util.List;

/** The options of the remote scp command line: source (-f), sink (-t), recursive, preserve times and target directory. */
public enum CommandOption {

    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p'),
    TARGET_DIRECTORY('d');

    /**
     * The letter used on the remote command line, e.g. 't' for WRITE.
     */
    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /**
     * True when the command line's options hold this one.
     */
    public boolean in(CommandLine commandLine) {
        return commandLine.options.contains(this);
    }

    /**
     * Maps a letter back to its option; an unknown letter throws IllegalArgumentException naming
     * it.
     */
    public static CommandOption valueOf(char value) {
        for (CommandOption each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        throw new IllegalArgumentException(String.valueOf(value));
    }

    /** Lists the given options, leaving out the nulls that stand for options not wanted. */
    public static List<CommandOption> list(CommandOption... options) {
        List<CommandOption> result = new ArrayList<CommandOption>();
        for (CommandOption each : options) {
            if (each != null) {
                result.add(each);
            }
        }
        return result;
    }
}
