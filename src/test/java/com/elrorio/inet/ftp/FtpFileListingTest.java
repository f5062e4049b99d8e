package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The date and permissions that an FTP/FTPS resource listing takes from each listed entry. */
class FtpFileListingTest {

    private static List<FtpFile> parse(FtpFileParser parser, String listing) throws Exception {
        return Collections.list(parser.parse(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void unixEntriesGiveTheirDateAndOwnerPermissions() throws Exception {
        List<FtpFile> files = parse(new UnixParser(), "-r--r--r--   1 joe  staff  120 Mar 14  2019 ro.txt\n"
                + "-rw-------   1 joe  staff  5 Mar 14  2019 rw.txt\n"
                + "--w-------   1 joe  staff  5 Mar 14  2019 wo.txt\n");

        Date date = files.get(0).getDateTime();
        assertNotNull(date);
        assertEquals(new UnixParser().getFileDate("Mar 14 2019"), date);
        assertTrue(files.get(0).isReadable());
        assertFalse(files.get(0).isWritable());
        assertTrue(files.get(1).isReadable());
        assertTrue(files.get(1).isWritable());
        assertFalse(files.get(2).isReadable());
    }

    @Test
    void mlsdEntriesGiveTheirModifyFactAndPermFact() throws Exception {
        List<FtpFile> files = parse(new MLSDParser(), "type=file;modify=20200102030405;perm=r; ro.txt\n"
                + "type=dir;modify=20200102030405;perm=elc; in\n"
                + "type=file; nothing.txt\n");

        assertEquals(new MLSDParser().getFileDate("20200102030405"), files.get(0).getDateTime());
        assertTrue(files.get(0).isReadable());
        assertFalse(files.get(0).isWritable());
        assertTrue(files.get(1).isReadable());
        assertTrue(files.get(1).isWritable());
        assertEquals(null, files.get(2).getDateTime());
        assertTrue(files.get(2).isWritable());
    }
}
