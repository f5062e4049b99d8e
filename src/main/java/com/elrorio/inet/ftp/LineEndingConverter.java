/*
 * Streams characters from a Reader to a Writer, replacing each occurrence of one delimiter string
 * with another, and reports progress to a TransferListener. transfer drives the loop. readChar
 * counts every character read, and matchDelimiter tries to consume a whole delimiter into the
 * pending buffer. reportProgress fires once the count since the last report reaches
 * progressInterval.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.TransferException;
import com.elrorio.inet.ftp.a.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies characters, replacing each occurrence of the original line ending with the target one.
 */
public class LineEndingConverter
{

    private final Reader reader;
    private final Writer writer;
    private final TransferListener listener;
    private final String delimiter;
    private final String replacement;
    private final int progressInterval;
    /**
     * Holds the characters consumed while a possible delimiter was being tested; it is emptied
     * after each loop step.
     */
    private final StringBuffer pending;
    /**
     * Counts characters read from the Reader, not encoded bytes.
     */
    private long bytesTransferred;
    private int bytesSinceReport;
    final TextTransfer textTransfer;

    public LineEndingConverter(TextTransfer textTransfer, Reader reader, Writer writer, TransferListener listener, String originalDelimiter, String targetDelimiter, int progressInterval)
    {
        this.textTransfer = textTransfer;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        delimiter = originalDelimiter;
        replacement = targetDelimiter;
        this.progressInterval = progressInterval;
        pending = new StringBuffer(delimiter.length());
    }

    /**
     * Returns the total number of characters read. On a partial match, the characters buffered in
     * pending are written unchanged: with delimiter "\r\n", the input "\rx" buffers both
     * characters, fails at 'x' and writes "\rx".
     */
    public long transfer()
        throws IOException, TransferException
    {
        for (int ch = readChar(); ch != -1; ch = readChar())
        {
            if (matchDelimiter(ch))
            {
                writer.write(replacement);
            } else
            if (pending.length() > 0)
            {
                writer.write(pending.toString());
            } else
            {
                writer.write(ch);
            }
            pending.setLength(0);
            reportProgress();
        }

        writer.flush();
        return bytesTransferred;
    }

    /**
     * Compares the count since the last report with the interval, so a report can cover more than
     * progressInterval characters when several are read in one step. It passes the count since the
     * last report and the running total, then resets the count.
     */
    private void reportProgress()
        throws TransferException
    {
        if (bytesSinceReport >= progressInterval)
        {
            listener.dataTransferred(textTransfer, bytesSinceReport, bytesTransferred);
            bytesSinceReport = 0;
        }
    }

    /**
     * Returns false without buffering when ch cannot start the delimiter. Otherwise it reads and
     * buffers one more character per delimiter position, and stops early at the first mismatch or
     * at end of stream.
     */
    private boolean matchDelimiter(int ch)
        throws IOException
    {
        if (!matchAt(ch, 0))
        {
            return false;
        }
        pending.append((char)ch);
        for (int i = 1; i != delimiter.length(); i++)
        {
            ch = readChar();
            if (ch == -1)
            {
                return false;
            }
            pending.append((char)ch);
            if (!matchAt(ch, i))
            {
                return false;
            }
        }

        return true;
    }

    private int readChar()
        throws IOException
    {
        int ch = reader.read();
        if (ch != -1)
        {
            bytesTransferred++;
            bytesSinceReport++;
        }
        return ch;
    }

    /**
     * Reader.read returns a char as an int from 0 to 65535, so the delimiter char is widened the
     * same way before comparing.
     */
    private boolean matchAt(int ch, int index)
    {
        return ch == (delimiter.charAt(index) & 0xffff);
    }
}
