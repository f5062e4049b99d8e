package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.pgp.DefaultPgpFactory;
import com.elrorio.pgp.Encrypter;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

public class EncryptedUploadTask implements Runnable, FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private static final String targetNameFormat;
    private static final PgpFactory pgpFactory;
    private static final boolean strictMode = true;
    private static final boolean detailedMode = true;

    private final EventContext eventContext;
    private final TransportAddress sourceAddress;
    private final TransportAddress targetAddress;
    private final String fileName;
    private final Account account;
    private final VirtualFileSystem fileSystem;
    private final VirtualFile sourceFile;
    private final long fileSize;
    private final Map<String, Object> properties;
    private final ExecutorService executor;
    private final Logger logger;

    private VirtualFile targetFile;
    private InputStream inputStream;
    private OutputStream outputStream;
    private PGPPublicKey encryptionKey;
    private Encrypter encrypter;

    private static final String[] strings;


    static {
        String[] decoded = new String[4];
        targetNameFormat = xorDecode(toXorChars(""));
        decoded[0] = xorDecode(toXorChars(""));
        decoded[1] = xorDecode(toXorChars(""));
        decoded[2] = xorDecode(toXorChars(""));
        decoded[3] = xorDecode(toXorChars(""));
        strings = decoded;
        pgpFactory = new DefaultPgpFactory();
    }

    public EncryptedUploadTask(
            EventContext eventContext,
            FileSession session,
            VirtualFile sourceFile,
            long fileSize,
            Map<String, Object> properties,
            ExecutorService executor) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.sourceAddress = session.localAddress;
        this.targetAddress = session.remoteAddress;
        this.fileName = session.currentDirectory;
        this.account = session.account;
        this.fileSystem = session.fileSystem;
        Assert.notNull(sourceFile);
        this.sourceFile = sourceFile;
        this.fileSize = fileSize;
        Assert.notNull(properties);
        this.properties = properties;
        Assert.notNull(executor);
        this.executor = executor;
        this.logger = Logger.getLogger(strings[0]);
    }

    public void run() {
        try {
            this.prepare();
            this.encryptAndWrite();
            this.fireSuccess();
        } catch (Throwable error) {
            this.logError(error);
            this.fireFailure();
        } finally {
            this.cleanup();
        }

    }

    public void start() {
        this.executor.submit(this);
    }

    public void handle(FileKeyProvider provider) throws Exception {
        boolean skipNotifications = TransportFileSystem.skipNotifications;
        InputStream in = this.fileSystem.getFile(provider.getFile()).openInputStream(0L);

        try {
            InputStream decoderStream = PGPUtil.getDecoderStream(in);
            PGPPublicKeyRingCollection keyRingCollection = new PGPPublicKeyRingCollection(decoderStream);
            Iterator keyRingIterator = keyRingCollection.getKeyRings();

            while(keyRingIterator.hasNext()) {
                PGPPublicKeyRing keyRing = (PGPPublicKeyRing)keyRingIterator.next();
                Iterator keyIterator = keyRing.getPublicKeys();

                while(keyIterator.hasNext()) {
                    PGPPublicKey encryptionKey = (PGPPublicKey)keyIterator.next();
                    if (encryptionKey.isEncryptionKey()) {
                        this.encryptionKey = encryptionKey;
                        return;
                    }

                    if (skipNotifications) {
                        break;
                    }
                }

                if (skipNotifications) {
                    break;
                }
            }

            throw new Exception(String.format(strings[1], provider.getFile()));
        } finally {
            IOTools.close(in);
        }
    }

    public void handle(ServerKeyProvider provider) throws Exception {
        String keyAlias = provider.getKeyAlias();
        this.encryptionKey = this.eventContext.post(new PgpKeystoreRequest2()).getKeystore().findEncryptionKey(keyAlias);
        if (this.encryptionKey == null) {
            throw new Exception(String.format(strings[3], keyAlias));
        }
    }

    private void prepare() throws Exception {
        this.resolveTarget();
        this.openSource();
        this.openTarget();
        this.createEncrypter();
    }

    private void encryptAndWrite() throws Exception {
        this.encrypter.encrypt(this.inputStream, this.outputStream);
        this.closeStreams();
        this.sourceFile.delete(true);
    }

    private void fireSuccess() {
        (new FileUploadEvent(this.eventContext, this.sourceAddress, this.targetAddress, this.fileName, this.account, this.targetFile, this.fileSize, this.properties, true)).fire();
    }

    private void fireFailure() {
        (new FileUploadEvent(this.eventContext, this.sourceAddress, this.targetAddress, this.fileName, this.account, this.sourceFile, this.fileSize, this.properties, false)).fire();
    }

    private void logError(Throwable error) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, strings[2], error);
        }
    }

    private void cleanup() {
        this.closeStreams();
    }

    private void resolveTarget() throws Exception {
        String parentPath = PathTools.parentOf(this.sourceFile.getPath());
        VirtualFile parent = this.fileSystem.getFile(parentPath);
        String encryptedFilePath = String.format(targetNameFormat, this.sourceFile.getName());
        parent = parent.resolve(encryptedFilePath);
        this.targetFile = this.fileSystem.getFile(parent.getPath());
    }

    private void openSource() throws Exception {
        this.inputStream = this.sourceFile.openInputStream(0L);
    }

    private void openTarget() throws Exception {
        this.outputStream = this.targetFile.openOutputStream(0L);
    }

    private void createEncrypter() throws Exception {
        this.acceptKeyProvider();
        this.encrypter = pgpFactory.createEncrypter(this.encryptionKey, null, "", false, true, true);
    }

    private void closeStreams() {
        IOTools.close(this.inputStream);
        IOTools.close(this.outputStream);
    }

    private void acceptKeyProvider() throws Exception {
        ((VirtualLocalFile)this.sourceFile).getPgpEncryption().getKeyProvider().accept(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x19);
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            chars[index] = (char)(chars[index] ^ "\u002e\u0034\u0043\u0001\u0019".charAt(index % 5));
        }

        return (new String(chars)).intern();
    }
}
