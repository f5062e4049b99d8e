/*
 * Holds a terminal size in characters (columns, rows) and in pixels (width, height), and writes it
 * as four uint32 values in that order, the layout shared by pty requests and window changes.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/** Terminal dimensions as a pty request and a window change send them (RFC 4254, sections 6.2 and 6.7). */
public class TerminalWindow {

    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public TerminalWindow(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(columns, out);
        SshUint32.writeIntTo(rows, out);
        SshUint32.writeIntTo(width, out);
        SshUint32.writeIntTo(height, out);
    }
}
