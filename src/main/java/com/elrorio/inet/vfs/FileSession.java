/*
 * Holds the mutable state of one file transfer connection: two fixed transport addresses, optional
 * per-session limits, mode flags, the logged-in account with its groups and file system, and
 * running counters. Fields are public and are updated directly by the code that drives the
 * session. A null count limit means no limit. applySessionLimits needs account to be set first,
 * and resetSession clears only the identity and location fields.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.net.TransportAddress;

import java.util.Collection;

public class FileSession {

    public final TransportAddress localAddress;
    public final TransportAddress remoteAddress;

    public Integer maxDownloads;
    public Integer maxUploads;
    public Long maxDownloadBytes;
    public Long maxUploadBytes;

    public boolean passiveMode;
    public boolean binaryMode;

    public String currentDirectory;
    public Account account;
    public Collection<Group> groups;
    public VirtualFileSystem fileSystem;

    public int downloadCount;
    public int uploadCount;
    public long bytesDownloaded;
    public long bytesUploaded;

    public boolean authenticated;

    /**
     * Only the addresses are checked for null; limits start null, flags false and counters zero.
     */
    public FileSession(TransportAddress localAddress, TransportAddress remoteAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    /**
     * Each count limit becomes the tighter of its current value and the account's per-session
     * value, so it is never loosened. Example: maxDownloads 10 with an account limit of 5 gives 5,
     * and null with 5 gives 5. Byte limits are left untouched.
     */
    public void applySessionLimits() {
        maxDownloads = minOfLimits(maxDownloads, account.getMaxDownloadsPerSession());
        maxUploads = minOfLimits(maxUploads, account.getMaxUploadsPerSession());
    }

    /**
     * Addresses, limits, counters, mode flags and authenticated keep their values; only these four
     * fields go back to null.
     */
    public void resetSession() {
        currentDirectory = null;
        account = null;
        groups = null;
        fileSystem = null;
    }

    /**
     * Example: maxDownloads 3 with downloadCount 3 gives false, and with downloadCount 2 gives
     * true; a null limit always gives true.
     */
    public boolean canDownload() {
        return maxDownloads == null || maxDownloads > downloadCount;
    }

    public boolean canUpload() {
        return maxUploads == null || maxUploads > uploadCount;
    }

    @Override
    public String toString() {
        // A null account prints as an empty login instead of failing.
        return encodedStrings[3] + localAddress +
               encodedStrings[10] + remoteAddress +
               encodedStrings[7] + maxDownloads +
               encodedStrings[16] + maxUploads +
               encodedStrings[13] + maxDownloadBytes +
               encodedStrings[2] + maxUploadBytes +
               encodedStrings[12] + passiveMode +
               encodedStrings[4] + binaryMode +
               encodedStrings[9] + currentDirectory +
               encodedStrings[1] + (account != null ? account.getLogin() : "") +
               encodedStrings[14] + groups +
               encodedStrings[8] + fileSystem +
               encodedStrings[11] + downloadCount +
               encodedStrings[0] + uploadCount +
               encodedStrings[15] + bytesDownloaded +
               encodedStrings[6] + bytesUploaded +
               encodedStrings[5] + authenticated + '}';
    }

    /**
     * When both are set the result is the smaller one, when one is set it is that one, and when
     * neither is set it is null. For example, (4, null) gives 4 and (4, 2) gives 2.
     */
    private Integer minOfLimits(Integer limit0, Integer limit1) {
        return limit0 != null && limit1 != null ? Integer.valueOf(Math.min(limit0, limit1)) : limit0 != null ? limit0 : limit1;
    }

    // EncStrings

    private static final String[] encodedStrings = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 16;
        }
        return chars;
    }

    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 10; break;
                case 1: chars[i] ^= 118; break;
                case 2: chars[i] ^= 27; break;
                case 3: chars[i] ^= 42; break;
                default: chars[i] ^= 16;
            }
        }
        return new String(chars).intern();
    }

}
