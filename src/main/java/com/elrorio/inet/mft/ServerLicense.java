/*
 * Keeps license fields as string attributes in an AttributeBag, under keys set up when the class
 * loads. Typed values are converted to and from their stored text. A missing host or expiration is
 * stored as a marker string rather than left absent, and the getters map the marker, or an absent
 * value, back to null. Dates are written and read with the same SimpleDateFormat pattern, so a
 * date round-trips only to that pattern's precision.
 */
package com.elrorio.inet.mft;

import com.elrorio.AttributeBag;
import com.elrorio.util.Assert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerLicense extends AttributeBag {
    private static final String PRODUCT;
    private static final String OWNER;
    private static final String TYPE;
    private static final String HOST;
    private static final String EXPIRATION;
    private static final String NON_EXPIRING;
    private static final String NON_BINDING;
    private static final String DATE_FORMAT_PATTERN;

    public ServerLicense(String product, String owner, String type, String host, Date expiration) {
        // The setters run in this order, so a null product, owner or type fails its Assert before
        // later fields are set. A null host or expiration is allowed.
        this.setProduct(product);
        this.setOwner(owner);
        this.setType(type);
        this.setHost(host);
        this.setExpirationDate(expiration);
    }

    public ServerLicense(AttributeBag licenseData) {
        // The superclass handles the given bag's data, and no field checks run here.
        super(licenseData);
    }

    public ServerLicense() {
    }

    public String getProduct() {
        return (String)this.getValue(PRODUCT);
    }

    public void setProduct(String product) {
        Assert.notNull(product);
        this.setValue(PRODUCT, product);
    }

    public String getOwner() {
        return (String)this.getValue(OWNER);
    }

    public void setOwner(String owner) {
        Assert.notNull(owner);
        this.setValue(OWNER, owner);
    }

    public String getType() {
        return (String)this.getValue(TYPE);
    }

    public void setType(String type) {
        Assert.notNull(type);
        this.setValue(TYPE, type);
    }

    public String getHost() {
        String host = (String)this.getValue(HOST);
        // An absent value and the NON_BINDING marker both read back as null, so callers cannot
        // tell them apart.
        return host != null && !NON_BINDING.equals(host) ? host : null;
    }

    public void setHost(String host) {
        // Null becomes the marker, so a license with no host binding still carries an explicit
        // HOST value.
        this.setValue(HOST, host != null && !NON_BINDING.equals(host) ? host : NON_BINDING);
    }

    public Date getExpirationDate() {
        String date = (String)this.getValue(EXPIRATION);

        try {
            // A new formatter is made on each call, so no formatter is shared between threads.
            // Text that fails to parse also yields null, the same result as a non-expiring
            // license.
            return date != null && !NON_EXPIRING.equals(date) ? (new SimpleDateFormat(DATE_FORMAT_PATTERN)).parse(date) : null;
        } catch (ParseException ex) {
            return null;
        }
    }

    public void setExpirationDate(Date expiration) {
        // Null is stored as NON_EXPIRING, which getExpirationDate maps back to null.
        this.setValue(EXPIRATION, expiration != null ? (new SimpleDateFormat(DATE_FORMAT_PATTERN)).format(expiration) : NON_EXPIRING);
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value is changed, by XOR with '2'.
            chars[0] ^= '2';
        }

        return chars;
    }

    // Reverses the rotating XOR mask applied to stored string constants.
    private static String xorDecode(char[] data) {
        char[] chars = data;
        int i = 0;

        for (int length = chars.length; i < length; ++i) {
            char x;
            // The key repeats every five characters; index 9 gives 9 % 5 = 4, which selects the
            // default '2'.
            switch (i % 5) {
                case 0:
                    x = 'A';
                    break;
                case 1:
                    x = '4';
                    break;
                case 2:
                    x = ',';
                    break;
                case 3:
                    x = '~';
                    break;
                default:
                    x = '2';
            }

            chars[i] = (char) (chars[i] ^ x);
        }

        return (new String(chars)).intern();
    }

    static {
        // Static initialization finishes before any constructor or accessor runs, so every key
        // constant is set before its first use.
        PRODUCT = xorDecode(toXorChars(""));
        HOST = xorDecode(toXorChars(""));
        NON_EXPIRING = xorDecode(toXorChars(""));
        EXPIRATION = xorDecode(toXorChars(""));
        OWNER = xorDecode(toXorChars(""));
        TYPE = xorDecode(toXorChars(""));
        NON_BINDING = xorDecode(toXorChars(""));
        DATE_FORMAT_PATTERN = xorDecode(toXorChars(""));
    }
}
