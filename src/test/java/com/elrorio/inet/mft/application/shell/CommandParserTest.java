/*
 * Feeds console text to CommandParser through a replaced System.in and records which kind of
 * command each line becomes. The recording visitor implements the start-domain, plain-command and
 * error-command interfaces. Each command's accept picks the matching callback.
 */
package com.elrorio.inet.mft.application.shell;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CommandParserTest {

    /**
     * The real standard input is saved so the after-each hook can put it back.
     */
    private final InputStream stdin = System.in;
    private final List<String> seen = new ArrayList<>();

    private final Object visitor = new Visitor();

    private class Visitor implements StartDomainVisitor, CommandVisitor, ErrorCommandVisitor {
        public void onStartDomain(ConnectCommand command, CommandParser parser) {
            seen.add("start " + command.getCode());
        }

        public void onCommandEvent(Command command, CommandParser parser) {
            seen.add("unknown " + command.getCode());
        }

        public void onError(ErrorCommand command, CommandParser parser) {
            seen.add("error " + command.getCode());
        }
    }

    /**
     * This is the only handler given: the key START builds a ConnectCommand from the arguments
     * passed to it.
     */
    private static final CommandHandler START = new CommandHandler() {
        public String getKey() {
            return "START";
        }

        public ShellCommand createCommand(String arguments) {
            return new ConnectCommand(arguments);
        }
    };

    @AfterEach
    void restoreInput() {
        System.setIn(stdin);
    }

    private CommandParser parserReading(String input) {
        // System.in is replaced before the parser is built, so the parser reads this text.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        return new CommandParser(START);
    }

    @Test
    void eachConsoleLineReachesTheVisitorOfItsCommand() throws Exception {
        CommandParser parser = parserReading("start Sales\nhelp me\nStart\n");
        for (int i = 0; i < 3; i++) {
            parser.readCommand().accept(visitor, parser);
        }
        // "start" matches START in any case and, with arguments, makes a start command. "help me"
        // has no handler and comes back as a plain command. "Start" alone becomes an error
        // command.
        assertEquals(List.of("start Sales", "unknown help me", "error Start"), seen);
    }

    @Test
    void endOfInputEndsReading() {
        CommandParser parser = parserReading("");
        // Empty input makes readCommand throw EOFException instead of returning.
        assertThrows(EOFException.class, parser::readCommand);
    }
}
