/*
 * Binds a single certificate to a DataSource. Writing puts its encoded bytes into the source's
 * output stream. Reading tries each given reader in turn on a newly opened input stream until one
 * returns a certificate. Every opened stream is closed in a finally block. If a reader fails while
 * KeyStoreWriter.stopOnFailure is set, no further readers are tried.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Arrays;

public class RawCertificateFile implements DataSourceFile<Certificate> {

    private final DataSource source;
    /**
     * Array order sets priority, and an empty array means read() always throws; copy() shares this
     * array with the new instance.
     */
    private final DataReader<Certificate>[] readers;

    // encoded string table, decoded at class load
    private static final String[] STRINGS = {xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))};

    public RawCertificateFile(DataSource source, DataReader<Certificate>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Encoding errors are wrapped into an IOException, and the stream is closed even then.
     */
    public void write(Certificate object) throws IOException {
        OutputStream target = source.getOutputStream();
        try {
            target.write(object.getEncoded());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(target);
        }
    }

    /**
     * A failing reader's exception is discarded; the IOException thrown at the end carries none of
     * the causes.
     */
    public Certificate read() throws IOException {
        for (DataReader<Certificate> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                if (KeyStoreWriter.stopOnFailure) break;
            }
        }
        throw new IOException(STRINGS[2]);
    }

    public DataSourceFile<Certificate> copy(DataSource target) {
        return new RawCertificateFile(target, readers);
    }

    @Override
    public String toString() {
        return STRINGS[0] + source + STRINGS[1] + Arrays.asList(readers) + '}';
    }

    /**
     * A fresh stream per attempt means every reader starts at the beginning of the data.
     */
    private Certificate read(DataReader<Certificate> reader) throws Exception {
        InputStream source = this.source.getInputStream();
        try {
            return reader.read(source);
        } finally {
            IOTools.close(source);
        }
    }

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        if( chars.length < 2 ){
            chars[ 0 ] = (char)( chars[ 0 ] ^ 0x38);
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        int i = 0;
        int t = chars.length;
        while( t > i ){
            chars[ i ] = (char)( chars[ i ] ^ ( i % 5 == 0 ? 'q' : i % 5 == 1 ? ']' : i % 5 == 2 ? '5' : i % 5 == 3 ? '~' : '8' ) );
            i++;
        }
        return new String( chars ).intern();
    }

}
