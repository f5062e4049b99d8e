/*
 * Reads commands from standard input one line at a time, choosing a handler by the first
 * space-separated word of each line. The constructor builds the key-to-handler map once.
 * `readCommand` splits each line into a key and an argument string and upper-cases the key for
 * lookup. It then lets the matching handler build the command, or falls back to a plain or error
 * command. End of input is reported as an `EOFException`, so callers loop until it is thrown.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.util.CollectionTools;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class CommandParser {
    private static final char SEPARATOR = ' ';
    private final Map<String, CommandHandler> commands;
    private final BufferedReader reader;

    public CommandParser(CommandHandler... handlers) {
        this.commands = this.registerCommands(handlers);
        this.reader = new BufferedReader(new InputStreamReader(System.in));
    }

    public ShellCommand readCommand() throws IOException {
        String line = this.reader.readLine();
        if (line == null) {
            throw new EOFException();
        } else {
            // Only the first space counts: for `"connect host 21"` the key is `"connect"` and the
            // data is `"host 21"`. A line starting with a space gives index 0, so the whole line
            // becomes the key.
            int separatorIndex = line.indexOf(' ');
            String key = separatorIndex > 0 ? line.substring(0, separatorIndex) : line;
            String data = separatorIndex > 0 && separatorIndex < line.length() ? line.substring(separatorIndex + 1) : "";
            // The typed key is upper-cased, but registration stores `getKey()` unchanged, so only
            // handlers with upper-case keys can ever match.
            CommandHandler handler = this.commands.get(key.toUpperCase());
            if (handler == null) {
                // An unknown key is not rejected; the raw line is wrapped as a plain `Command`.
                return new Command(line);
            } else {
                try {
                    // Any exception thrown while the handler builds its command becomes an
                    // `ErrorCommand` holding the original line. As a result `readCommand` throws
                    // only on input problems.
                    return handler.createCommand(data);
                } catch (Exception e) {
                    return new ErrorCommand(line);
                }
            }
        }
    }

    /**
     * Maps each handler's `getKey()` to the handler; a later handler with the same key replaces an
     * earlier one. Aliases from `getAlias()` are not put in the map.
     */
    private Map<String, CommandHandler> registerCommands(CommandHandler[] commands) {
        int flag = Command.flag;
        Map<String, CommandHandler> registered = CollectionTools.newMap();
        CommandHandler[] handlers = commands;
        int length = commands.length;

        for(int i = 0; i < length; ++i) {
            CommandHandler command = handlers[i];
            registered.put(command.getKey(), command);
            if (flag != 0) {
                break;
            }
        }

        return registered;
    }
}
