/*
 * Checks how CommandLineParser turns one argument array into a table from names to values.
 */
package com.elrorio;

import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommandLineParserTest {

    @Test
    void readsNamedArgumentsInEachForm() throws Exception {
        Hashtable values = new CommandLineParser(
                new String[]{"-script", "run.ftcl", "-port=2121", "-debug", "-host", "example.org", "stray"}).parse();
        assertEquals("run.ftcl", values.get("-script"));
        assertEquals("2121", values.get("-port"));
        // Here -debug is followed directly by another dashed name and is expected to map to
        // "true". The stray word is expected to map to an empty value, making five entries in all.
        assertEquals("true", values.get("-debug"));
        assertEquals("example.org", values.get("-host"));
        assertEquals("", values.get("stray"));
        assertEquals(5, values.size());
    }
}
