/*
 * Reads the whole input into a string, then tokenizes it lazily, one token ahead, while
 * recursive-descent helpers parse it one statement per line. Consumed tokens are chained through
 * next: peek reads the following token on demand and caches it on the current one, and next moves
 * onto it. Each statement becomes a command that is entered and finished at once on the
 * ParseStack, under the FtclNode root entered first. Lexical errors (an unclosed string or a bad
 * escape) throw ParseError from read, and grammar errors throw TokenException.
 */
package com.elrorio.ftcl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an FTCL script into a tree of commands, whose root is an {@link FtclNode}.
 * <p>
 * A script has one command a line; <code>#</code> starts a comment. An argument is a
 * word, or a string in double quotes (<code>\"</code>, <code>\\</code>, <code>\r</code>, <code>\n</code> and
 * <code>\t</code> inside it).
 * Keywords are case-insensitive. The commands:
 * <pre>
 * open | close | ascii | binary | mode MODE
 * cd DIR | lcd DIR | ls [DIR]
 * get FILE | getdir DIR | mget PATTERN | put FILE [REMOTE] | send FILE [REMOTE] | senddir DIR | mput PATTERN
 * delete FILE | deltree DIR | rename OLD NEW | quote COMMAND
 * copy SRC DST | copyto SRC DIR | lmove SRC DST | ldelete PATH | lremove PATH | exec COMMAND
 * NAME = VALUE | set NAME VALUE | option NAME VALUE | input NAME PROMPT | password NAME PROMPT
 * echo MESSAGE | wait SECONDS
 * </pre>
 * Values keep their quotes, except those of variables (= and set); the interpreter
 * removes them and expands the variables.
 */
public class Parser {

    /**
     * Token kinds; each doubles as an index into tokenNames, so the two must stay in the same
     * order.
     */
    static final int EOF = 0;
    static final int NEWLINE = 1;
    static final int WORD = 2;
    static final int STRING = 3;
    static final int EQUALS = 4;

    /**
     * Printable names by kind, passed to TokenException for its expected-token messages.
     */
    static final String[] tokenNames = {"<EOF>", "<NEWLINE>", "<WORD>", "<STRING>", "\"=\""};

    private final String text;
    private final ParseStack stack = new ParseStack();
    /**
     * pos is the index of the next unread character; line and column are its 1-based position and
     * change only in advance.
     */
    private int pos;
    private int line = 1;
    private int column = 1;
    /**
     * Last consumed token; it starts as an empty sentinel whose next field carries the lookahead.
     */
    private Token2 token;

    /**
     * The stream is read to its end here, so parsing never touches it again; an IOException from
     * reading propagates out of the constructor.
     */
    public Parser(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        for (int n; (n = input.read(bytes)) != -1; ) {
            buffer.write(bytes, 0, n);
        }
        // Decodes the bytes with the platform default charset.
        text = buffer.toString();
        token = new Token2();
    }

    /** Parses the whole script. */
    public Command parse() throws TokenException {
        stack.reset();
        Command root = new FtclNode();
        stack.enter(root);
        // Blank lines and comment-only lines produce bare NEWLINE tokens, which are skipped here.
        while (peek().kind != EOF) {
            if (peek().kind == NEWLINE) {
                next();
                continue;
            }
            statement();
        }
        // The root is finished only after every statement has been added beneath it.
        stack.finishIf(root, true);
        return (Command) stack.getRoot();
    }

    private void statement() throws TokenException {
        Token2 first = expect(WORD);
        // One token of lookahead spots an assignment, so "open = 1" becomes an AssignNode rather
        // than an open command.
        if (peek().kind == EQUALS) {
            next();
            // Variable values lose their quotes and escapes now, unlike every other argument.
            add(new AssignNode(first.image, variableValue(value())));
            endOfLine();
            return;
        }
        String keyword = first.image.toLowerCase();
        Command command;
        if (keyword.equals("open")) {
            command = new OpenNode();
        } else if (keyword.equals("close")) {
            command = new CloseNode();
        } else if (keyword.equals("ascii")) {
            command = new AsciiNode();
        } else if (keyword.equals("binary")) {
            command = new BinaryNode();
        } else if (keyword.equals("mode")) {
            command = new ModeNode(value());
        } else if (keyword.equals("cd")) {
            command = new ChangeDirNode(value());
        } else if (keyword.equals("lcd")) {
            command = new LocalChangeDirNode(value());
        } else if (keyword.equals("ls")) {
            command = new ListNode(optionalValue());
        } else if (keyword.equals("get")) {
            command = new DownloadNode(value());
        } else if (keyword.equals("getdir")) {
            command = new DownloadDirNode(value());
        } else if (keyword.equals("mget")) {
            command = new MultiDownloadNode(value());
        } else if (keyword.equals("put")) {
            command = new PutNode(value(), optionalValue());
        } else if (keyword.equals("send")) {
            command = new SendNode(value(), optionalValue());
        } else if (keyword.equals("senddir")) {
            command = new SendDirNode(value());
        } else if (keyword.equals("mput")) {
            command = new MultiUploadNode(value());
        } else if (keyword.equals("delete")) {
            command = new DeleteNode(value());
        } else if (keyword.equals("deltree")) {
            command = new DeleteTreeNode(value());
        } else if (keyword.equals("rename")) {
            // Java evaluates arguments left to right, so the first value read is the old name;
            // copy, copyto and lmove rely on the same rule.
            command = new RenameNode(value(), value());
        } else if (keyword.equals("quote")) {
            command = new RawCommandNode(value());
        } else if (keyword.equals("copy")) {
            command = new CopyNode(value(), value());
        } else if (keyword.equals("copyto")) {
            command = new CopyToNode(value(), value());
        } else if (keyword.equals("lmove")) {
            command = new LocalMoveNode(value(), value());
        } else if (keyword.equals("ldelete")) {
            command = new LocalDeleteNode(value());
        } else if (keyword.equals("lremove")) {
            command = new LocalRemoveNode(value());
        } else if (keyword.equals("exec")) {
            command = new ExecNode(value());
        } else if (keyword.equals("set")) {
            // The variable name must be a bare word; a quoted name fails in expect.
            command = new SetNode(expect(WORD).image, variableValue(value()));
        } else if (keyword.equals("option")) {
            String name = expect(WORD).image;
            // The lookahead kind picks the class: with `option x 30` the value is the word 30 and
            // an OptionNode is built, while with `option x "a"` it is the string "a" and a
            // StringOptionNode is built.
            command = peek().kind == STRING ? new StringOptionNode(name, value()) : new OptionNode(name, value());
        } else if (keyword.equals("input")) {
            command = new InputNode(expect(WORD).image, value());
        } else if (keyword.equals("password")) {
            command = new PasswordNode(expect(WORD).image, value());
        } else if (keyword.equals("echo")) {
            command = new EchoNode(value());
        } else if (keyword.equals("wait")) {
            // Must be a bare word that Integer.parseInt accepts: 10 gives 10, while 1.5 is
            // rejected here and a quoted "10" already fails in expect.
            Token2 seconds = expect(WORD);
            try {
                command = new WaitNode(Integer.parseInt(seconds.image));
            } catch (NumberFormatException e) {
                throw new TokenException("Line " + seconds.beginLine + ", column " + seconds.beginColumn
                        + ": \"" + seconds.image + "\" is not a number of seconds");
            }
        } else {
            throw new TokenException("Line " + first.beginLine + ", column " + first.beginColumn
                    + ": unknown command \"" + first.image + "\"");
        }
        // Every argument has been consumed by now, so any extra token on the line makes endOfLine
        // fail.
        add(command);
        endOfLine();
    }

    /**
     * Entering and finishing the command at once makes it a leaf child of the open node, the root.
     */
    private void add(Command command) {
        stack.enter(command);
        stack.finishIf(command, true);
    }

    /**
     * A STRING result keeps its surrounding quotes and raw escape sequences; for any other token
     * the error names WORD as the expected kind.
     */
    private String value() throws TokenException {
        if (peek().kind == STRING) {
            return next().image;
        }
        return expect(WORD).image;
    }

    /**
     * Returns null when the line ends; an "=" also gives null, and endOfLine then rejects it.
     */
    private String optionalValue() throws TokenException {
        int kind = peek().kind;
        return kind == WORD || kind == STRING ? value() : null;
    }

    private static String variableValue(String value) {
        return FtclInterpreter.unescape(FtclInterpreter.unquote(value));
    }

    /**
     * The last line may end at end of input without a newline.
     */
    private void endOfLine() throws TokenException {
        if (peek().kind != EOF) {
            expect(NEWLINE);
        }
    }

    private Token2 expect(int kind) throws TokenException {
        if (peek().kind != kind) {
            // Reports the last consumed token; the unexpected token is its next.
            throw new TokenException(token, new int[][]{{kind}}, tokenNames);
        }
        return next();
    }

    private Token2 next() {
        token = peek();
        return token;
    }

    /**
     * Repeated peeks return the same cached token without reading further.
     */
    private Token2 peek() {
        if (token.next == null) {
            token.next = read();
        }
        return token.next;
    }

    /** Reads the next token from the text. */
    private Token2 read() {
        // Skips spaces, tabs, carriage returns and comments. A comment stops before its newline,
        // so the NEWLINE token is still produced.
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '#') {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    advance();
                }
            } else if (c == ' ' || c == '\t' || c == '\r') {
                advance();
            } else {
                break;
            }
        }
        // The position is taken after skipping, so it points at the token's first character.
        Token2 t = new Token2();
        t.beginLine = line;
        t.beginColumn = column;
        int start = pos;
        if (pos >= text.length()) {
            t.kind = EOF;
            t.image = "";
        } else if (text.charAt(pos) == '\n') {
            t.kind = NEWLINE;
            advance();
        } else if (text.charAt(pos) == '=') {
            t.kind = EQUALS;
            advance();
        } else if (text.charAt(pos) == '"') {
            t.kind = STRING;
            advance();
            while (true) {
                if (pos >= text.length() || text.charAt(pos) == '\n') {
                    // Thrown without a throws clause on read, so ParseError is unchecked and
                    // passes through parse's TokenException signature.
                    throw new ParseError(pos >= text.length(), pos, line, column, text.substring(start, pos),
                            pos < text.length() ? text.charAt(pos) : ' ', ParseError.KIND_QUOTE);
                }
                char c = text.charAt(pos);
                advance();
                if (c == '"') {
                    break;
                }
                if (c == '\\') {
                    // Only \" \\ \r \n \t are accepted, and the escaped character is skipped, so
                    // \" does not end the string.
                    if (pos >= text.length() || "\"\\rnt".indexOf(text.charAt(pos)) < 0) {
                        throw new ParseError(pos >= text.length(), pos, line, column, text.substring(start, pos),
                                pos < text.length() ? text.charAt(pos) : ' ', ParseError.KIND_ESCAPE);
                    }
                    advance();
                }
            }
        } else {
            t.kind = WORD;
            // A word stops at whitespace, a quote, '=' or '#': "a=b" gives WORD, EQUALS, WORD, and
            // "a#b" gives the word a followed by a comment.
            while (pos < text.length() && " \t\r\n\"=#".indexOf(text.charAt(pos)) == -1) {
                advance();
            }
        }
        if (t.image == null) {
            t.image = text.substring(start, pos);
        }
        t.endLine = line;
        // The end column is inclusive. For a NEWLINE, advance has already moved to column 1 of the
        // next line, so it ends at column 0 of that line.
        t.endColumn = column - 1;
        return t;
    }

    private void advance() {
        if (text.charAt(pos++) == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
    }
}
