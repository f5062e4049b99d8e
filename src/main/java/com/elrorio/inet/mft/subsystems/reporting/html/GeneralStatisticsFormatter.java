/*
 * Turns a GeneralStatistics snapshot into one two-column table of labels and values covering
 * sessions, unique IPs, transfers, attachments and external transfers. Only createTable is
 * overridden, so the inherited createChart returns null. As a result, the HtmlMetricsFormatter
 * output for this metric is the formatted table alone. The row labels and the title are static
 * strings, decoded once at class load by the private XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

public class GeneralStatisticsFormatter extends HtmlMetricsFormatter {

    /**
     * Each of these constants labels one table row, in the same order as the rows built in
     * createTable.
     */
    private static final String TOTAL_SESSION = unscramble(scrambleToChars(""));
    private static final String TOTAL_UNIQUE_IP = unscramble(scrambleToChars(""));
    private static final String TOTAL_UPLOADS = unscramble(scrambleToChars(""));
    private static final String TOTAL_DOWNLOADS = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_UPLOADED = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_DOWNLOADED = unscramble(scrambleToChars(""));
    private static final String TOTAL_ATTACHMENTS_SENT = unscramble(scrambleToChars(""));
    private static final String TOTAL_ATTACHMENTS_RECEIVED = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_ATTACHMENT_SENT = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_ATTACHMENT_RECEIVED = unscramble(scrambleToChars(""));
    private static final String TOTAL_EXTERNAL_UPLOADS = unscramble(scrambleToChars(""));
    private static final String TOTAL_EXTERNAL_DOWNLOADS = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_EXTERNAL_UPLOADED = unscramble(scrambleToChars(""));
    private static final String TOTAL_BYTES_EXTERNAL_DOWNLOADED = unscramble(scrambleToChars(""));

    /**
     * Passed as the table title.
     */
    private static final String title = unscramble(scrambleToChars(""));

    public GeneralStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics m) {
        // Exact class check; subclasses of GeneralStatistics are not accepted.
        return GeneralStatistics.class.equals(m.getClass());
    }

    protected Table createTable(Metrics m) {
        GeneralStatistics generalStatistics = (GeneralStatistics) m;
        // Fourteen fixed rows. Counts go through String.valueOf and byte totals through
        // ByteFormat.format, so every value cell is a String. The header array has two entries to
        // match the two cells per row.
        Table table = new Table(title, new String[]{"", ""}, new Object[][]{
                {TOTAL_SESSION, String.valueOf(generalStatistics.getTotalSessions())},
                {TOTAL_UNIQUE_IP, String.valueOf(generalStatistics.getTotalUniqueIps())},
                {TOTAL_UPLOADS, String.valueOf(generalStatistics.getTotalUploads())},
                {TOTAL_DOWNLOADS, String.valueOf(generalStatistics.getTotalDownloads())},
                {TOTAL_BYTES_UPLOADED, ByteFormat.format(generalStatistics.getTotalBytesUploaded())},
                {TOTAL_BYTES_DOWNLOADED, ByteFormat.format(generalStatistics.getTotalBytesDownloaded())},
                {TOTAL_ATTACHMENTS_SENT, String.valueOf(generalStatistics.getTotalAttachmentsSent())},
                {TOTAL_ATTACHMENTS_RECEIVED, String.valueOf(generalStatistics.getTotalAttachmentsReceived())},
                {TOTAL_BYTES_ATTACHMENT_SENT, ByteFormat.format(generalStatistics.getTotalBytesAttachmentSent())},
                {TOTAL_BYTES_ATTACHMENT_RECEIVED, ByteFormat.format(generalStatistics.getTotalBytesAttachmentReceived())},
                {TOTAL_EXTERNAL_UPLOADS, String.valueOf(generalStatistics.getTotalExternalUploads())},
                {TOTAL_EXTERNAL_DOWNLOADS, String.valueOf(generalStatistics.getTotalExternalDownloads())},
                {TOTAL_BYTES_EXTERNAL_UPLOADED, ByteFormat.format(generalStatistics.getTotalExternalBytesUploaded())},
                {TOTAL_BYTES_EXTERNAL_DOWNLOADED, ByteFormat.format(generalStatistics.getTotalExternalBytesDownloaded())}
        });
        // Here limitRows does not shorten the table. Instead, each call made while it is set flips
        // the static AbstractEvent.flipped flag, so two such calls restore the flag's earlier
        // value.
        if (limitRows) AbstractEvent.flipped ^= true;
        return table;
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is altered, its character XORed with 103 before decoding.
        if (chars.length < 2) chars[0] ^= 103;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // Decodes the passed array in place; e.g. the sixth character, position 5, gives 5 % 5 = 0
        // and so key 18.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        // Position modulo 5 picks the key, so it cycles every five characters.
        switch (position % 5) {
            case 0:
                return 18;
            case 1:
                return 50;
            case 2:
                return 52;
            case 3:
                return 1;
            default:
                return 103;
        }
    }
}
