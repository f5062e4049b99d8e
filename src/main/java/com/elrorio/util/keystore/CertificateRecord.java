/*
 * Pairs a certificate with its creation date. The one- and two-argument constructors require a
 * non-null certificate and date, and the one-argument form stamps the current time. The
 * no-argument constructor leaves both fields null until the setters are called. Until then
 * getPublicKey and the stream codecs, which read getCreationDate().getTime(), cannot work.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public class CertificateRecord {

    private Certificate certificate;
    private Date creationDate;

    private static final String[] texts = {
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * The date passes through setCreationDate, so a null date is rejected here as well as through
     * the setter.
     */
    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        setCreationDate(creationDate);
    }

    public CertificateRecord(Certificate certificate) {
        // new Date() records the construction time; the stream codecs replace it with the stored
        // time when one is present.
        this(certificate, new Date());
    }

    public CertificateRecord() {

    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

    public PublicKey getPublicKey() {
        // Delegates to the certificate, so it needs a certificate to have been set, which the
        // no-argument constructor does not do.
        return certificate.getPublicKey();
    }

    @Override
    public String toString() {
        return texts[0] + certificate + texts[1] + creationDate + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 12;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char ch = chars[i];
            char ret;
            switch(i % 5) {
                case 0: ret = '\u0010'; break;
                case 1: ret = '{'; break;
                case 2: ret = 'e'; break;
                case 3: ret = '|'; break;
                default: ret = '\f';
            }
            chars[i] = (char) (ch ^ ret);
        }
        return new String(chars).intern();
    }
}
