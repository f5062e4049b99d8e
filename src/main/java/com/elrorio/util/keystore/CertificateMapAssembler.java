/*
 * Writes a CertificateMap to a stream and reads it back. The layout is a big-endian int count,
 * then an alias string and an encoded certificate per alias (via IntStringCodec and
 * IntByteArrayCodec). After those comes a section of big-endian long creation times in the same
 * alias order, written by the nested DateAssembler. read rebuilds the certificates with a
 * CertificateFactory and keeps the records in an array so the times can be matched to them by
 * position. Both methods close their stream in finally and rethrow any failure as an IOException
 * through IOTools.ioException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;
import com.elrorio.util.io.primitive.LongCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class CertificateMapAssembler {
    private static final String[] texts =
        {
            decode(toChars("")),
            decode(toChars(""))
        };

    /**
     * The output stream is closed on success and on failure, so callers cannot append to it after
     * this call.
     */
    public static void write(CertificateMap map, OutputStream output) throws IOException {
        final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
        try {
            String[] aliases = map.getAliases();
            // The count comes first so read can size its record array before parsing any entry.
            IntCodec.writeBigEndianValue(aliases.length, output);
            int i=0;
            while(i < aliases.length) {
                String alias = aliases[i];
                IntStringCodec.writeBigEndianValue(alias, texts[1], output);
                byte[] encoded = map.get(alias).getCertificate().getEncoded();
                IntByteArrayCodec.writeBigEndianValue(encoded, 0, encoded.length, output);
                i++;
                if(breakLoop)
                    break;
            }
            // Times are written only after all certificates, in the order getAliases returned;
            // read matches them to records by that same position.
            DateAssembler.write(map, output);
        } catch (Throwable x) {
            throw IOTools.ioException(x);
        } finally {
            // Closing in finally also runs when an earlier step threw, and the original failure is
            // still the one rethrown.
            IOTools.close(output);
        }
    }

    public static CertificateMap read(InputStream input) throws IOException {
        final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
        try {
            // A negative count makes the array allocation throw, and the catch turns that into an
            // IOException.
            int size = IntCodec.readBigEndianValue(input);
            CertificateMap map = new CertificateMap();
            // Records are kept by stream position, not by alias, so the date section can be
            // applied in write order.
            CertificateRecord[] certificates = new CertificateRecord[size];
            CertificateFactory factory = CertificateFactory.getInstance(texts[0]);
            {
                int i=0;
                while(i < size) {
                    String alias = IntStringCodec.readBigEndianValue(texts[1], input);
                    byte[] encoded = IntByteArrayCodec.readBigEndianValue(input);
                    Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encoded));
                    certificates[i] = new CertificateRecord(certificate);
                    // A repeated alias in the stream replaces the earlier map entry, but the array
                    // still holds both records, so the later times stay aligned by position.
                    map.set(alias, certificates[i]);
                    i++;
                    if(breakLoop)
                        break;
                }
            }
            // Each record already carries the time it was created here; DateAssembler.read
            // overwrites these when a date section is present.
            DateAssembler.read(certificates, input);
            return map;
        } catch (Throwable x) {
            throw IOTools.ioException(x);
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * Only static methods are offered, so no instance is created.
     */
    private CertificateMapAssembler() {}

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 38;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char ch = chars[i];
            char ret;
            switch(i % 5) {
                case 0: ret = 'Q'; break;
                case 1: ret = 'M'; break;
                case 2: ret = 'F'; break;
                case 3: ret = 'V'; break;
                default: ret = '&';
            }
            chars[i] = (char) (ch ^ ret);
        }
        return new String(chars).intern();
    }

    public static class DateAssembler {

        public static void write(CertificateMap map, OutputStream output) throws IOException {
            final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
            String[] aliases = map.getAliases();
            int i=0;
            while(i < aliases.length) {
                CertificateRecord certificate = map.get(aliases[i]);
                Date creationDate = certificate.getCreationDate();
                // A record built with the no-argument constructor has a null date, and getTime()
                // would throw here; the outer catch reports that as an IOException.
                LongCodec.writeBigEndianValue(creationDate.getTime(), output);
                i++;
                if(breakLoop)
                    break;
            }
        }

        public static void read(CertificateRecord[] certificates, InputStream input) throws IOException {
            final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
            // No available bytes is taken to mean the stream has no date section, and the records
            // keep the times set when they were read.
            if(input.available() == 0)
                return;
            {
                int i=0;
                while(i < certificates.length) {
                    long time = LongCodec.readBigEndianValue(input);
                    certificates[i].setCreationDate(new Date(time));
                    i++;
                    if(breakLoop)
                        break;
                }
            }
        }

        private DateAssembler() {}
    }
}
