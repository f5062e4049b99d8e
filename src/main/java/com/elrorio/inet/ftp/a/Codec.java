/*
 * Converts one command class to and from its wire form. CommandStream looks codecs up by getType
 * when sending, calls read on each codec in turn when parsing, and uses getName to label lines a
 * codec failed on.
 */
package com.elrorio.inet.ftp.a;

import com.elrorio.inet.ConnectionContext2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Codec {
    public static final String ENCODING = "UTF-8";

    String getName();

    Class getType();

    String getPrefix();

    boolean isMultiline();

    void write(FtpCommand command, OutputStream stream)
            throws IOException;

    FtpCommand read(ConnectionContext2 userContext, InputStream stream)
            throws IOException;
}
