/*
 * Holds a snapshot of one domain: its name, start and stop times, a pause flag, session and
 * transfer counts, file and byte totals, six optional quota values, per-connection statistics and
 * a log text. The object is filled in one of three ways: the full constructor, the shorter
 * constructor that sets quotas to null and starts an empty connection list and empty log, or the
 * no-argument constructor followed by setters. Whether the domain is running is worked out from
 * the two dates and is not stored. toString puts the label from the static strings table that
 * belongs to each field in front of that field's value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressObfuscation
public class DomainStatistics {

    /**
     * Only setDomainName checks this for null; both value constructors assign it unchecked, and
     * the no-argument constructor leaves it null.
     */
    private String domainName;
    /**
     * Together with stopDate this decides isRunning, so clearing or setting either date changes
     * the reported state.
     */
    private Date   startDate;
    private Date   stopDate;
    /**
     * Kept apart from the dates, so isRunning ignores it; the shorter constructor always passes
     * false.
     */
    private boolean paused;

    /**
     * Session and transfer counters are int, while the file and byte totals below are long, so the
     * byte totals can pass the int range.
     */
    private int    totalSessions;
    private int    currentSessions;
    private int    currentTransfers;
    private long   filesUploaded;
    private long   filesDownloaded;
    private long   filesDeleted;
    private long   bytesUploaded;
    private long   bytesDownloaded;

    /**
     * Boxed Long so that null can mean the value is not set; the shorter constructor passes null
     * for all six of these fields.
     */
    private Long uploadsQuota;
    private Long currentUploadedBytes;
    private Long downloadsQuota;
    private Long currentDownloadedBytes;
    private Long transfersQuota;
    private Long currentTransferredBytes;

    /**
     * Held by reference, so a list passed to the constructor or setter stays shared with the
     * caller.
     */
    private List<ConnectionStatistics> connectionStatistics;
    private String log;

    /**
     * Stores every argument exactly as given, with no null checks; assertions run only in
     * setDomainName.
     */
    public DomainStatistics(String domainName,
                            Date startDate,
                            Date stopDate,
                            boolean paused,
                            int totalSessions,
                            int currentSessions,
                            int currentTransfers,
                            long filesUploaded,
                            long filesDownloaded, long filesDeleted, long bytesUploaded, long bytesDownloaded,
                            Long uploadsQuota, Long currentUploadedBytes, Long downloadsQuota,
                            Long currentDownloadedBytes, Long transfersQuota, Long currentTransferredBytes,
                            List<ConnectionStatistics> connectionStatistics, String log) {
        this.domainName = domainName;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.paused = paused;
        this.totalSessions = totalSessions;
        this.currentSessions = currentSessions;
        this.currentTransfers = currentTransfers;
        this.filesUploaded = filesUploaded;
        this.filesDownloaded = filesDownloaded;
        this.filesDeleted = filesDeleted;
        this.bytesUploaded = bytesUploaded;
        this.bytesDownloaded = bytesDownloaded;
        this.uploadsQuota = uploadsQuota;
        this.currentUploadedBytes = currentUploadedBytes;
        this.downloadsQuota = downloadsQuota;
        this.currentDownloadedBytes = currentDownloadedBytes;
        this.transfersQuota = transfersQuota;
        this.currentTransferredBytes = currentTransferredBytes;
        this.connectionStatistics = connectionStatistics;
        this.log = log;
    }

    /**
     * Delegates to the full constructor with paused false, all quota fields null, a fresh mutable
     * LinkedList and an empty log, so callers can add connection entries straight away.
     */
    public DomainStatistics(String domainName,
                            Date startDate, Date stopDate,
                            int totalSessions, int currentSessions, int currentTransfers,
                            long filesUploaded, long filesDownloaded, long filesDeleted, long bytesUploaded,
                            long bytesDownloaded) {
        this(domainName,
            startDate, stopDate, false,
            totalSessions, currentSessions, currentTransfers,
            filesUploaded, filesDownloaded, filesDeleted, bytesUploaded, bytesDownloaded,
            null, null, null, null, null, null,
            new LinkedList<ConnectionStatistics>(), "");
    }

    /**
     * Leaves every field at its Java default: references null, including connectionStatistics and
     * log, numbers zero and paused false.
     */
    public DomainStatistics() {
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        // Rejects null here, so code that sets the name through this setter can rely on a non-null
        // name afterwards.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    /**
     * True only when the domain has started and has not stopped. Example: start set and stop null
     * gives true, both set gives false, and start null gives false whatever stop holds. A paused
     * domain with start set and no stop still reports true.
     */
    public boolean isRunning() {
        return startDate != null && stopDate == null;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public int getCurrentSessions() {
        return currentSessions;
    }

    public void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public int getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(int currentTransfers) {
        this.currentTransfers = currentTransfers;
    }

    public long getFilesUploaded() {
        return filesUploaded;
    }

    public void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    public long getFilesDownloaded() {
        return filesDownloaded;
    }

    public void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    public long getFilesDeleted() {
        return filesDeleted;
    }

    public void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploadedBytes() {
        return currentUploadedBytes;
    }

    public void setCurrentUploadedBytes(Long currentUploadedBytes) {
        this.currentUploadedBytes = currentUploadedBytes;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloadedBytes() {
        return currentDownloadedBytes;
    }

    public void setCurrentDownloadedBytes(Long currentDownloadedBytes) {
        this.currentDownloadedBytes = currentDownloadedBytes;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransferredBytes() {
        return currentTransferredBytes;
    }

    public void setCurrentTransferredBytes(Long currentTransferredBytes) {
        this.currentTransferredBytes = currentTransferredBytes;
    }

    /**
     * Returns the live list, so changes made through it show up in this object and in its toString
     * output.
     */
    public List<ConnectionStatistics> getConnectionStatistics() {
        return connectionStatistics;
    }

    public void setConnectionStatistics(List<ConnectionStatistics> connectionStatistics) {
        this.connectionStatistics = connectionStatistics;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /**
     * The output is a single line, and each field comes after the label stored for it in strings.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The indexes into strings are not in field order, so moving or adding a line must keep
        // each label index paired with its own field. StringBuilder writes null references as the
        // text null.
        sb.append(strings[3]).append(domainName).append('\'');
        sb.append(strings[19]).append(startDate);
        sb.append(strings[18]).append(stopDate);
        sb.append(strings[0]).append(paused);
        sb.append(strings[6]).append(totalSessions);
        sb.append(strings[12]).append(currentSessions);
        sb.append(strings[2]).append(currentTransfers);
        sb.append(strings[11]).append(filesUploaded);
        sb.append(strings[16]).append(filesDownloaded);
        sb.append(strings[4]).append(filesDeleted);
        sb.append(strings[1]).append(bytesUploaded);
        sb.append(strings[10]).append(bytesDownloaded);
        sb.append(strings[14]).append(uploadsQuota);
        sb.append(strings[9]).append(currentUploadedBytes);
        sb.append(strings[8]).append(downloadsQuota);
        sb.append(strings[17]).append(currentDownloadedBytes);
        sb.append(strings[7]).append(transfersQuota);
        sb.append(strings[5]).append(currentTransferredBytes);
        sb.append(strings[13]).append(connectionStatistics);
        // The log is written in full, so a long log makes this string long.
        sb.append(strings[15]).append(log).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Turns the value into a char array and XORs the first character with a fixed value only when
     * the array is shorter than two characters. Longer values go to decodeChars unchanged.
     */
    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5B;
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant, using a key that repeats every five characters.
    private static String decodeChars(char[] chars) {

        for (int i = 0; i < chars.length; i++) {
            char key;
            // The key depends on the position modulo 5. Example: index 7 gives 7 % 5 = 2 and uses
            // 't', and indexes 0, 5 and 10 use the default key.
            switch (i % 5) {
                case 1:
                    key = '(';
                    break;
                case 2:
                    key = 't';
                    break;
                case 3:
                    key = 'J';
                    break;
                case 4:
                    key = '[';
                    break;
                default:
                    key = '>';
            }

            // XOR with the same key reverses itself, and the cast keeps the result a char.
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning means equal decoded constants share one String instance.
        return (new String(chars)).intern();
    }

    /**
     * Twenty label constants, built once when the class loads. toString uses all indexes from 0 to
     * 19.
     */
    private static final String[] strings = { decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")),
                                              decodeChars(toXorChars("")), decodeChars(toXorChars("")) };
}
