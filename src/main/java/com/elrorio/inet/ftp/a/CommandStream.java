/*
 * Moves FTP commands and replies over a connection's streams. Each outgoing message is first built
 * in writeBuffer and then written and flushed in one call. Each incoming line is read into
 * readBuffer before parsing. Commands are encoded by the codec registered for their exact class
 * and decoded by trying registered codecs in order, while replies use a fixed code-and-text format
 * with a hyphen-marked multiline form. All sends lock writeBuffer and all receives lock
 * readBuffer, so one instance serialises I/O across every connection it serves.
 */
package com.elrorio.inet.ftp.a;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.FtpTokenIO;
import com.elrorio.inet.ftp.NamedArgumentEvent;
import com.elrorio.inet.ftp.NamedCommand;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class CommandStream {
    /**
     * Starting capacity for both buffers, which are given this size when created.
     */
    private static final int INITIAL_BUFFER_SIZE = 20;
    /**
     * Byte limit passed to readSequence for a command line.
     */
    private static final int MAX_LINE_LENGTH = 1024;
    /**
     * Byte limit passed to readSequence for the first line of a reply; later lines of a multiline
     * reply are read without this limit.
     */
    private static final int MAX_REPLY_LENGTH = 65536;
    private static final byte[] EMPTY_PREFIX = new byte[0];
    private static final int CODE_LENGTH = 3;
    /**
     * Three code digits plus the space that readMultilineText strips from the closing line.
     */
    private static final int REPLY_PREFIX_LENGTH = 4;
    private static final char MULTILINE_MARKER = '-';
    private final Buffer writeBuffer = new Buffer(INITIAL_BUFFER_SIZE);
    private final BufferOutputStream writeStream = new BufferOutputStream(writeBuffer);
    private final Buffer readBuffer = new Buffer(INITIAL_BUFFER_SIZE);
    private final BufferInputStream readStream = new BufferInputStream(readBuffer);
    /**
     * Keyed by each codec's getType, so registering a second codec with the same type replaces the
     * map entry while both stay in codecList.
     */
    private final Map codecs = new HashMap();
    /**
     * Registration order here decides which codec gets the first attempt at each incoming line.
     */
    private final List codecList = new ArrayList();
    /**
     * By use: index 0 is the missing-codec message, 1 the charset for reply codes, 2 the charset
     * for text and the argument to readToken, 3 the malformed-reply message, and 4 the line
     * delimiter set that is also the joiner in multiline text.
     */
    private static final String[] STRINGS = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public void registerCodec(Codec codec) {
        codecs.put(codec.getType(), codec);
        codecList.add(codec);
    }

    public void unregisterCodec(Codec codec) {
        codecs.remove(codec.getType());
        codecList.remove(codec);
    }

    public Codec[] getCodecs() {
        return (Codec[]) codecList.toArray(new Codec[codecList.size()]);
    }

    public void sendCommand(FtpCommand command) throws IOException {
        synchronized (writeBuffer) {
            writeBuffer.reset();
            writeStream.reset();
            ConnectionContext2 connectionContext = command.getJob();
            // The lookup uses the command's exact runtime class, so a subclass of a registered
            // type finds no codec and sending fails.
            Codec codec = (Codec) codecs.get(command.getClass());
            if (codec == null)
                throw new IOException(STRINGS[0]);
            // The codec writes only the command body; the CRLF terminator is appended here, so
            // codecs must not add their own.
            codec.write(command, writeStream);
            writeStream.write(ProtocolConstants.CRLF);
            OutputStream stream = connectionContext.getConnection().getOutputStream();
            stream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            stream.flush();
        }
    }

    public FtpCommand receiveCommand(ConnectionContext2 userContext) throws IOException {
        synchronized (readBuffer) {
            readBuffer.reset();
            readStream.reset();
            InputStream stream = userContext.getConnection().getInputStream();
            if (EMPTY_PREFIX.length > 0 && IOTools.readSequence(stream, readBuffer, ProtocolConstants.CRLF, false, EMPTY_PREFIX.length) == -1)
                throw new EOFException();
            if (readBuffer.startsWith(EMPTY_PREFIX))
                readBuffer.reset();
            // The line up to CRLF is read into readBuffer, limited to MAX_LINE_LENGTH bytes; a
            // result of -1 is taken as end of stream.
            if (IOTools.readSequence(stream, readBuffer, ProtocolConstants.CRLF, false, MAX_LINE_LENGTH) == -1)
                throw new EOFException();
            int codecCount = codecList.size();
            int codecIdx = 0;
            // The first codec that returns a non-null command wins. readStream is reset after each
            // attempt so the next codec, or the fallback below, reads the same buffered line.
            while (codecIdx < codecCount) {
                Codec codec = (Codec) codecList.get(codecIdx);
                FtpCommand command;
                try {
                    command = codec.read(userContext, readStream);
                    readStream.reset();
                    if (command != null)
                        return command;
                } catch (Throwable t) {
                    readStream.reset();
                    return new NamedArgumentEvent(userContext, codec.getName(), FtpTokenIO.readToken(readStream, true, STRINGS[2]));
                }
                codecIdx++;
            }
            // No codec recognised the line, so it is passed on as a generic NamedCommand built
            // from its token.
            return new NamedCommand(userContext, FtpTokenIO.readToken(readStream, true, STRINGS[2]));
        }
    }

    /**
     * Formats a reply. Empty parameters give just the code and CRLF. One text line gives, for
     * example, 200 ok. Several lines, such as a, b and c under code 211, give 211-a, then a space
     * followed by b, then 211 c, with each line ending in CRLF.
     */
    public void sendReply(FtpReply reply) throws IOException {
        synchronized (writeBuffer) {
            writeBuffer.reset();
            writeStream.reset();
            //FTP Reply Code
            writeStream.write(StringTools.encode(Integer.toString(reply.getCode()), STRINGS[1]));

            if (reply.getParameters().length() != 0) {
                List lines = tokenize(reply.getParameters());
                if (lines.size() == 1) {
                    writeStream.write(ProtocolConstants.SPACE_BYTE);
                    writeStream.write(StringTools.encode(lines.get(0).toString(), STRINGS[2]));
                } else {
                    // The hyphen directly after the code announces a multiline reply to the reader
                    // in receiveReply.
                    writeStream.write(MULTILINE_MARKER);
                    writeStream.write(StringTools.encode(lines.get(0).toString(), STRINGS[2]));
                    writeStream.write(ProtocolConstants.CRLF);
                    int lastLineIdx = lines.size() - 1;
                    // Middle lines start with a space so that none of them can begin with the code
                    // and a space, which is the terminator that readMultilineText looks for.
                    for (int lineIdx = 1; lineIdx < lastLineIdx; lineIdx++) {
                        writeStream.write(ProtocolConstants.SPACE_BYTE);
                        writeStream.write(StringTools.encode(lines.get(lineIdx).toString(), STRINGS[2]));
                        writeStream.write(ProtocolConstants.CRLF);
                    }

                    // The closing line repeats the code followed by a space, which ends the
                    // multiline block.
                    writeStream.write(StringTools.encode(Integer.toString(reply.getCode()), STRINGS[1]));
                    writeStream.write(ProtocolConstants.SPACE_BYTE);
                    writeStream.write(StringTools.encode(lines.get(lines.size() - 1).toString(), STRINGS[2]));
                }
            }

            writeStream.write(ProtocolConstants.CRLF);
            OutputStream stream = reply.getJob().getConnection().getOutputStream();
            stream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            stream.flush();
        }
    }

    /**
     * Reads one reply line of up to MAX_REPLY_LENGTH bytes, parses and removes the three-digit
     * code, and then branches on what follows. Nothing gives empty text, a space gives single-line
     * text, and a hyphen starts a multiline read. Any other byte, as in 200x, is rejected with an
     * IOException.
     */
    public FtpReply receiveReply(ConnectionContext2 userContext) throws IOException {
        synchronized (readBuffer) {
            readBuffer.reset();
            InputStream stream = userContext.getConnection().getInputStream();
            if (IOTools.readSequence(stream, readBuffer, ProtocolConstants.CRLF, false, MAX_REPLY_LENGTH) == -1)
                throw new EOFException();
            if (readBuffer.getLength() < CODE_LENGTH)
                throw new IOException(STRINGS[3]);
            int code = readReplyCode();
            String parameters;
            if (readBuffer.getLength() == 0) {
                parameters = "";
            } else if (readBuffer.get(0) == ProtocolConstants.SPACE_BYTE) {
                readBuffer.delete(0, 1);
                // Text is decoded only when more than one byte remains after the space; otherwise
                // the parameters are empty.
                if (readBuffer.getLength() > 1) {
                    parameters = StringTools.decode(readBuffer.toByteArray(), STRINGS[2]);
                } else {
                    parameters = "";
                }
            } else if (readBuffer.get(0) == MULTILINE_MARKER) {
                readBuffer.delete(0, 1);
                parameters = readMultilineText(code, stream);
            } else {
                throw new IOException(STRINGS[3]);
            }
            return new FtpReply(userContext, code, parameters);
        }
    }

    /**
     * StringTokenizer treats each char of the delimiter string as a separator and skips runs of
     * them, so the list never holds empty lines.
     */
    private List tokenize(String text) {
        List lines = new ArrayList();
        StringTokenizer st = new StringTokenizer(text, STRINGS[4]);
        while (st.hasMoreTokens()) {
            lines.add(st.nextToken());
        }
        return lines;
    }

    /**
     * Decodes the first three bytes with the code charset and removes them from readBuffer. For
     * example, 226 Done leaves a space followed by Done. Digits that are not numeric become an
     * IOException rather than a NumberFormatException.
     */
    private int readReplyCode() throws IOException {
        String code = new String(readBuffer.getBuffer(), 0, CODE_LENGTH, STRINGS[1]);
        readBuffer.delete(0, CODE_LENGTH);
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new IOException(STRINGS[3]);
        }
    }

    /**
     * Collects lines until one starts with the code and a space. Each earlier line is trimmed and
     * followed by the joiner. The closing line loses its first four bytes. For code 211 with lines
     * first, a space and mid, then 211 end, the result is first, joiner, mid, joiner, end.
     */
    private String readMultilineText(int code, InputStream stream) throws IOException {
        StringBuffer sb = new StringBuffer();
        String string;
        int length;
        String codeAndSpace = code + ProtocolConstants.SPACE;
        while (true) {
            string = new String(readBuffer.toByteArray(), STRINGS[2]);
            if (string.startsWith(codeAndSpace))
                break;
            sb.append(string.trim());
            sb.append(STRINGS[4]);
            readBuffer.reset();
            if ((length = IOTools.readSequence(stream, readBuffer, ProtocolConstants.CRLF, false)) == -1)
                throw new EOFException();
        }
        sb.append(string.substring(REPLY_PREFIX_LENGTH));
        return sb.toString();
    }

    /**
     * For arrays shorter than two chars, the first char is XORed with 29 here before xorDecode
     * applies 47 at index 0.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 29;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that cycles every five positions (47, 126, 90, 109, 29).
     * For example, index 8 gives 8 % 5 = 3 and uses 109. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLen = 5;
        int xorTok;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            // Start 'xor' algorithm
            switch (charIdx % keyLen) {
                case 0:
                    xorTok = 47;
                    break;
                case 1:
                    xorTok = 126;
                    break;
                case 2:
                    xorTok = 90;
                    break;
                case 3:
                    xorTok = 109;
                    break;
                default:
                    xorTok = 29;
                    break;
            }
            chars[charIdx] ^= xorTok;
        }

        return (new String(chars)).intern();
    }
}
