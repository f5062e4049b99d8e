/*
 * Stores each user's saved log searches and their result files under
 * baseDirectory/<userName>/<subDirectory>, reading and writing searches with searchCodec and
 * result records with recordCodec. Every path is built through searchDirectory and checkName, so a
 * user or search name holding a slash, backslash, the platform separator, "." or ".." is rejected
 * with IllegalArgumentException before any file is touched. openSession writes a W3C header and
 * returns a RecordStreamWriter for appending records. Results are read back either whole through
 * openRecords or as a re-encoded tail through createResultFile.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.WildcardMatcherFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileSearchStore implements LogSearchRepository {

    private static final String filePattern;
    private static final String searchFileFormat;
    private static final String resultFileFormat;

    private static final String[] strings;

    /**
     * Five-entry key that xorDecode applies in a cycle to build the static strings below.
     */
    private static final int[] xorMask = new int[] {'n', '\177', '^', 'O', '*'};

    static {

        // This block must run before searchFileFilter is initialized, because that field reads
        // filePattern; static initializers run in source order, so keep this block above it.
        String[] string1=new String[7];

        filePattern = xorDecode(toXorChars(""));
        resultFileFormat = xorDecode(toXorChars(""));
        searchFileFormat = xorDecode(toXorChars(""));

        string1[0] = xorDecode(toXorChars(""));
        string1[1] = xorDecode(toXorChars(""));
        string1[2] = xorDecode(toXorChars(""));
        string1[3] = xorDecode(toXorChars(""));
        string1[4] = xorDecode(toXorChars(""));
        string1[5] = xorDecode(toXorChars(""));
        string1[6] = xorDecode(toXorChars(""));

        strings=string1;
    }

    private final File baseDirectory;
    /**
     * Folder name placed under each user's folder, so searches for user "u" live in
     * baseDirectory/u/subDirectory.
     */
    private final String subDirectory;
    private final DataCodec<LogSearch> searchCodec;
    private final DataCodec<LogRecord> recordCodec;
    private final Logger logger;
    /**
     * Shared by every instance; listSearches uses it to pick the search files out of a user's
     * directory.
     */
    private static final FileMatcherFilter searchFileFilter = new FileMatcherFilter(new WildcardMatcherFactory.WildcardMatcher(filePattern));


    /**
     * All four arguments are required, and Assert.notNull checks each one before it is stored.
     */
    public FileSearchStore(File baseDirectory, String subDirectory, DataCodec<LogSearch> searchCodec, DataCodec<LogRecord> recordCodec) {
        Assert.notNull(baseDirectory);
        this.baseDirectory = baseDirectory;

        Assert.notNull(subDirectory);
        this.subDirectory = subDirectory;

        Assert.notNull(searchCodec);
        this.searchCodec = searchCodec;

        Assert.notNull(recordCodec);
        this.recordCodec = recordCodec;

        this.logger = Logger.getLogger(strings[5]);
    }

    /**
     * Returns an empty list if the directory is missing or listFiles returns null. A file that
     * fails to read is logged and skipped, so the list can hold fewer entries than there are
     * matching files.
     */
    public List<LogSearch> listSearches(String userName) {
        // A snapshot of the shared AuditException.counter; when it is nonzero, the loop stops
        // after the first file.
        int counter = AuditException.counter;
        File searchDir = searchDirectory(userName);
        List<LogSearch> searches = CollectionTools.newLinkedList();
        if (!searchDir.exists()) {
            return searches;
        }

        File[] files = searchDir.listFiles(searchFileFilter);
        if (files == null) {
            return searches;
        }

        for (File file : files) {
            loadSearchInto(new ComponentFile<LogSearch>(new FileSource(file), searchCodec), searches);
            if (counter != 0) {
                break;
            }
        }
        return searches;
    }

    /**
     * searchFile creates the user's directory even for a read. Every failure, including the
     * AccessDeniedException thrown here, passes through AuditException.wrap.
     */
    public LogSearch getSearch(String userName, String searchName) throws AccessDeniedException, AuditException {
        try {
            DataFile<LogSearch> searchFile = searchFile(userName, searchName);
            if (!searchFile.readAllowed()) {
                throw new AccessDeniedException();
            }
            return searchFile.read();
        } catch (Exception e) {
            throw AuditException.wrap(e);
        }
    }

    /**
     * Returns the last min(count, maxResultRecords) records, re-encoded into one string; for
     * example, count 50 with a maximum of 20 yields the final 20 records of the result file.
     */
    public String createResultFile(String userName, LogSearch search, int count) throws AuditException {
        try {
            DataSource out = openSearchSource(userName, search.getName());
            return formatRecords(out, Math.min(count, search.getMaxResultRecords()));
        } catch (Exception e) {
            throw new AuditException(e);
        }
    }

    /**
     * Makes the directory and builds the result-file path without checking that the file exists;
     * the iterator reads it in W3C format.
     */
    public RecordIterator openRecords(String userName, LogSearch search) throws AuditException {
        try {
            File in = resultFile(userName, search.getName());
            return new LogFileRecordIterator(new W3CRecordFormat(), in);
        } catch (Exception e) {
            throw new AuditException(e);
        }
    }

    public void saveSearch(String userName, LogSearch search) throws AuditException {
        try {
            searchFile(userName, search.getName()).write(search);
        } catch (Exception e) {
            throw new AuditException(e);
        }
    }

    /**
     * Builds both paths without creating the directory, then removes the search file and its
     * result file.
     */
    public void deleteSearch(String userName, String searchName) {
        int counter = AuditException.counter;
        File searchDir = searchDirectory(userName);
        File searchFile = new File(searchDir, String.format(searchFileFormat, checkName(searchName)));
        File resultFile = new File(searchDir, String.format(resultFileFormat, checkName(searchName)));
        FileTools.delete(searchFile, false);
        FileTools.delete(resultFile, false);
        // When the counter snapshot is nonzero, each delete flips the shared AbstractEvent.flag.
        if (counter != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public AuditSession openSession(String userName, String searchName) throws AuditException {
        try {
            // The header is stored first, so the file starts with it before any record the
            // returned writer adds.
            OutputStream out = openSearchSource(userName, searchName).getOutputStream();
            new W3CRecordFormat().storeHeader(out);
            return new RecordStreamWriter(out, recordCodec);
        } catch (Exception e) {
            throw new AuditException(e);
        }
    }

    @Override
    public String toString() {
        return strings[2] + baseDirectory + strings[1] + subDirectory + '\'' + strings[3] + searchCodec + strings[4] + recordCodec + '}';
    }

    /**
     * The failure is logged and swallowed, so one unreadable file does not stop listSearches from
     * loading the rest.
     */
    private void loadSearchInto(DataFile<LogSearch> searchFile, List<LogSearch> searches) {
        try {
            searches.add(searchFile.read());
        } catch (Exception e) {
            logError(e);
        }
    }

    private File searchDirectory(String userName) {
        File searchDir = new File(baseDirectory, checkName(userName));
        return new File(searchDir, subDirectory);
    }

    /**
     * Both slash kinds are rejected whatever the platform is, and a null name is returned
     * unchanged.
     */
    private static String checkName(String name) {
        if (name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0 || name.equals(".") || name.equals(".."))) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return name;
    }

    private DataFile<LogSearch> searchFile(String userName, String name) throws Exception {
        File searchDir = searchDirectory(userName);
        ensureDirectory(searchDir);
        File searchFile = new File(searchDir, String.format(searchFileFormat, checkName(name)));
        return new ComponentFile<LogSearch>(new FileSource(searchFile), searchCodec);
    }

    private void ensureDirectory(File searchDir) throws Exception {
        if (!searchDir.isDirectory()) {
            FileTools.createDirectory(searchDir);
        }
    }

    private DataSource openSearchSource(String userName, String name) throws Exception {
       File resultFile = resultFile(userName, name);
       return new FileSource(resultFile);
    }

    private File resultFile(String userName, String name) throws Exception {
        File searchDir = searchDirectory(userName);
        ensureDirectory(searchDir);
        return new File(searchDir, String.format(resultFileFormat, checkName(name)));
    }

    /**
     * The counter snapshot ends encoding after the first record when it is nonzero.
     */
    private String formatRecords(DataSource out, int count) throws IOException {
        int counter = AuditException.counter;
        List<LogRecord> records = readLastRecords(out, count);
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        for (LogRecord record : records) {
            recordCodec.write(record, bufferStream);
            if (counter != 0) {
                break;
            }
        }
        return bufferStream.toString(strings[0]);
    }

    /**
     * Keeps a sliding window of at most count records by dropping the oldest each time the list
     * grows past count. With count 3 and records r1 to r5, the list ends as r3, r4, r5. A count of
     * zero or less gives an empty list. The stream is closed in the finally block even when
     * decoding fails.
     */
    private List<LogRecord> readLastRecords(DataSource out, int count) throws IOException {
        int counter = AuditException.counter;
        InputStream inputStream = out.getInputStream();
        List<LogRecord> last = new LinkedList<LogRecord>();
        try {
            LogRecord record;
            while ((record = readRecord(inputStream)) != null) {
                last.add(record);

                if (last.size() > count) {
                    last.remove(0);
                    // With a nonzero counter snapshot, the method returns at the first eviction
                    // and does not read the rest of the stream.
                    if (counter != 0) {
                        return last;
                    }
                }
            }
        } finally {
            IOTools.close(inputStream);
        }
        return last;
    }

    /**
     * An EOFException from the codec marks the normal end of the stream and becomes null; any
     * other IOException propagates.
     */
    private LogRecord readRecord(InputStream inputStream) throws IOException {
        try {
            return recordCodec.read(inputStream);
        } catch (EOFException e) {
            return null;
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[6], e);
        }
    }

    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x2a;
        return chars;
    }

    /**
     * XORs the char at index i with xorMask[i % 5] in place, then interns the result.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char)(chars[i] ^ xorMask[i % 5]);

        return new String(chars).intern();
    }
}
