package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Turns the lines of a server's directory listing into {@link FtpFile}s.
 */
public interface FtpFileParser {

    /**
     * Yields the FtpFile entries read from the reader's lines.
     */
    Enumeration parse(BufferedReader reader) throws IOException;

    Date getDateTime(FtpFile file) throws ParseException;

    Date getFileDate(String date) throws ParseException;
}
