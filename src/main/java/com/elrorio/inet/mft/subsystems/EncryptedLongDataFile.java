/*
 * Persists a single Long in a DataSource, enciphered with a StreamCipher keyed from a string.
 * write places the value big-endian at offset 5 inside a block of random bytes, enciphers the
 * whole block and writes it. read takes the whole source, deciphers it with a cipher built from
 * the same key, and pulls the eight bytes at offset 5 back out. Both directions go through
 * transform, so reading back a value needs the same key string that wrote it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.StreamCipher;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.FileSource;

import java.io.IOException;
import java.util.Random;

public class EncryptedLongDataFile implements DataFile<Long> {

    private final DataSource source;
    private final String key;

    public EncryptedLongDataFile(DataSource source, String key) {
        Assert.notNull(source);
        this.source = source;

        Assert.notNull(key);
        this.key = key;
    }

    public EncryptedLongDataFile(String file, String key) {
        this(new FileSource(file), key);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Long value) throws IOException {
        // the value is stored at offset 5 inside a block of random bytes
        byte[] bytes = createRandomBytes();
        // The value takes bytes 5 to 12, which fits inside even the smallest 16-byte block. The
        // random bytes around it are left as they are.
        new BigEndianBits().putLong(value, bytes, 5);
        IOTools.writeFile(transform(bytes, true), source.getOutputStream());
    }

    public Long read() throws IOException {
        byte[] bytes = IOTools.readFile(source.getInputStream());
        // Deciphering must yield the same layout write produced, so the long is read from the same
        // fixed offset 5.
        return new BigEndianBits().getLong(transform(bytes, false), 5);
    }

    @Override
    public String toString() {
        // Renders the data source between two constant text pieces, followed by a closing brace.
        return strings[1] + source + strings[0] + '}';
    }

    // Enciphers or deciphers the input block by block with a cipher keyed from the key string.
    private byte[] transform(byte[] inputBytes, boolean encipher) {
        // A new cipher is built on every call, so enciphering and deciphering each begin from the
        // same keyed starting state. The key string is turned into bytes with StringTools.encode.
        StreamCipher streamCipher = new StreamCipher(StringTools.encode(key, strings[2]));
        byte[] outputBytes = new byte[inputBytes.length];
        int bytesOffset = 0;
        // Each pass hands the cipher one block starting at bytesOffset, then advances by the
        // cipher's block size. The output array has the input's length.
        while (bytesOffset < outputBytes.length) {
            if (encipher) {
                streamCipher.encryptBlock(inputBytes, bytesOffset, outputBytes, bytesOffset);
            } else {
                streamCipher.decryptBlock(inputBytes, bytesOffset, outputBytes, bytesOffset);
            }
            bytesOffset += streamCipher.getBlockSize();
        }
        return outputBytes;
    }

    private byte[] createRandomBytes() {
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so the block is 16, 24 or 32 bytes long. For example, 2
        // gives 16 + 16 = 32, so the stored length varies from write to write.
        byte[] result = new byte[16 + 8 * random.nextInt(3)];
        random.nextBytes(result);
        return result;
    }

    private static final String[] strings = {
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
    };

    private static char[] xorChars(String msg) {
        char key = ')';
        char[] array = msg.toCharArray();
        if (array.length < 2)
            array[0] = (char)(array[0] ^ key);
        return array;
    }

    private static String decryptString(char[] mask) {
        char[] array = mask;
        for (int i = 0, l = mask.length; i < l; i++)
            array[i] = (char)(array[i] ^ (i % 5 == 1 ? 'l' : (i % 5 == 0 ? 'Z' : (i % 5 == 2 ? 22 : (i % 5 == 3 ? 48 : 41)))));
        return new String(array).intern();
    }
}
