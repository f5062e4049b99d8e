/*
 * Checks that CommandOption.valueOf maps option letters to constants and refuses an unknown letter
 * with IllegalArgumentException. list must return the given options in order with the null
 * dropped.
 */
package com.elrorio.inet.scp;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CommandOptionTest {

    @Test
    void optionsParseFromTheirLettersAndUnwantedOnesDropOut() {
        assertEquals(CommandOption.WRITE, CommandOption.valueOf('t'));
        assertEquals(CommandOption.READ, CommandOption.valueOf('f'));
        assertThrows(IllegalArgumentException.class, () -> CommandOption.valueOf('x'));
        assertEquals(Arrays.asList(CommandOption.WRITE, CommandOption.RECURSIVE),
            CommandOption.list(CommandOption.WRITE, CommandOption.RECURSIVE, null));
    }
}
