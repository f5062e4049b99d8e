/*
 * Reads and writes tar entries in the ustar layout, where each header takes one 512-byte block. To
 * write, write stores the target stream in a field and lets the entry call back into
 * handle(FileEntry) or handle(DirectoryEntry). Each handler builds a Header and serializes its
 * sixteen fields through one codec per field; a file's content then follows through a
 * BlockOutputStream. To read, read calls readHeader, verifyChecksum and entryForHeader in that
 * order. The checksum is recomputed by writing the header again with its checksum field left out,
 * keeping only the running sum, and adding a fixed constant.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.tar.BlockInputStream;
import com.elrorio.util.tar.BlockOutputStream;
import com.elrorio.util.tar.Checksum;
import com.elrorio.util.tar.DirectoryEntry;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.FileEntry;
import com.elrorio.util.tar.codec.ChecksumCodec;
import com.elrorio.util.tar.codec.NumberCodec;
import com.elrorio.util.tar.codec.PathCodec;
import com.elrorio.util.tar.codec.SizeTimeCodec;
import com.elrorio.util.tar.codec.StringCodec;
import com.elrorio.util.tar.codec.TypeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CheckedOutputStream;

public class UstarCodec implements DataCodec<Entry>, FileEntry.Handler, DirectoryEntry.Handler {

    /**
     * Header and content streams are both cut into blocks of this size; readHeader reads exactly
     * one such block per header.
     */
    private static final int BLOCK_SIZE = 512;

    /**
     * createHeader writes MAGIC and VERSION into every header. readHeader parses those fields but
     * never compares them with these values.
     */
    private static final String MAGIC = decodeString(toCharArray(""));    

    private static final String VERSION = decodeString(toCharArray(""));

    /**
     * A path is split into a name of at most 100 chars and a prefix of at most 155, so
     * MAX_PATH_LENGTH is 255.
     */
    private static final int NAME_LENGTH = 100;

    private static final int PREFIX_LENGTH = 155;

    private static final int MAX_PATH_LENGTH = NAME_LENGTH + PREFIX_LENGTH;

    /**
     * Writing emits only FILE_TYPE or DIRECTORY_TYPE; entryForHeader also tests OLD_FILE_TYPE and
     * FIFO_TYPE when choosing an entry kind.
     */
    private static final char FILE_TYPE = '0';

    private static final char OLD_FILE_TYPE = '\0';

    private static final char HARD_LINK_TYPE = '1'; 

    private static final char SYMBOLIC_LINK_TYPE = '2'; 

    private static final char CHARACTER_SPECIAL_TYPE = '3'; 

    private static final char BLOCK_SPECIAL_TYPE = '4'; 

    private static final char DIRECTORY_TYPE = '5';

    private static final char FIFO_TYPE = '6';

    /**
     * Entries hold milliseconds and headers hold seconds. Writing divides and reading multiplies,
     * so the sub-second part is lost: 1500 ms is written as 1 and read back as 1000 ms.
     */
    private static final long TIME_FACTOR = 1000L;

    /**
     * One codec per header field. Each consumes a fixed slice of the block, so writeHeader and
     * readHeader must call them in the same order.
     */
    private final DataCodec<String> nameCodec;


    private final DataCodec<Number> modeCodec;

    private final DataCodec<Number> userIdCodec;

    private final DataCodec<Number> groupIdCodec;

    private final DataCodec<Number> sizeCodec;

    private final DataCodec<Number> modificationTimeCodec;

    private final DataCodec<Number> checksumCodec;

    private final DataCodec<Character> typeCodec;

    private final DataCodec<String> linkNameCodec;

    private final DataCodec<String> magicCodec;

    private final DataCodec<String> versionCodec;

    private final DataCodec<String> userNameCodec;

    private final DataCodec<String> groupNameCodec;

    private final DataCodec<Number> deviceMajorCodec;

    private final DataCodec<Number> deviceMinorCodec;

    private final DataCodec<String> prefixCodec;

    /**
     * The checksum pass skips the checksum field entirely, so this constant stands in for that
     * field's share of the sum. The String constructor passes 256.
     */
    private final long blankChecksum;

    /**
     * Set only while write runs and read by the handle methods. write is synchronized so that two
     * writes on one instance cannot swap each other's stream.
     */
    private OutputStream out;

    private final Logger logger;

    /**
     * Every codec must be non-null; blankChecksum is taken as given.
     */
    public UstarCodec(DataCodec<String> nameCodec, DataCodec<Number> modeCodec, DataCodec<Number> userIdCodec, DataCodec<Number> groupIdCodec, DataCodec<Number> sizeCodec, DataCodec<Number> modificationTimeCodec, DataCodec<Number> checksumCodec, DataCodec<Character> typeCodec, DataCodec<String> linkNameCodec, DataCodec<String> magicCodec, DataCodec<String> versionCodec, DataCodec<String> userNameCodec, DataCodec<String> groupNameCodec, DataCodec<Number> deviceMajorCodec, DataCodec<Number> deviceMinorCodec, DataCodec<String> prefixCodec, long blankChecksum) {
        Assert.notNull(nameCodec);
        this.nameCodec = nameCodec;
        Assert.notNull(modeCodec);
        this.modeCodec = modeCodec;
        Assert.notNull(userIdCodec);
        this.userIdCodec = userIdCodec;
        Assert.notNull(groupIdCodec);
        this.groupIdCodec = groupIdCodec;
        Assert.notNull(sizeCodec);
        this.sizeCodec = sizeCodec;
        Assert.notNull(modificationTimeCodec);
        this.modificationTimeCodec = modificationTimeCodec;
        Assert.notNull(checksumCodec);
        this.checksumCodec = checksumCodec;
        Assert.notNull(typeCodec);
        this.typeCodec = typeCodec;
        Assert.notNull(linkNameCodec);
        this.linkNameCodec = linkNameCodec;
        Assert.notNull(magicCodec);
        this.magicCodec = magicCodec;
        Assert.notNull(versionCodec);
        this.versionCodec = versionCodec;
        Assert.notNull(userNameCodec);
        this.userNameCodec = userNameCodec;
        Assert.notNull(groupNameCodec);
        this.groupNameCodec = groupNameCodec;
        Assert.notNull(deviceMajorCodec);
        this.deviceMajorCodec = deviceMajorCodec;
        Assert.notNull(deviceMinorCodec);
        this.deviceMinorCodec = deviceMinorCodec;
        Assert.notNull(prefixCodec);
        this.prefixCodec = prefixCodec;
        this.blankChecksum = blankChecksum;
        logger = Logger.getLogger(strings[5]);
    }

    /**
     * Path fields use the caller's encoding, while magic, version, user and group names use the
     * charset named in strings[2]. Widths: name 100, mode, ids and device numbers 8, size and time
     * 12, checksum 8, link name 100, magic 6, version 2, user and group 32, prefix 155.
     */
    public UstarCodec(String encoding) {
        this(new PathCodec(NAME_LENGTH, encoding), new NumberCodec(8), new NumberCodec(8), new NumberCodec(8), new SizeTimeCodec(12), new SizeTimeCodec(12), new ChecksumCodec(8), new TypeCodec(), new PathCodec(NAME_LENGTH, encoding), new StringCodec(6, strings[2]), new VersionCodec(2, strings[2]), new StringCodec(32, strings[2]), new StringCodec(32, strings[2]), new NumberCodec(8), new NumberCodec(8), new PathCodec(PREFIX_LENGTH, encoding), 256L);
    }

    /**
     * Any failure, including a VisitorException from a handler, reaches the caller as an
     * IOException built by IOTools.ioException.
     */
    public synchronized void write(Entry entry, OutputStream out) throws IOException {
        try {
            this.out = out;
            entry.accept(this);
            this.out = null;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * The checksum is checked before any entry is built, so a damaged header fails with an
     * IOException. An empty name makes readHeader throw EOFException.
     */
    public Entry read(InputStream in) throws IOException {
        Header header = readHeader(in);
        logReadHeader(header);
        verifyChecksum(header);
        return entryForHeader(header, in);
    }

    /**
     * The header goes straight to out, and only the content passes through the block stream. The
     * finally block closes the entry's input and the block stream even when the header write
     * fails.
     */
    public void handle(FileEntry entry) throws Visitable.VisitorException {
        BlockOutputStream blockOutputStream = new BlockOutputStream(out, false, BLOCK_SIZE);
        try {
            Header header = createHeader(entry);
            logWriteHeader(header);
            writeHeader(header, out, true);
            IOTools.copy(entry.getInputStream(), blockOutputStream);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        } finally {
            entry.closeInputStream();
            IOTools.close(blockOutputStream);
        }
    }

    /**
     * Directories carry no content, so only the header block is written.
     */
    public void handle(DirectoryEntry entry) throws Visitable.VisitorException {
        try {
            Header header = createHeader(entry);
            logWriteHeader(header);
            writeHeader(header, out, true);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * The checksum is left at 0 because writeHeader computes it from the other fields. The link
     * name is empty and both device numbers are 0.
     */
    public Header createHeader(FileEntry entry) throws Exception {
        Pair<String, String> pair = splitPath(adjustFilePath(entry.getPath()));
        return new Header(pair.getFirst(), entry.getMode(), entry.getUserId(), entry.getGroupId(), entry.getSize(), entry.getModificationTime() / TIME_FACTOR, 0L, FILE_TYPE, "", MAGIC, VERSION, entry.getUserName(), entry.getGroupName(), 0, 0, pair.getSecond());
    }

    /**
     * Size is forced to 0 whatever the entry reports.
     */
    public Header createHeader(DirectoryEntry entry) throws Exception {
        Pair<String, String> pair = splitPath(adjustDirectoryPath(entry.getPath()));
        return new Header(pair.getFirst(), entry.getMode(), entry.getUserId(), entry.getGroupId(), 0L, entry.getModificationTime() / TIME_FACTOR, 0L, DIRECTORY_TYPE, "", MAGIC, VERSION, entry.getUserName(), entry.getGroupName(), 0, 0, pair.getSecond());
    }

    /**
     * The fields are assembled in memory so that the block leaves as a single write. With
     * computeChecksum false the checksum field is skipped, which lets computeChecksum call this
     * method without recursing.
     */
    public void writeHeader(Header header, OutputStream out, boolean computeChecksum) throws IOException {
        int counter = VersionCodec.counter;
        ByteArrayOutputStream blockOut = new ByteArrayOutputStream(BLOCK_SIZE);
        BlockOutputStream out0 = new BlockOutputStream(blockOut, false, BLOCK_SIZE);
        this.nameCodec.write(header.getName(), out0);
        this.modeCodec.write(header.getMode(), out0);
        this.userIdCodec.write(header.getUserId(), out0);
        this.groupIdCodec.write(header.getGroupId(), out0);
        this.sizeCodec.write(header.getSize(), out0);
        this.modificationTimeCodec.write(header.getModificationTime(), out0);
        if (computeChecksum
                ) {
            this.checksumCodec.write(computeChecksum(header), out0);
        }
        this.typeCodec.write(header.getType(), out0);
        this.linkNameCodec.write(header.getLinkName(), out0);
        this.magicCodec.write(header.getMagic(), out0);
        this.versionCodec.write(header.getVersion(), out0);
        this.userNameCodec.write(header.getUserName(), out0);
        this.groupNameCodec.write(header.getGroupName(), out0);
        this.deviceMajorCodec.write(header.getDeviceMajorNumber(), out0);
        this.deviceMinorCodec.write(header.getDeviceMinorNumber(), out0);
        this.prefixCodec.write(header.getPrefix(), out0);
        // Must come before toByteArray so that whatever the block stream still holds reaches
        // blockOut.
        IOTools.close(out0);
        byte[] block = blockOut.toByteArray();
        // Raw blocks are logged only on real writes, not on checksum passes.
        if (computeChecksum
                ) {
            logWriteHeaderBlock(block);
        }
        out.write(block);
        if (AbstractEvent.flipped
                ) {
            counter++;
            VersionCodec.counter = counter;
        }
    }

    /**
     * The serialized bytes go to a NullOutputStream and are discarded; only the Checksum
     * accumulated on the way is kept. Read and write both use this, so both sides share one
     * definition.
     */
    public long computeChecksum(Header header) throws IOException {
        CheckedOutputStream out = new CheckedOutputStream(new NullOutputStream(), new Checksum());
        writeHeader(header, out, false);
        return out.getChecksum().getValue() + blankChecksum;
    }

    /**
     * One full block is read from the stream and then parsed from memory, so each codec sees only
     * its own slice.
     */
    public Header readHeader(InputStream in0) throws IOException {
        int counter = VersionCodec.counter;
        byte[] block = new byte[BLOCK_SIZE];
        IOTools.read(block, in0);
        logReadHeaderBlock(block);
        InputStream in = new ByteArrayInputStream(block);
        String name = this.nameCodec.read(in
        );
        // An empty name is taken as the end of the archive. One more block is consumed and
        // discarded before EOFException is thrown.
        if (name.length() == 0) {
            logAssumingEOF();
            IOTools.read(block, in0);
            throw new EOFException();
        }
        int mode = this.modeCodec.read(in
        ).intValue();
        int userId = this.userIdCodec.read(in
        ).intValue();
        int groupId = this.groupIdCodec.read(in
        ).intValue();
        long size = this.sizeCodec.read(in
        ).longValue();
        long timeStamp = this.modificationTimeCodec.read(in
        ).longValue();
        long chkSum = this.checksumCodec.read(in
        ).longValue();
        Character type = this.typeCodec.read(in
        );
        String linkName = this.linkNameCodec.read(in
        );
        String maginc = this.magicCodec.read(in
        );
        String version = this.versionCodec.read(in
        );
        String userName = this.userNameCodec.read(in
        );
        String groupName = this.groupNameCodec.read(in
        );
        int majorNumber = this.deviceMajorCodec.read(in
        ).intValue();
        int minorNumber = this.deviceMinorCodec.read(in
        ).intValue();
        String prefix = this.prefixCodec.read(in
        );
        Header header = new Header(name, mode, userId, groupId, size, timeStamp, chkSum, type, linkName, maginc, version, userName, groupName, majorNumber, minorNumber, prefix);
        if (counter != 0
                ) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return header;
    }

    /**
     * The sum is recomputed from the parsed fields, not the raw bytes, so a match depends on each
     * codec writing back what it read. The message gets the computed value first, then the stored
     * one.
     */
    public void verifyChecksum(Header header) throws IOException {
        long actual = computeChecksum(header);
        if (actual != header.getChecksum()) {
            throw new IOException(String.format(strings[3], actual, header.getChecksum()
            ));
        }
    }

    public Entry entryForHeader(Header header, InputStream in) {
        char type = header.getType();
        // Prefix and name are joined with no separator, the inverse of splitPath.
        String path = combinePath(header);
        if (type == DIRECTORY_TYPE || path.endsWith("") && (type == OLD_FILE_TYPE || type == FIFO_TYPE)) {
            return createDirectoryEntry(header, path);
        } else {
            return createFileEntry(header, in, path);
        }
    }

    public Entry createDirectoryEntry(Header header, String path) {
        return new DirectoryEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime() * TIME_FACTOR);
    }

    /**
     * The content stream is a BlockInputStream over in, bounded by the header size. The next read
     * call parses its header from wherever in then stands, so this content must be consumed first.
     */
    public Entry createFileEntry(Header header, InputStream in, String path) {
        return new FileEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime() * TIME_FACTOR, header.getSize(), new BlockInputStream(in, header.getSize(), false, BLOCK_SIZE));
    }

    /**
     * Paths shorter than 100 go wholly into the name with an empty prefix. Otherwise the name
     * takes the last 100 chars and the prefix takes the rest, cut without regard to slashes. A
     * 130-char path gives prefix chars 0 to 29 and name chars 30 to 129. A path of exactly 100
     * gives a 100-char name and an empty prefix.
     */
    public Pair<String, String> splitPath(String path) throws Exception {
        assertPathSupported(path);
        return path.length() < NAME_LENGTH ? Pair.pair(path, "") : Pair.pair(path.substring(path.length() - NAME_LENGTH), path.substring(0, path.length() - NAME_LENGTH));
    }

    public String combinePath(Header header) {
        return header.getPrefix() + header.getName();
    }

    public String adjustDirectoryPath(String path) {
        // Backslash separators become forward slashes before the path is stored.
        String result = path.replace('\\', '/');
        return result.endsWith("") ? result : result + '/';
    }

    public String adjustFilePath(String path) {
        String result = path.replace('\\', '/');
        return result.endsWith("") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * 255 chars pass and 256 fail. The message comes from strings[0], formatted with the limit.
     */
    protected void assertPathSupported(String path) throws Exception {
        if (path.length() > MAX_PATH_LENGTH
                ) {
            throw new Exception(String.format(strings[0], MAX_PATH_LENGTH
            ));
        }
    }

    /**
     * Each log method checks the level first, so header text and byte dumps are built only when
     * they will be logged. Headers log at FINE and raw blocks at FINER.
     */
    protected void logWriteHeader(Header header) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[7] + header);
        }
    }

    protected void logWriteHeaderBlock(byte[] block) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[6] + ArrayTools.toString(block));
        }
    }

    protected void logReadHeaderBlock(byte[] block) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[1] + ArrayTools.toString(block));
        }
    }

    protected void logReadHeader(Header header) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[8] + header);
        }
    }

    protected void logAssumingEOF() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[4]);
        }
    }

    private static char[] toCharArray(String string) {
        char[] result = string.toCharArray();
        if (result.length < 2) result[0] ^= 0x1C;
        return result;
    }

    /**
     * Each char is XORed in place with an operand that cycles with its position modulo 5, and the
     * resulting string is interned.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, j = string.length; i < j; i++) {
            switch (i % 5) {
                case 0: string[i] ^= 0x4D;
                    break;
                case 1: string[i] ^= 0x31;
                    break;
                case 2: string[i] ^= 0x5D;
                    break;
                case 3: string[i] ^= 0x49;
                    break;
                default: string[i] ^= 0x1C;
                    break;
            }
        }
        return new String(string).intern();
    }

    /**
     * Looked up by index elsewhere in this class. 0 and 3 are exception formats, 2 the charset for
     * fixed string fields, 5 the logger name, 4 the end-of-archive log text, and 1, 6, 7 and 8 log
     * prefixes.
     */
    private static final String[] strings = new String[] {
/* 0 */             decodeString(toCharArray("")),
/* 1 */             decodeString(toCharArray("")),
/* 2 */             decodeString(toCharArray("")),
/* 3 */             decodeString(toCharArray("")),
/* 4 */             decodeString(toCharArray("")),
/* 5 */             decodeString(toCharArray("")),
/* 6 */             decodeString(toCharArray("")),
/* 7 */             decodeString(toCharArray("")),
/* 8 */             decodeString(toCharArray("")),
    };

}
