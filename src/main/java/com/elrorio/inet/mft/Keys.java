/*
 * Carries six key and certificate stores as Base64 text so they can be held as plain strings. The
 * full constructor serializes each store with a shared static codec into one reused byte buffer
 * and Base64-encodes the bytes. Each typed getter reverses this by parsing the Base64 text and
 * reading it back through the same codec. The Data getters and setters expose the raw text, and
 * the no-argument constructor leaves every field null. The codecs are static, so all instances
 * share them.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapCodec;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapCodec;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapCodec;
import com.elrorio.util.keystore.files.jce.DSAKeyPairReader;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;
import com.elrorio.util.keystore.files.jce.RSAKeyPairReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Keys {
    /**
     * A single codec handles both the client and host certificate maps.
     */
    private static final CertificateMapCodec CERTIFICATE_MAP_CODEC = new CertificateMapCodec();
    /**
     * Built from three JCEPublicKeyReader instances, each with a null second argument; the same
     * codec reads and writes both the client and host public key maps.
     */
    private static final PublicKeyMapCodec PUBLIC_KEY_MAP_CODEC = new PublicKeyMapCodec(
        new JCEPublicKeyReader(decode(prepare("")), null),
        new JCEPublicKeyReader(decode(prepare("")), null),
        new JCEPublicKeyReader(decode(prepare("")), null)
    );
    /**
     * Combines an RSAKeyPairReader and a DSAKeyPairReader, and is used only for the server key
     * pairs.
     */
    private static final KeyPairMapCodec KEY_PAIR_MAP_CODEC = new KeyPairMapCodec(
        new RSAKeyPairReader(decode(prepare(""))),
        new DSAKeyPairReader(decode(prepare("")))
    );
    private static final PGPKeystoreCodec PGP_KEYSTORE_CODEC = new PGPKeystoreCodec();

    /**
     * Each Data field holds the Base64 form of one codec's output, and only the matching typed
     * getter decodes it.
     */
    private String clientCertificatesData;
    private String clientPublicKeysData;
    private String hostCertificatesData;
    private String hostPublicKeysData;
    private String serverKeyPairsData;
    private String pgpKeysData;
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Encodes the six stores in field order, each through its matching codec. Any write failure
     * propagates as an Exception, and no instance is returned.
     */
    public Keys(CertificateMap clientCertificates, PublicKeyMap clientPublicKeys, CertificateMap hostCertificates, PublicKeyMap hostPublicKeys, KeyPairMap serverKeyPairs, PgpKeystore pgpKeys) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CERTIFICATE_MAP_CODEC.write(clientCertificates, bos);
        // toByteArray copies the current buffer contents, so the reset that follows cannot alter
        // the text already stored.
        this.clientCertificatesData = Base64Format.formatData(bos.toByteArray());
        // Empties the shared buffer before the next store. Without it, clientPublicKeysData would
        // begin with the client certificate bytes, and reading it back through the public key
        // codec would see the wrong data.
        bos.reset();
        PUBLIC_KEY_MAP_CODEC.write(clientPublicKeys, bos);
        this.clientPublicKeysData = Base64Format.formatData(bos.toByteArray());
        bos.reset();
        CERTIFICATE_MAP_CODEC.write(hostCertificates, bos);
        this.hostCertificatesData = Base64Format.formatData(bos.toByteArray());
        bos.reset();
        PUBLIC_KEY_MAP_CODEC.write(hostPublicKeys, bos);
        this.hostPublicKeysData = Base64Format.formatData(bos.toByteArray());
        bos.reset();
        KEY_PAIR_MAP_CODEC.write(serverKeyPairs, bos);
        this.serverKeyPairsData = Base64Format.formatData(bos.toByteArray());
        bos.reset();
        PGP_KEYSTORE_CODEC.write(pgpKeys, bos);
        // No reset after the last write, since the buffer is dropped when the constructor returns.
        this.pgpKeysData = Base64Format.formatData(bos.toByteArray());
    }

    /**
     * Leaves all six Data fields null, so fill them through the setters before calling any typed
     * getter.
     */
    public Keys() {}

    public String getClientCertificatesData() {
        return clientCertificatesData;
    }

    /**
     * Only null is rejected here; the text is parsed only when getClientCertificates runs.
     */
    public void setClientCertificatesData(String clientCertificatesData) {
        Assert.notNull(clientCertificatesData);
        this.clientCertificatesData = clientCertificatesData;
    }

    /**
     * Decodes on every call with nothing cached; editing the returned map never changes
     * clientCertificatesData, which is an immutable String.
     */
    public CertificateMap getClientCertificates() throws Exception {
        byte[] data = Base64Format.parseData(this.clientCertificatesData);
        return CERTIFICATE_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    public String getClientPublicKeysData() {
        return clientPublicKeysData;
    }

    public void setClientPublicKeysData(String clientPublicKeysData) {
        Assert.notNull(clientPublicKeysData);
        this.clientPublicKeysData = clientPublicKeysData;
    }

    /**
     * Same parse-then-read path as getClientCertificates, but through the public key codec.
     */
    public PublicKeyMap getClientPublicKeys() throws Exception {
        byte[] data = Base64Format.parseData(this.clientPublicKeysData);
        return PUBLIC_KEY_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    public String getHostCertificatesData() {
        return hostCertificatesData;
    }

    public void setHostCertificatesData(String hostCertificatesData) {
        Assert.notNull(hostCertificatesData);
        this.hostCertificatesData = hostCertificatesData;
    }

    /**
     * Uses the same certificate codec as the client certificates, applied to hostCertificatesData.
     */
    public CertificateMap getHostCertificates() throws Exception {
        byte[] data = Base64Format.parseData(this.hostCertificatesData);
        return CERTIFICATE_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    public String getHostPublicKeysData() {
        return hostPublicKeysData;
    }

    public void setHostPublicKeysData(String hostPublicKeysData) {
        Assert.notNull(hostPublicKeysData);
        this.hostPublicKeysData = hostPublicKeysData;
    }

    /**
     * Uses the same public key codec as getClientPublicKeys, applied to hostPublicKeysData.
     */
    public PublicKeyMap getHostPublicKeys() throws Exception {
        byte[] data = Base64Format.parseData(this.hostPublicKeysData);
        return PUBLIC_KEY_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    public String getServerKeyPairsData() {
        return serverKeyPairsData;
    }

    public void setServerKeyPairsData(String serverKeyPairsData) {
        Assert.notNull(serverKeyPairsData);
        this.serverKeyPairsData = serverKeyPairsData;
    }

    /**
     * Reads through the key-pair codec, the only consumer of serverKeyPairsData.
     */
    public KeyPairMap getServerKeyPairs() throws Exception {
        byte[] data = Base64Format.parseData(this.serverKeyPairsData);
        return KEY_PAIR_MAP_CODEC.read(new ByteArrayInputStream(data));
    }

    public String getPgpKeysData() {
        return pgpKeysData;
    }

    public void setPgpKeysData(String pgpKeysData) {
        Assert.notNull(pgpKeysData);
        this.pgpKeysData = pgpKeysData;
    }

    /**
     * Reads through the PGP keystore codec, which the constructor also used to write pgpKeysData.
     */
    public PgpKeystore getPgpKeys() throws Exception {
        byte[] data = Base64Format.parseData(this.pgpKeysData);
        return PGP_KEYSTORE_CODEC.read(new ByteArrayInputStream(data));
    }

    /**
     * Appends all six Base64 fields in full. The STRINGS indexes set the order of the labels
     * placed between them, so output grows with the size of the stores.
     */
    public String toString() {
        return STRINGS[3] + this.clientCertificatesData + '\'' + STRINGS[1] + this.clientPublicKeysData + '\'' + STRINGS[5] + this.hostCertificatesData + '\'' + STRINGS[2] + this.hostPublicKeysData + '\'' + STRINGS[0] + this.serverKeyPairsData + '\'' + STRINGS[4] + this.pgpKeysData + '\'' + '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
