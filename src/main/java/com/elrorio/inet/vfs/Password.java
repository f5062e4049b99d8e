/*
 * Stores a password as an MD5 hash of its characters, the time it was set, and earlier hashes as
 * hex strings with the newest first. setPassword pushes the current hash onto that history before
 * replacing it, trims the history to 100 entries and stamps the time. equals and alreadyUsed hash
 * the candidate the same way and compare it against the stored hashes. An empty hash marks a void
 * password, which is never written into the history. The expiry checks compare the age since
 * creationDate with a duration the caller supplies, in milliseconds.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Password {
    private static final int PASSWORD_HISTORY_SIZE = 100;

    /**
     * An empty array means no password; getHash returns this array itself.
     */
    private byte[] hash;
    private Date creationDate;
    /**
     * Raw List of hex strings; index 0 holds the most recent previous hash.
     */
    private List history;

    /**
     * Copies the history into a new LinkedList so each instance can grow its own, while the hash
     * array and Date object are shared with the source.
     */
    private Password(byte[] hash, Date creationDate, List history) {
        this.hash = hash;
        this.creationDate = creationDate;
        this.history = new LinkedList(history);
    }

    public Password() {
        this.hash = new byte[0];
        this.creationDate = null;
        this.history = new LinkedList();
    }

    public Password(char[] password) {
        this();

        setPassword(password);
    }

    public Password(Password src) {
        this(src.hash, src.creationDate, src.history);
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        Assert.notNull(hash);

        this.hash = hash;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public List getHistory() {
        return history;
    }

    public void setHistory(List history) {
        Assert.notNull(history);

        this.history = history;
    }

    public boolean isVoid() {
        return hash.length == 0;
    }

    /**
     * Example: created 10,000 ms ago with a duration of 5,000 gives 5000 < 10000, so it is
     * expired; an age exactly equal to the duration is not yet expired.
     */
    public boolean isExpired(long expirationDuration) {
        if (creationDate == null) {
            // password of this type will never expire unless set again
            return false;
        } else {
            return expirationDuration < System.currentTimeMillis() - creationDate.getTime();
        }
    }

    /**
     * Remaining time is duration minus age; e.g. a duration of 60,000 and an age of 50,000 leave
     * 10,000, so any expiresIn of 10,000 or more returns true. An already expired password has
     * negative remaining time and also returns true.
     */
    public boolean expiresIn(long expiresIn, long expirationDuration) {
        if (creationDate == null) {
            // password of this type will never expire unless set again
            return false;
        } else {
            return expiresIn >= expirationDuration - (System.currentTimeMillis() - creationDate.getTime());
        }
    }

    /**
     * A void password matches only an empty input; otherwise the input is hashed and compared byte
     * by byte.
     */
    public boolean equals(char[] password) {
        Assert.notNull(password);

        if (isVoid()) {
            return password.length == 0;
        }

        return Arrays.equals(hash, hashOf(password));
    }

    public void setPassword(char[] password) {

        // An empty input makes the password void instead of hashing it.
        byte[] hash = password.length > 0 ? hashOf(password) : new byte[0];

        // Only a real previous hash is recorded: the newest goes to the front, and once the list
        // reaches 101 entries the oldest is dropped, keeping at most 100.
        if (!isVoid()) {
            history.add(0, HexFormat.formatData(this.hash));
            if (history.size() > PASSWORD_HISTORY_SIZE) {
                history.remove(history.size() - 1);
            }
        }

        this.hash = hash;
        // Reset on every call, including one that makes the password void.
        this.creationDate = new Date();
    }

    /**
     * Checks the current hash and then the first size - 1 history entries, so size counts the
     * current password; e.g. size 3 checks the current hash and the two newest previous ones. size
     * must be positive.
     */
    public boolean alreadyUsed(char[] password, int size) {
        Assert.greater(size, 0L, strings[1]);

        // The hex form matches the strings that setPassword stores in the history.
        String passwordHashHex = HexFormat.formatData(password.length > 0 ? hashOf(password) : new byte[0]);
        // When the password is void, the current hash is skipped and only the history is searched.
        if (!isVoid() && passwordHashHex.equals(HexFormat.formatData(hash))) {
            return true;
        }

        for (int i = 0, to = Math.min(size - 1, history.size()); i < to; i++) {
            if (passwordHashHex.equals(history.get(i))) {
                return true;
            }
        }

        return false;
    }

    private byte[] hashOf(char[] password) {
        // Bytes come from StringTools.encode with strings[0] as its second argument, so changing
        // that entry or this step alters every hash and stops stored hashes and history from
        // matching.
        return new MD5().digest(StringTools.encode(new String(password), strings[0]));
    }

    /**
     * Filled at class load; index 0 feeds hashOf and index 1 is the assertion message in
     * alreadyUsed.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")), decode(toChars(""))
        };
    }

    /**
     * Only a one-character input is altered, XORed with 0x0018, the key decode uses at indexes 4,
     * 9 and so on.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0018;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x002c;
                    break;
                case 1:
                    chars[i] ^= 0x0013;
                    break;
                case 2:
                    chars[i] ^= 0x0002;
                    break;
                case 3:
                    chars[i] ^= 0x002f;
                    break;
                default:
                    chars[i] ^= 0x0018;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
