package com.elrorio.util.keystore;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Represents a database entry for a {@link java.security.KeyPair} object.
 */
public final class KeyPairRecord {

    private KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    public KeyPairRecord(KeyPair keyPair, Certificate... certificates) {
        this(keyPair, certificates, new Date());
    }

    public KeyPairRecord(KeyPair keyPair) {
        this(keyPair, new Certificate[0]);
    }

    public KeyPairRecord() {

    }

    /**
     * @return an instance of {@link java.security.KeyPair} object.
     */
    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    /**
     * Sets the instance of {@link java.security.KeyPair} object.
     */
    public void setKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
    }

    /**
     * @return an array of {@link java.security.cert.Certificate} objects.
     */
    public Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * Sets an array of {@link java.security.cert.Certificate} objects.
     */
    public void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates;
    }

    /**
     * @return the creation date for this record.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the new creation date for this record.
     */
    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

    /**
     * @return the public key.
     */
    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    /**
     * @return the private key.
     */
    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    /**
     * @return a human-readable string representation of this object.
     */
    @Override
    public String toString() {
        return strings[1] +
                keyPair +
                strings[0] +
                ArrayTools.toString(certificates) +
                strings[2] +
                creationDate +
                '}';
    }

    public static int loopBreakFlag;
    private static final String[] strings = {xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))};


      private static char[] toCharBuffer(String str) {
              char[] buffer = str.toCharArray();
              if (buffer.length < 2)
                      buffer[0] ^= 4;
              return buffer;
      }

      private static String xorDecode(char[] ar) {
              for (int i = 0, len = ar.length; i < len; i++)
                      ar[i] ^= (char) (i % 5 == 0 ? 0x29: i % 5 == 1 ? 0x13: i % 5 == 2 ? 0x3E: i % 5 == 3 ? 0x30: 0x04);
              return new String(ar).intern();
      }
    }
