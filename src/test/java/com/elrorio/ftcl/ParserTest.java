/*
 * Parses FTCL scripts from UTF-8 bytes and walks the root node's children. Each line must become
 * the right command node, with its arguments kept as written.
 */
package com.elrorio.ftcl;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class ParserTest {

    /**
     * Each call builds a new Parser over its own byte stream, so the tests share no parser state.
     */
    private static Command parse(String script) throws Exception {
        return new Parser(new ByteArrayInputStream(script.getBytes("UTF-8"))).parse();
    }

    @Test
    void parsesAScriptIntoItsCommandsInOrder() throws Exception {
        // The script mixes a comment line, a blank line, a CRLF ending, an upper-case keyword and
        // no final newline.
        Command root = parse("# upload the report\nOPEN\n\ncd \"my dir\"\r\nput report.txt\n"
                + "send a.txt b.txt\noption passive false\noption protocol \"sftp\"\nls\nwait 5\nclose");
        assertInstanceOf(FtclNode.class, root);
        Node[] commands = root.children;
        // Eleven lines give nine commands, because the comment and the blank line yield none.
        assertEquals(9, commands.length);
        assertInstanceOf(OpenNode.class, commands[0]);
        // The quotes around the directory stay in the argument.
        assertEquals("\"my dir\"", ((ChangeDirNode) commands[1]).getDirectory());
        assertEquals("report.txt", ((PutNode) commands[2]).getSource());
        // A put with only one argument leaves the destination null.
        assertNull(((PutNode) commands[2]).getDestination());
        assertEquals("b.txt", ((SendNode) commands[3]).getDestination());
        assertEquals("false", ((OptionNode) commands[4]).getValue());
        // A quoted value gives a StringOptionNode, unlike the bare false above.
        assertInstanceOf(StringOptionNode.class, commands[5]);
        assertNull(((ListNode) commands[6]).getDirectory());
        assertEquals(5, ((WaitNode) commands[7]).getSeconds());
        assertInstanceOf(CloseNode.class, commands[8]);
    }

    @Test
    void keepsEscapedQuotesInsideStrings() throws Exception {
        // In Java source this reads echo "say \"hi\" \\ bye\t\r\n". The message must keep the
        // outer quotes and every backslash escape untranslated.
        Command root = parse("echo \"say \\\"hi\\\" \\\\ bye\\t\\r\\n\"\n");
        assertEquals("\"say \\\"hi\\\" \\\\ bye\\t\\r\\n\"", ((EchoNode) root.children[0]).getMessage());
    }
}
