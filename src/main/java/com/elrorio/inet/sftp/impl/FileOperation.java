/*
 * Serves one SFTP file handle against a FileSystemProvider, as a reader or a writer depending on
 * which factory method built it. readData opens an input stream lazily at the first requested
 * offset and returns sequential chunks of up to 1 MiB. writeData opens an output stream lazily and
 * accepts only writes that continue or overlap what was already written. Before each read or
 * write, the quota is checked against the bytes moved so far; close() closes both streams, unbinds
 * from the session and reports the byte counts to the provider.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperation extends Operation {
    /**
     * Upper bound on the bytes one readData call returns: 1 MiB.
     */
    private static final int BLOCK_SIZE = 1048576;
    private final FileSystemProvider storage;
    private final FileSession entry;
    private final VirtualFile file;
    /**
     * Added to every client write offset. When appending it is the file's length at open time, so
     * offset 0 lands at the current end.
     */
    private long appendOffset;
    private InputStream input;
    private OutputStream output;
    private long readPosition;
    private long writePosition;
    private Buffer buffer;
    private long bytesRead;
    private long bytesWritten;
    private boolean writing;
    /**
     * Format string filled with the requested and the current write position when a write would
     * leave a gap.
     */
    private static final String mismatchMessage = decodeString( decodeChars( "" ) );

    public static FileOperation createReadingEntry( ConnectionContext2 connectionContext2, FileSystemProvider fileSystemProvider, FileSession fileSession, VirtualFile virtualFile )
            throws IOException {
        FileOperation fileOperation = new FileOperation( connectionContext2, fileSystemProvider, fileSession, virtualFile );
        // readData needs this buffer, so it must be called only on an entry created by this
        // method.
        fileOperation.buffer = new Buffer( 4096 );
        return fileOperation;
    }

    public static FileOperation createWritingEntry( ConnectionContext2 connectionContext2, FileSystemProvider fileSystemProvider, FileSession fileSession, VirtualFile virtualFile, boolean append )
            throws IOException {
        FileOperation fileOperation = new FileOperation( connectionContext2, fileSystemProvider, fileSession, virtualFile );
        fileOperation.appendOffset = append ? virtualFile.getLength() : 0L;
        fileOperation.writing = true;
        return fileOperation;
    }

    private FileOperation( ConnectionContext2 connectionContext2, FileSystemProvider fileSystemProvider, FileSession fileSession, VirtualFile virtualFile ) {
        super( connectionContext2 );
        Assert.notNull( fileSystemProvider );
        this.storage = fileSystemProvider;
        Assert.notNull( fileSession );
        this.entry = fileSession;
        Assert.notNull( virtualFile );
        this.file = virtualFile;
    }

    public VirtualFile getFile() {
        return this.file;
    }

    public byte[] readData( long offset, int length )
            throws Exception {
        // The quota is checked against the bytes read so far, before this read adds to them.
        prepareRead();
        if ( this.input == null ) {
            this.input = this.storage.openInputStreamFor( this.entry, this.file, offset );
            this.readPosition = offset;
        }
        // Forward jumps are skipped over; skip may move fewer bytes than asked, which leaves
        // readPosition short of offset.
        if ( this.readPosition < offset ) {
            this.readPosition += this.input.skip( offset - this.readPosition );
        }
        // A request behind the current position, while the stream still has data, gets an empty
        // array instead of a reread.
        if ( this.readPosition > offset && this.input.available() > 0 ) {
            return new byte[ 0 ];
        }
        if ( length > BLOCK_SIZE ) {
            length = BLOCK_SIZE;
        }
        // The buffer only grows across calls and never shrinks.
        if ( this.buffer.getLength() < length ) {
            this.buffer.setLength( length );
        }
        int count = this.input.read( this.buffer.getBuffer(), 0, length );
        // End of stream is returned as null.
        if ( count == -1 ) {
            return null;
        }
        this.readPosition += count;
        this.bytesRead += count;
        byte[] data = new byte[ count ];
        System.arraycopy( this.buffer.getBuffer(), 0, data, 0, data.length );
        return data;
    }

    public void writeData( long offset, byte[] data )
            throws Exception {
        prepareWrite();
        // For example, when appending to a 500-byte file, client offset 20 maps to position 520.
        long position = offset + this.appendOffset;
        if ( this.output == null ) {
            this.output = this.storage.openOutputStreamFor( this.entry, this.file, position );
            this.writePosition = position;
        }
        // A write must start at or before the current position; one starting beyond it would leave
        // a gap and is refused.
        if ( this.writePosition < position ) {
            throw new IOException( String.format( mismatchMessage, Long.valueOf( position ), Long.valueOf( this.writePosition ) ) );
        }
        // skip the part of the data that has already been written
        int skip = (int) ( this.writePosition - position );
        // For example, with writePosition 100, position 90 and 30 bytes, 10 are skipped and the
        // other 20 are written, ending at 120. A chunk lying wholly before 100 writes nothing.
        int length = data.length - skip;
        if ( length <= 0 ) {
            return;
        }
        this.output.write( data, skip, length );
        this.writePosition += length;
        this.bytesWritten += length;
    }

    @Override
    public void close() {
        IOTools.close( this.input );
        IOTools.close( this.output );
        super.close();
        // A download is recorded when an input stream was opened or the entry is a reading one. An
        // upload is recorded likewise for an output stream or a writing entry.
        if ( this.input != null || !this.writing ) {
            this.storage.recordDownload( this.entry, this.file, this.bytesRead );
        }
        if ( this.output != null || this.writing ) {
            this.storage.recordUpload( this.entry, this.file, this.bytesWritten );
        }
        this.buffer = null;
    }

    private void prepareRead()
            throws Exception {
        // An exception here stops the read before any stream is touched.
        this.storage.checkDownloadBytesQuota( this.entry, this.bytesRead );
    }

    private void prepareWrite()
            throws Exception {
        this.storage.checkUploadBytesQuota( this.entry, this.bytesWritten );
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x56);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 5);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 125);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 125);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 86);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
