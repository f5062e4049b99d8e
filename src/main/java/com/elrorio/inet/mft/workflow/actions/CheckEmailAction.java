/*
 * Downloads mail from a POP or IMAP mailbox and writes each message and its attachments to local
 * directories, optionally checking PGP signatures and decrypting PGP content first. execute opens
 * a MessageRepository, pulls entries one by one through processNextMessage, and closes the
 * repository in a finally block. Each entry passes through storeEntry, which sets currentEntry and
 * currentMessage; the PGP step may replace currentMessage before the message file and attachment
 * files are written. Each attachment written raises a download event, and the server copy is
 * deleted afterwards only when deleteMessages is set. When AbstractRemoteAction.fallThroughEnabled
 * is true, every loop here stops after its first pass.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imapssl.ImapSsl;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.popssl.PopSsl;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * A workflow action configured through setters that match the entries of DESCRIPTORS; its state is
 * per run and is overwritten by each call to execute.
 */
public class CheckEmailAction extends PGPEmailAction {

    protected static final String DESCRIPTION;

    protected static final String SSL;
    protected static final String PLAIN;
    protected static final String POP;
    protected static final String START_TLS;
    protected static final String IMAP;
    protected static final String FILENAME_FORMAT;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String hostname;
    /**
     * Checked by setPort through Assert.isValidPort, and passed unchanged to the POP or IMAP store
     * and to the download event.
     */
    protected int port;
    protected String protocol;
    protected String connectionType;
    protected String username;
    protected String password;
    protected String privateDecryptionKey;
    protected String verificationKey;
    protected String messageDirectory;
    protected String attachmentsDirectory;
    protected boolean deleteMessages;
    protected String debugFile;

    /**
     * Opened in processMessages before the repository is built, because the repository
     * constructors attach their logging to it; it is null when no debug file is configured.
     */
    protected PrintStream debugStream;

    /**
     * Built anew on every run by initMessageRepository and always closed by cleanup.
     */
    protected MessageRepository repository;
    /**
     * Counts the entries that finished processing in the current run and feeds the result message.
     */
    protected int messageCount;

    /**
     * Per-message working state shared by the storeEntry steps; decryptMessage may replace
     * currentMessage, so the later steps see the decrypted message rather than the raw one.
     */
    protected MessageEntry currentEntry;
    protected EmailMessage currentMessage;

    /**
     * Ten constants filled by the static initializer. STRINGS[0] is the second argument of every
     * StringTools encode and decode call in this class.
     */
    private static final String[] STRINGS;

    public CheckEmailAction() {
        // The static initializer has already filled STRINGS before any instance exists, so this
        // index is always populated.
        super(STRINGS[6]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setHostname(String hostname) {
        Assert.notNull(hostname);
        this.hostname = hostname;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public void setProtocol(String protocol) {
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }


    @Override
    protected void execute() throws Exception {
        // The result message is set only after every message has been processed; an exception from
        // processMessages propagates and leaves resultMessage untouched.
        processMessages();
        setResultMessage();
    }

    protected void processMessages() throws Exception {
        // The debug stream must exist before the repository is created, because the repository
        // constructor hands it to the mail store.
        initDebugStream();
        initMessageRepository();
        try {
            // open runs inside the try block, so a failed connect still reaches cleanup and
            // releases both the repository and the debug stream.
            repository.open();
            processRepositoryMessages();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // messageCount is formatted into the STRINGS[9] template.
        resultMessage = String.format(STRINGS[9], messageCount);
    }

    protected void initDebugStream() throws Exception {
        // The file is opened in append mode, so output from successive runs accumulates in one
        // file.
        debugStream = StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    protected void initMessageRepository() {
        // Only an exact match with the IMAP constant selects IMAP; any other value, including
        // null, falls back to POP.
        repository = IMAP.equals(protocol)
                ? new IMAPRepository(hostname, port, username, password, connectionType, debugStream)
                : new POPRepository(hostname, port, username, password, connectionType, debugStream);
    }

    protected void processRepositoryMessages() throws Exception {
        // With the flag set, at most one message is handled per run. The count rises only after
        // processNextMessage returns, so a message whose processing throws is not counted.
        boolean once = AbstractRemoteAction.fallThroughEnabled;
        messageCount = 0;
        while (hasMoreMessages()) {
            processNextMessage();
            messageCount++;
            if (once) break;
        }
    }

    protected boolean hasMoreMessages() {
        return repository.hasMoreEntries();
    }

    protected void processNextMessage() throws Exception {
        // The entry is stored before it is deleted, so a failure while writing files leaves the
        // message on the server.
        currentEntry = repository.nextEntry();
        storeEntry();
        if (deleteMessages) {
            repository.deleteEntry(currentEntry);
        }
    }

    protected void cleanup() {
        // Both repository close methods swallow disconnect errors, so the debug stream is still
        // closed after a failed disconnect.
        repository.close();
        IOTools.close(debugStream);
    }

    protected void storeEntry() throws Exception {
        // PGP handling runs first so that the message file and the attachments come from the
        // verified or decrypted message.
        currentMessage = currentEntry.message;
        applyPGP();
        storeMessage();
        storeAttachments();
    }

    protected void applyPGP() throws Exception {
        // Example: a signed type is verified and, with the flag off, the method returns without
        // checking for encryption; with the flag on, the same type is also tested for encryption.
        String type = currentMessage.getContentType();
        if (messageSigned(type)) {
            verifyMessage();
            if (!AbstractRemoteAction.fallThroughEnabled) return;
        }
        if (messageEncrypted(type)) {
            decryptMessage();
        }
    }

    protected void storeMessage() throws Exception {
        // The unique id is substituted into FILENAME_FORMAT, and normalizeFilename then replaces
        // characters it rejects with an underscore; an existing file with that name is
        // overwritten.
        String filename = FileTools.normalizeFilename(String.format(FILENAME_FORMAT, currentEntry.uid), '_');
        File file = new File(messageDirectory, filename);
        store(currentMessage.getMessage(), file);
    }

    protected void storeAttachments() throws Exception {
        boolean once = AbstractRemoteAction.fallThroughEnabled;
        Enumeration attachments = currentMessage.getAttachments();
        // A message without attachments creates no folder at all.
        if (!attachments.hasMoreElements()) return;
        // the unique id is normalized as for the message file, and a bare parent-folder name kept inside
        String folder = FileTools.normalizeFilename(currentEntry.uid, '_');
        // One folder per message uid, created under attachmentsDirectory.
        File directory = FileTools.createDirectory(new File(attachmentsDirectory, "..".equals(folder) ? "__" : folder));
        while (attachments.hasMoreElements()) {
            Attachment attachment = (Attachment) attachments.nextElement();
            // store opens each file without append, so a later attachment with the same file name
            // in one message replaces the earlier file.
            File file = getAttachmentFile(directory, attachment.getFilename());
            store(attachment.getFileData(), file);
            // The reported size is the byte length of the attachment data, which equals the number
            // of bytes just written.
            raiseAttachmentReceivedEvent(file.getName(), file.getAbsolutePath(), attachment.getFileData().length);
            if (once) break;
        }
    }

    protected boolean messageSigned(String type) {
        // A plain substring test on the content type, so a type can count as both signed and
        // encrypted.
        return type.indexOf(STRINGS[8]) != -1;
    }

    protected boolean messageEncrypted(String type) {
        // Like messageSigned, this matches the STRINGS[3] marker anywhere in the content type.
        return type.indexOf(STRINGS[3]) != -1;
    }

    /**
     * A null or invalid name falls back to the current time in milliseconds plus the STRINGS[7]
     * suffix, so two unnamed attachments stored in the same millisecond share one file.
     */
    protected File getAttachmentFile(File directory, String filename) {
        // only the last path element of the sender-supplied name is used
        return StringTools.isValidString(filename)
                ? new File(directory, new File(filename).getName())
                : new File(directory, System.currentTimeMillis() + STRINGS[7]);
    }

    /**
     * Any existing file is replaced, and the stream is closed whether or not the write succeeds.
     */
    protected void store(byte[] data, File file) throws Exception {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(data);
        } finally {
            IOTools.close(output);
        }
    }

    protected void raiseAttachmentReceivedEvent(String filename, String fullPath, long size) {
        // domain comes from the inherited action state; hostname and port identify the mail server
        // the file came from.
        new ExternalFileDownloadEvent(domain, hostname, port, filename, fullPath, size, true).fire();
    }

    protected void verifyMessage() throws Exception {
        // If no verification keys are found, verification is skipped silently and the message is
        // still stored.
        PGPPublicKeyRing vr = findVerificationKeys(verificationKey);
        if (vr == null) return;

        Enumeration parts = currentMessage.getParts();
        // The first part is taken as the signed content together with its own headers, and the
        // second part's body as the signature; a message with fewer than two parts makes
        // nextElement throw.
        byte[] message = ((MimeMessage) parts.nextElement()).getMessage();
        byte[] signature = ((MimeMessage) parts.nextElement()).getBodyData();

        FACTORY.createVerifier(vr).process(message, signature);
    }

    protected void decryptMessage() throws Exception {
        // Without a decryption key ring the message stays as received and is stored still
        // encrypted. vr may be null and is passed to the decrypter as is.
        PGPSecretKeyRing dr = findDecryptionKeys(this.privateDecryptionKey);
        if (dr == null) return;
        PGPPublicKeyRing vr = findVerificationKeys(verificationKey);
        byte[] encrypted = getMessageData();
        byte[] decrypted = FACTORY.createDecrypter(dr, PASSWORD, vr).decrypt(encrypted);
        // The decrypted bytes are decoded to text; replaceHeaders must run before createMessage,
        // because createMessage rebuilds the message from the headers that replaceHeaders has just
        // changed.
        currentMessage = createMessage(replaceHeaders(StringTools.decode(decrypted, STRINGS[0])));
    }

    /**
     * Returns the body of the first part whose content type starts with STRINGS[1]. If no part
     * matches, or with the flag only the first part is checked and it does not match, an empty
     * array reaches the decrypter.
     */
    protected byte[] getMessageData() throws Exception {
        boolean once = AbstractRemoteAction.fallThroughEnabled;
        Enumeration parts = currentMessage.getParts();
        while (parts.hasMoreElements()) {
            MimeMessage part = (MimeMessage) parts.nextElement();
            if (part.getContentType().startsWith(STRINGS[1])) {
                return StringTools.encode(part.getBody(), STRINGS[0]);
            }
            if (once) break;
        }
        return new byte[0];
    }

    protected String replaceHeaders(String message) throws Exception {
        // The old encrypted parts are dropped so the rebuilt message holds only the decrypted
        // content.
        currentMessage.removeParts();
        String[] data = splitMessageData(message);
        // When the decrypted text has a header block, those headers are applied to currentMessage
        // and only the body is returned; otherwise the content type is set to STRINGS[5] and the
        // whole text is returned as the body.
        if (StringTools.isValidString(data[0])) {
            setHeaders(data[0]);
            message = data[1];
        } else {
            currentMessage.setContentType(STRINGS[5]);
        }
        return message;
    }

    protected void setHeaders(String data) throws Exception {
        boolean once = AbstractRemoteAction.fallThroughEnabled;
        // Lines are split on STRINGS[4]. A line that is not a valid header on its own is joined
        // with the following lines until it becomes valid or the lines run out.
        String[] lines = data.split(STRINGS[4]);
        for (int i = 0; i < lines.length; i++) {
            String header = lines[i];
            MimeHeader mimeHeader = new MimeHeader(StringTools.encode(header, STRINGS[0]));
            // Example: for lines A, B, C where A alone is invalid but AB is valid, i ends on B,
            // the header AB is added, and the next outer pass starts at C. A header still invalid
            // at the end is dropped.
            while (!mimeHeader.isValid()) {
                if (++i >= lines.length) {
                    break;
                }
                header += lines[i];
                mimeHeader = new MimeHeader(StringTools.encode(header, STRINGS[0]));
                // With the flag set, at most one continuation line is joined and at most one
                // header is handled.
                if (once) break;
            }
            if (mimeHeader.isValid()) {
                currentMessage.addReplaceHeader(mimeHeader);
            }
            if (once) break;
        }
    }

    protected EmailMessage createMessage(String message) throws Exception {
        // The header half of currentMessage already carries the headers replaced by
        // replaceHeaders; it is joined to the new body with the STRINGS[2] separator and parsed
        // into a fresh EmailMessage.
        String[] oldData = splitMessageData(currentMessage);
        String newData = oldData[0] + STRINGS[2] + message;
        return new EmailMessage(StringTools.encode(newData, STRINGS[0]));
    }


    /**
     * The expected call order is open, then hasMoreEntries and nextEntry in a loop, deleteEntry
     * for an entry just returned, and finally close.
     */
    public interface MessageRepository {
        void open() throws Exception;

        boolean hasMoreEntries();

        MessageEntry nextEntry() throws Exception;

        void deleteEntry(MessageEntry entry) throws Exception;

        void close();
    }

    /**
     * Walks POP message numbers from 1 up to the count read when the repository is opened.
     */
    public static class POPRepository implements MessageRepository {

        private Pop store;
        /**
         * Read once in open, so messages that arrive during a run are not seen until the next run.
         */
        private int totalMessages;
        private int messageIndex;
        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};

        public POPRepository(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) {
            createStore(hostname, port, username, password, connectionType);
            setupLogging(debugStream);
        }

        public void open() throws Exception {
            store.connect();
            initTotalMessages();
            messageIndex = 0;
        }

        public boolean hasMoreEntries() {
            return messageIndex < totalMessages;
        }

        public MessageEntry nextEntry() throws Exception {
            // The index is incremented before the fetch, so numbering is 1-based: with three
            // messages the fetches use 1, 2 and 3.
            messageIndex++;
            String uid = store.getUid(messageIndex);
            EmailMessage message = store.getMessage(messageIndex);
            // POP entries carry 0 as id; the message number in index is what deleteEntry uses.
            return new MessageEntry(messageIndex, 0, uid, message);
        }

        @Override
        public void deleteEntry(MessageEntry entry) throws Exception {
            store.deleteMessage(entry.index);
        }

        public void close() {
            try {
                store.disconnect();
            } catch (Exception ignore) {
            }
        }

        @Override
        public String toString() {
            return STRINGS[3] + store + STRINGS[2] + totalMessages + STRINGS[4] + messageIndex + '}';
        }

        private void createStore(String hostname, int port, String username, String password, String connectionType) {
            // A connection type equal to STRINGS[1] gets a plain store; with the flag set, control
            // falls through and the SSL store replaces it.
            if (STRINGS[1].equals(connectionType)) {
                createPlainStore(hostname, port, username, password);
                if (!AbstractRemoteAction.fallThroughEnabled) return;
            }
            createSslStore(hostname, port, username, password, connectionType);
        }

        private void createPlainStore(String hostname, int port, String username, String password) {
            // This constructor takes no port, so the port is set separately.
            store = new Pop(hostname, username, password);
            store.setPort(port);
        }

        private void createSslStore(String hostname, int port, String username, String password, String connectionType) {
            PopSsl pop = new PopSsl(hostname, port, username, password);
            // The connection mode is 0 when the type equals STRINGS[0] and 1 for any other value.
            pop.setConnectionType(STRINGS[0].equals(connectionType) ? 0 : 1);
            store = pop;
        }

        private void setupLogging(PrintStream debugStream) {
            // Debug output is enabled only when a stream exists, so a missing debug file turns
            // store logging off.
            if (debugStream != null) {
                store.setDebug(true);
                store.setDebugStream(debugStream);
            }
        }

        private void initTotalMessages() throws Exception {
            totalMessages = store.getMessageCount();
        }

        // Decoding of the obfuscated string constants
        private static char[] toChars(String value) {
            // A value of two or more characters is returned unchanged; a shorter one has its first
            // character XORed with a fixed number.
            char[] chars = value.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x37);
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Each character is XORed with a key chosen by its position modulo 5, and the result
            // is interned.
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 114;
                        break;
                    default:
                        key = 55;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Processes the message ids returned by getNewMessageID at open time, in order, through a FIFO
     * queue.
     */
    public static class IMAPRepository implements MessageRepository {

        private Imap store;
        /**
         * Filled in open and drained by nextEntry, so hasMoreEntries becomes false once every
         * queued id has been handed out.
         */
        private Queue<Integer> messageIds;
        private int messageIndex;
        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};

        public IMAPRepository(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) {
            createStore(hostname, port, username, password, connectionType);
            setupLogging(debugStream);
            messageIds = new LinkedList<Integer>();
        }

        public void open() throws Exception {
            store.connect();
            initMessageIDs();
            messageIndex = 0;
        }

        public boolean hasMoreEntries() {
            return !messageIds.isEmpty();
        }

        public MessageEntry nextEntry() throws Exception {
            messageIndex++;
            // Callers must check hasMoreEntries first, because polling an empty queue yields null,
            // which fails on unboxing.
            int id = messageIds.poll();
            int uid = store.getUid(id);
            EmailMessage message = store.getMessage(id);
            // index counts the entries handed out, id is the server message id that deleteEntry
            // uses, and the numeric uid is turned into text for file naming.
            return new MessageEntry(messageIndex, id, Integer.toString(uid), message);
        }

        @Override
        public void deleteEntry(MessageEntry entry) throws Exception {
            store.deleteMessage(entry.id);
        }

        public void close() {
            try {
                store.disconnect();
            } catch (Exception ignore) {
            }
        }

        @Override
        public String toString() {
            return STRINGS[2] + store + STRINGS[1] + messageIds + STRINGS[3] + messageIndex + '}';
        }

        private void createStore(String hostname, int port, String username, String password, String connectionType) {
            // A type equal to STRINGS[4] gets a plain store; with the flag set, control falls
            // through and the SSL store replaces it.
            if (STRINGS[4].equals(connectionType)) {
                createPlainStore(hostname, port, username, password);
                if (!AbstractRemoteAction.fallThroughEnabled) return;
            }
            createSslStore(hostname, port, username, password, connectionType);
        }

        private void createPlainStore(String hostname, int port, String username, String password) {
            store = new Imap(hostname, username, password);
            store.setPort(port);
        }

        private void createSslStore(String hostname, int port, String username, String password, String connectionType) {
            ImapSsl imap = new ImapSsl(hostname, port, username, password);
            // The connection mode is 0 when the type equals STRINGS[0] and 1 for any other value.
            imap.setConnectionType(STRINGS[0].equals(connectionType) ? 0 : 1);
            store = imap;
        }

        private void setupLogging(PrintStream debugStream) {
            if (debugStream != null) {
                store.setDebug(true);
                store.setDebugStream(debugStream);
            }
        }

        private void initMessageIDs() throws Exception {
            boolean once = AbstractRemoteAction.fallThroughEnabled;
            int[] ids = store.getNewMessageID();
            // A null result leaves the queue empty, so the run processes no messages.
            if (ids == null) return;
            for (int id : ids) {
                // With the flag set, only the first id is queued.
                messageIds.offer(id);
                if (once) break;
            }
        }

        // Decoding of the obfuscated string constants
        private static char[] toChars(String value) {
            // A value of two or more characters is returned unchanged; a shorter one has its first
            // character XORed with a fixed number.
            char[] chars = value.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x19);
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Each character is XORed with a key chosen by its position modulo 5, and the result
            // is interned.
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 1;
                        break;
                    default:
                        key = 25;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * An immutable record of one fetched message: its 1-based position in the run, its server id
     * (0 for POP), its uid text and the parsed message.
     */
    public static class MessageEntry {
        public final int index;
        public final int id;
        public final String uid;
        public final EmailMessage message;
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars(""))};

        public MessageEntry(int index, int id, String uid, EmailMessage message) {
            this.index = index;
            this.id = id;
            this.uid = uid;
            this.message = message;
        }

        @Override
        public String toString() {
            return STRINGS[0] + index + STRINGS[3] + id + STRINGS[2] + uid + '\'' + STRINGS[1] + message + '}';
        }

        // Decoding of the obfuscated string constants
        private static char[] toChars(String value) {
            // A value of two or more characters is returned unchanged; a shorter one has its first
            // character XORed with a fixed number.
            char[] chars = value.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x61);
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Each character is XORed with a key chosen by its position modulo 5, and the result
            // is interned.
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 97;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    // Decoding of the obfuscated string constants
    private static char[] toChars(String value) {
        // A value of two or more characters is returned unchanged; a shorter one has its first
        // character XORed with a fixed number.
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 110);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 110;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] strings = new String[10];

        // The named constants are assigned before DESCRIPTORS is built, because its choice fields
        // list them.
        SSL = decode(toChars(""));
        PLAIN = decode(toChars(""));
        POP = decode(toChars(""));
        START_TLS = decode(toChars(""));
        IMAP = decode(toChars(""));
        FILENAME_FORMAT = decode(toChars(""));
        DESCRIPTION = decode(toChars(""));

        int i = 0;
        // These fill STRINGS[0] through STRINGS[9] in this exact order, so the indexes used
        // throughout the class depend on the order of these lines.
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        strings[i++] = decode(toChars(""));
        STRINGS = strings;

        // Twelve properties of this action followed by two inherited descriptors. The protocol
        // choice offers POP and IMAP, the same constants initMessageRepository compares against;
        // the connection choice offers PLAIN, SSL and START_TLS.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new IntegerField(110, 1, 65535, 1), true, false),
                new PropertyDescriptor(decode(toChars("")), new ChoiceField(new String[] {POP, IMAP}), true, false),
                new PropertyDescriptor(decode(toChars("")), new ChoiceField(new String[] {PLAIN, SSL, START_TLS}), true, false),
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new PasswordField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new ChoiceField(true), false, false),
                new PropertyDescriptor(decode(toChars("")), new ChoiceField(true), false, false),
                new PropertyDescriptor(decode(toChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new BooleanField(false), false, false),
                new PropertyDescriptor(decode(toChars("")), new FileField(), false, true),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }
}
