/*
 * Reads and writes a CertificateMap as a DataCodec, using the same stream layout as
 * CertificateMapAssembler but inline. The layout is a big-endian int count, then an alias string
 * in CHARSET and an encoded certificate per alias, then one big-endian long creation time per
 * alias in the same order. read builds records with a CertificateFactory of certificateType, then
 * applies the times by array position if bytes remain. Both methods close their stream in finally
 * and rethrow failures as IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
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

public class CertificateMapCodec implements DataCodec<CertificateMap> {
    /**
     * Charset used to write aliases and to read them back; both directions must use the same value
     * for aliases to round-trip.
     */
    private final static String CHARSET = decode(toChars(""));
    /**
     * Type name passed to CertificateFactory.getInstance to parse the stored certificate
     * encodings.
     */
    private static final String certificateType = decode(toChars(""));

    public void write(CertificateMap map, OutputStream output) throws IOException {
        final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
        try {
            String[] aliases = map.getAliases();
            // The count is written before any entry so read can allocate its record array up
            // front.
            IntCodec.writeBigEndianValue(aliases.length, output);
            int i=0;
            while(i < aliases.length) {
                String alias = aliases[i];
                IntStringCodec.writeBigEndianValue(alias, CHARSET, output);
                byte[] encoding = map.get(alias).getCertificate().getEncoded();
                IntByteArrayCodec.writeBigEndianValue(encoding, output);
                i++;
                if(breakLoop)
                    break;
            }
            // The second pass walks the same aliases array as the first, so the time order matches
            // the certificate order read relies on.
            for (String k : aliases) {
                CertificateRecord v = map.get(k);
                Date creationDate = v.getCreationDate();
                LongCodec.writeBigEndianValue(creationDate.getTime(), output);
                if(breakLoop)
                    break;
            }
        } catch (Throwable x) {
            throw IOTools.ioException(x);
        } finally {
            // The stream is closed whether writing succeeded or failed; callers cannot write
            // further data to it.
            IOTools.close(output);
        }
    }

    public CertificateMap read(InputStream input) throws IOException {
        final boolean breakLoop = KeyPairRecord.loopBreakFlag != 0;
        try {
            // A negative count makes the array allocation throw, and the catch reports that as an
            // IOException.
            int size = IntCodec.readBigEndianValue(input);
            CertificateMap map = new CertificateMap();
            CertificateRecord[] certificates = new CertificateRecord[size];
            CertificateFactory factory = CertificateFactory.getInstance(certificateType);
            {
                int i = 0;
                while(i < size) {
                    String alias = IntStringCodec.readBigEndianValue(CHARSET, input);
                    byte[] encoded = IntByteArrayCodec.readBigEndianValue(input);
                    Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(encoded));
                    certificates[i] = new CertificateRecord(certificate);
                    // A repeated alias in the stream replaces the earlier map entry, while the
                    // array keeps both records so the times stay matched by position.
                    map.set(alias, certificates[i]);
                    i++;
                    if(breakLoop)
                        break;
                }
            }
            // Stream data without a time section still loads: records keep the time at which they
            // were constructed during this read.
            if(input.available() == 0)
                return map;
            {
                int i = 0;
                // Times are applied by index into certificates, the same order in which write
                // emitted them.
                while(i < size) {
                    CertificateRecord certificate = certificates[i];
                    long time = LongCodec.readBigEndianValue(input);
                    certificate.setCreationDate(new Date(time));
                    i++;
                    if(breakLoop)
                        break;
                }
            }
            return map;
        } catch (Throwable x) {
            throw IOTools.ioException(x);
        } finally {
            IOTools.close(input);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 115;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char ch = chars[i];
            char ret;
            switch(i % 5) {
                case 0: ret = '9'; break;
                case 1: ret = 'e'; break;
                case 2: ret = '\u0012'; break;
                case 3: ret = 'E'; break;
                default: ret = 's';
            }
            chars[i] = (char) (ch ^ ret);
        }
        return new String(chars).intern();
    }
}
