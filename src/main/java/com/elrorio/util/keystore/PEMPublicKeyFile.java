/*
 * Imports and exports a public key as a text file. getPublicKey scans lines for a begin marker,
 * collects the trimmed lines up to an end marker, Base64-decodes them and tries to build an
 * X.509-encoded public key under two algorithms in turn. A block that yields no key is skipped and
 * scanning goes on, so a later block in the same file can still succeed. setPublicKey truncates
 * the file and writes a header, the Base64 key encoding and a footer.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Capable of importing/exporting a public key instance from/to a <B>PEM</B> encoded plain text file.
 *
 * @see com.elrorio.util.keystore.PublicKeyImporter
 * @see com.elrorio.util.keystore.PublicKeyExporter
 */
public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private String provider;
    /**
     * Protected, so subclasses can read and replace the file without the synchronized accessors.
     */
    protected File file;

    public PEMPublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public PEMPublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // indexOf matches the begin marker strings[6] anywhere in a line, not only as a
                // whole line.
                if (line.indexOf(strings[6]) != -1) {
                    StringBuffer buffer = new StringBuffer();
                    // Stops at a line containing strings[4] or at end of file; in the second case
                    // the lines gathered so far are still decoded.
                    while ((line = reader.readLine()) != null && line.indexOf(strings[4]) == -1) {
                        buffer.append(line.trim());
                        if (KeyPairRecord.loopBreakFlag != 0) {
                            break;
                        }
                    }
                    PublicKey publicKey = restoreKey(Base64Format.parseData(buffer.toString()));
                    if (publicKey != null) {
                        // The first block that decodes ends the scan; later blocks are never read.
                        return new PublicKeyRecord(publicKey);
                    }
                    if (KeyPairRecord.loopBreakFlag != 0) {
                        break;
                    }
                }
            }
            // Reached when the file has no begin marker or no block produced a key; the message is
            // strings[5].
            throw new IOException(strings[5]);
        } finally {
            IOTools.close(reader);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setPublicKey(PublicKeyRecord record) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            // The header strings[3] and footer strings[2] differ from the markers getPublicKey
            // scans for, strings[6] and strings[4].
            writer.write(strings[3]);
            writer.newLine();
            writer.write(Base64Format.formatData(record.getKey().getEncoded()));
            writer.newLine();
            writer.write(strings[2]);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * generateKey returns null instead of throwing, so strings[1] is tried first and strings[0]
     * only on failure; a null result sends getPublicKey on to the next block.
     */
    private PublicKey restoreKey(byte[] data) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
            PublicKey key = generateKey(keySpec, strings[1]);
            if (key == null) {
                key = generateKey(keySpec, strings[0]);
            }
            return key;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            // Uses the named provider only when it is a valid string, otherwise the default
            // provider lookup.
            KeyFactory keyFactory = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) :
                    KeyFactory.getInstance(algorithm);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            // Any failure, whether an unknown algorithm, an unknown provider or a rejected key
            // spec, becomes null so restoreKey can fall back.
            return null;
        }
    }

    private static final String[] strings = {xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))};


      private static char[] toCharBuffer(String str) {
              char[] buffer = str.toCharArray();
              if (buffer.length < 2)
                      buffer[0] ^= 0x30;
              return buffer;
      }

      private static String xorDecode(char[] ar) {
              for (int i = 0, len = ar.length; i < len; i++)
                      ar[i] ^= (char) (i % 5 == 0 ? 0x18: i % 5 == 1 ? 0x40: i % 5 == 2 ? 0x6C: i % 5 == 3 ? 0x60: 0x30);
              return new String(ar).intern();
      }
    }
