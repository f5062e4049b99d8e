/*
 * Wraps another public-key codec in a line-based text form. On write, the inner codec's bytes are
 * Base64-encoded between a fixed prefix and suffix taken from STRINGS, and the text is encoded
 * with the charset named by STRINGS[2]. On read, the text is scanned for a start marker, the body
 * lines are joined, Base64-decoded and handed to the inner codec. The inner codec does all key
 * conversion, so this class only frames and unframes text. Reading also checks the static
 * KeyStoreWriter.stopOnFailure flag, which limits how many body lines are collected.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PublicKey;

public class PuttyPublicKeyCodec implements DataCodec<PublicKey> {

    /**
     * Inner codec that turns the key into bytes and back; the constructor rejects null.
     */
    private final DataCodec<PublicKey> base;

    // encoded string table, decoded at class load
    private static final String[] STRINGS = {xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))};

    public PuttyPublicKeyCodec(DataCodec<PublicKey> base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Read-only form: the reader is wrapped in a ComponentCodec whose writer side is null.
     */
    public PuttyPublicKeyCodec(DataReader<PublicKey> base) {
        this(new ComponentCodec<PublicKey>(base, null));
    }

    /**
     * Write-only form: the writer is wrapped in a ComponentCodec whose reader side is null.
     */
    public PuttyPublicKeyCodec(DataWriter<PublicKey> base) {
        this(new ComponentCodec<PublicKey>(null, base));
    }

    public void write(PublicKey object, OutputStream target) throws IOException {
        try {
            // The whole text is built in memory, so nothing reaches target unless the inner write
            // and the Base64 step both succeed.
            StringBuilder builder = new StringBuilder(STRINGS[0]);
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            base.write(object, tmp);
            builder.append(Base64Format.formatData(tmp.toByteArray()));
            builder.append(STRINGS[1]);
            target.write(StringTools.encode(builder.toString(), STRINGS[2]));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream source) throws IOException {
        // Read once on entry; if set, the body loop below stops after its first line.
        boolean flipped = KeyStoreWriter.stopOnFailure;
        BufferedReader log = new BufferedReader(new InputStreamReader(source, STRINGS[2]));
        try {
            String tmp;
            // Skips every line up to and including the first one that contains the start marker;
            // running out of lines first raises an IOException.
            do {
                if ((tmp = log.readLine()) == null) {
                    throw new IOException(STRINGS[5]);
                }
            } while (tmp.indexOf(STRINGS[7]) == -1);
            StringBuffer data = new StringBuffer();
            // The body runs until the end of the stream or a line containing the end marker; that
            // line is consumed but not kept.
            while ((tmp = log.readLine()) != null && (tmp.indexOf(STRINGS[4]) == -1)) {
                // Lines starting with either prefix are header lines and are never added to the
                // Base64 data; in the else branch the line after them is also read and dropped.
                boolean special = tmp.startsWith(STRINGS[6]) || tmp.startsWith(STRINGS[3]);
                if (!special || !tmp.endsWith("")) {
                    if (!special) {
                        data.append(tmp.trim());
                    }
                } else {
                    log.readLine();
                }
                if (flipped) {
                    break;
                }
            }
            // Trimmed body lines were joined with no separators, so the Base64 text is parsed as
            // one string.
            byte[] m = Base64Format.parseData(data.toString());
            return base.read(new ByteArrayInputStream(m));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[8] + base + '}';
    }

    /**
     * For arrays shorter than two chars, the first char gets an extra XOR before xorDecode runs.
     */
    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        if( chars.length < 2 ){
            chars[ 0 ] = (char)( chars[ 0 ] ^ 0x4F);
        }
        return chars;
    }

    /**
     * Each char is XORed with a key that cycles through five values by index; for example, index 7
     * uses the third key because 7 % 5 = 2. The result is interned.
     */
    private static String xorDecode(char[] chars){
        int i = 0;
        int t = chars.length;
        while( t > i ){
            chars[ i ] = (char)( chars[ i ] ^ ( i % 5 == 0 ? 'F' : i % 5 == 1 ? 14 : i % 5 == 2 ? '.' : i % 5 == 3 ? '&' : 'O' ) );
            i++;
        }
        return new String( chars ).intern();
    }

}
