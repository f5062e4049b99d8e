/*
 * Parses Unix ls -l listings into FtpFile entries. Checks the names, the directory flags and the
 * dates getDateTime builds from either a year column or a time column. Dates are read in UTC so
 * the results do not depend on the machine's time zone.
 */
package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UnixParserTest {

    private static List<FtpFile> parse(String listing) throws Exception {
        // Collects the parser's enumeration into a list, keeping listing order.
        return Collections.list(new UnixParser().parse(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void readsFilesDirectoriesAndLinksOfAListing() throws Exception {
        // The "total 12" header yields no entry, so four file lines give four files.
        List<FtpFile> files = parse("total 12\n"
                + "drwxr-xr-x   2 joe  staff     4096 Jan  5 12:30 docs\n"
                + "-rw-r--r--   1 joe  staff      120 Mar 14  2019 my notes.txt\n"
                + "lrwxrwxrwx   1 joe  staff        7 Feb  1 09:00 latest -> docs/a\n"
                + "-rw-r--r--   1 joe               5 Feb  1 09:00 nogroup\n");

        List<String> names = new ArrayList<>();
        for (FtpFile f : files) {
            names.add(f.getFilename());
        }
        // Names keep their inner spaces, and a link's name stops before " -> ".
        assertEquals(List.of("docs", "my notes.txt", "latest", "nogroup"), names);
        assertTrue(files.get(0).isDirectory());
        assertFalse(files.get(1).isDirectory());
        // A link is not flagged as a directory, even though it points into one.
        assertFalse(files.get(2).isDirectory());
    }

    @Test
    void datesWithYearOrTimeColumn() throws Exception {
        UnixParser parser = new UnixParser();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        List<FtpFile> files = parse("-rw-r--r-- 1 joe staff 120 Mar 14 2019 old.txt\n"
                + "-rw-r--r-- 1 joe staff 120 Jan  1 00:00 new.txt\n");

        Calendar old = Calendar.getInstance(utc);
        // With a year column the date is taken as given: 14 March 2019.
        old.setTime(parser.getDateTime(files.get(0), utc, null));
        assertEquals(2019, old.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, old.get(Calendar.MONTH));
        assertEquals(14, old.get(Calendar.DAY_OF_MONTH));

        // a time column means this year
        Calendar recent = Calendar.getInstance(utc);
        recent.setTime(parser.getDateTime(files.get(1), utc, null));
        assertEquals(Calendar.getInstance(utc).get(Calendar.YEAR), recent.get(Calendar.YEAR));
    }

    @Test
    void timeColumnIsNeverInTheFuture() throws Exception {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar soon = Calendar.getInstance(utc);
        soon.add(Calendar.DAY_OF_MONTH, 1);
        // Locale.US gives English month abbreviations, matching the listing format.
        String month = new SimpleDateFormat("MMM", Locale.US).format(soon.getTime());
        List<FtpFile> files = parse("-rw-r--r-- 1 joe staff 1 " + month + " " + soon.get(Calendar.DAY_OF_MONTH)
                + " 23:59 f\n");

        Date parsed = new UnixParser().getDateTime(files.get(0), utc, null);
        // The listing names tomorrow at 23:59 with no year. The bound allows at most one day past
        // now, so the parser must not keep such a date in the future.
        assertTrue(parsed.getTime() <= System.currentTimeMillis() + 24L * 60 * 60 * 1000);
    }
}
