/*
 * Sends one email over SMTP as a workflow action whose settings arrive through the setters below,
 * in the same order as the DESCRIPTORS entries. execute builds an EmailMessage from the settings,
 * adds optional cc, bcc, receipt header and up to three file attachments, then may rebuild it as a
 * PGP encrypted or signed multipart message. It then creates a plain or SSL SMTP client,
 * optionally with a debug log file, and sends through SendOperation wrapped in Attemptable for
 * retries. The fields message and client are shared by these steps, so init must run before
 * sendMessage, and cleanup closes the debug stream however sending ends.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.inet.smtpssl.SmtpSslClient;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.email.HtmlEmailMessage;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.Attemptable;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class SendEmailAction extends PGPEmailAction {

    /**
     * HEADER_NOTIFICATION names the receipt header added in setReceiptNotification, ENCODING is
     * passed with subject and body, and the three TYPE_ values are the connection choices offered
     * by the descriptor and compared in initClient and createSslClient.
     */
    protected static final String HEADER_NOTIFICATION = decode(prepare(""));
    protected static final String ENCODING            = decode(prepare(""));
    protected static final String TYPE_START_TLS      = decode(prepare(""));
    protected static final String DESCRIPTION         = decode(prepare(""));
    protected static final String TYPE_SSL            = decode(prepare(""));
    protected static final String TYPE_PLAIN          = decode(prepare(""));

    /**
     * Converts the seconds entered for the retry interval to milliseconds, so 30 becomes 30000.
     */
    protected static final long TIMEOUT_FACTOR = 1000L;

    // decoded string constants, looked up by index
    private static final String[] STRINGS = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };

    /**
     * The entries' field types follow the instance fields below from hostname to debugFile, then
     * the two shared descriptors; the retry limit is chosen from the range 0 to 9.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {

        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new IntegerField(25, 1, 65535, 1), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new ChoiceField(new String[] {TYPE_PLAIN, TYPE_SSL, TYPE_START_TLS}), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")),
            new StringField(),
            false,
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")),
            new PasswordField(),
            false,
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            false, 
            false
        ), 
        new PropertyDescriptor(
            decode(prepare("")), 
            new MemoField(), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new FileField(), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new FileField(), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new FileField(), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new ChoiceField(true), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            new ChoiceField(true), 
            false, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            ChoiceField.createRangeChoice(0, 9), 
            true, 
            false
        ),
        new PropertyDescriptor(
            decode(prepare("")), 
            decode(prepare("")), 
            new IntegerField(30), 
            true, 
            false
        ), 
        new PropertyDescriptor(
            decode(prepare("")), 
            new FileField(), 
            false, 
            false
        ),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    /**
     * Filled by the setters before execute runs and only read afterwards.
     */
    protected String hostname;
    protected int    port;
    protected String connectionType;
    protected String username;
    protected String password;
    protected String from;
    protected String to;
    protected String cc;
    protected String bcc;
    protected String subject;
    protected String receiptNotificationEmail;
    protected String body;
    protected String attachment1;
    protected String attachment2;
    protected String attachment3;
    protected String publicEncryptionKey;
    protected String privateSigningKey;
    protected int    retryLimit;
    /**
     * Held in milliseconds, unlike the seconds that setRetryInterval receives.
     */
    protected long   retryInterval;
    protected String debugFile;

    /**
     * Both are built in init and then used by sendMessage and cleanup, so they stay null until
     * init has run.
     */
    protected EmailMessage message;
    protected SmtpClient   client;

    public SendEmailAction() {
        super(STRINGS[12]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setReceiptNotificationEmail(String receiptNotificationEmail) {
        this.receiptNotificationEmail = receiptNotificationEmail;
    }

    public void setAttachment1(String attachment1) {
        this.attachment1 = attachment1;
    }

    public void setAttachment2(String attachment2) {
        this.attachment2 = attachment2;
    }

    public void setAttachment3(String attachment3) {
        this.attachment3 = attachment3;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setRetryInterval(int retryInterval) {
        // The int is promoted to long before multiplying, so large second counts cannot overflow
        // int here.
        this.retryInterval = retryInterval * TIMEOUT_FACTOR;    // retryInterval is in seconds
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        init();
        sendMessage();
        setResultMessage();
    }

    /**
     * The message is built first, so if building it fails, initClient never runs and no debug file
     * is opened that would need closing.
     */
    protected void init() throws Exception {
        initMessage();
        initClient();
    }

    protected void sendMessage() throws Exception {
        try {
            // Each attempt runs SendOperation.call, which reconnects from scratch, waiting
            // retryInterval milliseconds between tries; the count passed is one more than the
            // configured retries, so a limit of 2 gives 3.
            new Attemptable<Void>(new SendOperation(client, username, password, message), retryInterval, retryLimit + 1).call();
            // Reached only when an attempt completed without throwing.
            fireAttachmentsSent();
        } finally {
            // Closes the debug stream whether sending succeeded or every attempt failed.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = STRINGS[5];
    }

    protected void initMessage() throws Exception {
        message = new EmailMessage(to, from);
        message.setSubject(subject, ENCODING);
        message.setBody(body, ENCODING);
        setCc();
        setBcc();
        setReceiptNotification();
        addAttachments();
        // PGP runs last because it repackages whatever body, parts and attachments the earlier
        // steps produced.
        applyPGP();
    }

    protected void initClient() throws Exception {
        // Any value other than TYPE_PLAIN, including StartTLS, takes the SSL client path;
        // connectionType must not be null here.
        client = connectionType.equals(TYPE_PLAIN) ? new SmtpClient(hostname) : createSslClient();
        client.setPort(port);
        initLogging();
    }

    protected void setCc() throws MimeException {
        // Skipped when StringTools.isValidString rejects the value, so the message keeps no cc at
        // all.
        if (StringTools.isValidString(cc)) {
            message.setCc(cc);
        }
    }

    protected void setBcc() throws MimeException {
        if (StringTools.isValidString(bcc)) {
            message.setBcc(bcc);
        }
    }

    protected void setReceiptNotification() throws MimeException {
        if (StringTools.isValidString(receiptNotificationEmail)) {
            // The header value is the address that should receive the receipt.
            MimeHeader header = new MimeHeader(HEADER_NOTIFICATION, receiptNotificationEmail);
            message.addHeader(header);
        }
    }

    protected void addAttachments() throws Exception {
        addAttachment(attachment1);
        addAttachment(attachment2);
        addAttachment(attachment3);
    }

    /**
     * Each accepted path becomes one attachment, added in the order attachment1, attachment2,
     * attachment3.
     */
    protected void addAttachment(String attachmentFile) throws Exception {
        if (StringTools.isValidString(attachmentFile)) {
            File file = new File(attachmentFile);
            message.addAttachment(new Attachment(file));
        }
    }

    /**
     * Each key lookup may give null, meaning no key. When encrypting, the signing key is passed
     * along so one pass can both sign and encrypt; the separate signing step runs only without an
     * encryption key or when AbstractRemoteAction.fallThroughEnabled is set.
     */
    protected void applyPGP() throws Exception {
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);

        if (message instanceof HtmlEmailMessage) {
            message.getMessage();
        }

        if (encryptionKey != null) {
            encryptMessage(encryptionKey, signingKey);
            if (!AbstractRemoteAction.fallThroughEnabled) {
                return;
            }
        }

        if (signingKey != null) {
            signMessage(signingKey);
        }
    }

    protected void encryptMessage(PGPPublicKey encryptionKey, PGPSecretKey signingKey) throws Exception {
        // The data is captured before removeParts, because it is derived from the parts and
        // headers that the next lines replace.
        String processData = getPGPProcessData(getContentTypeHeader());

        message.removeParts();
        message.setBody("");
        // The message becomes an empty container whose content is only the two parts added below.
        message.setContentType(STRINGS[7]);

        // The version part is added before the encrypted data part, fixing their order in the
        // message.
        MimeMessage versionPart = createEncryptionVersionPart();
        message.addPart(versionPart);

        MimeMessage encryptedDataPart = createEncryptedDataPart(processData, encryptionKey, signingKey);
        message.addPart(encryptedDataPart);
    }

    protected void signMessage(PGPSecretKey signingKey) throws Exception {
        // The same header is used both for the signed bytes and as the signed part's header, so
        // the signature covers exactly what the part carries.
        MimeHeader contentTypeHeader = getContentTypeHeader();
        String processData = getPGPProcessData(contentTypeHeader);

        message.removeParts();
        message.setBody("");
        message.setContentType(STRINGS[6]);

        MimeMessage signedDataPart = createSignedDataPart(contentTypeHeader, processData);
        message.addPart(signedDataPart);

        MimeMessage signaturePart = createSignaturePart(processData, signingKey);
        message.addPart(signaturePart);
    }

    protected MimeHeader getContentTypeHeader() throws Exception {
        // Only a message with parts gets a header; the boundary attribute is added so the header
        // carried inside the signed or encrypted data still names the separator between those
        // parts. A single-part message returns null.
        if (message.getParts().hasMoreElements()) {
            MimeHeader contentTypeHeader = message.getHeader(STRINGS[3]);
            String boundary = message.getBoundary();
            contentTypeHeader.addAttribute(STRINGS[4], boundary);
            return contentTypeHeader;
        }
        return null;
    }

    protected String getPGPProcessData(MimeHeader contentTypeHeader) throws Exception {
        // Uses the second element of splitMessageData; with a header, the header text, STRINGS[0]
        // and that element are joined, otherwise that element is the whole result.
        String[] data = splitMessageData(message);
        return contentTypeHeader != null
                ? contentTypeHeader + STRINGS[0] + data[1]
                : data[1];
    }

    protected MimeMessage createEncryptionVersionPart() throws Exception {
        MimeMessage versionPart = new MimeMessage();
        versionPart.setContentType(STRINGS[2]);
        versionPart.setBody(STRINGS[1]);
        return versionPart;
    }

    protected MimeMessage createEncryptedDataPart(String processData, PGPPublicKey encryptionKey,
            PGPSecretKey signingKey) throws Exception {
        // The signing key is optional: without it a null private key and an empty user id are
        // passed. The text is encoded with the charset STRINGS[9] before encrypting.
        byte[] encryptedData = FACTORY.createEncrypter(
                encryptionKey,
                signingKey != null ? signingKey.extractPrivateKey(null, STRINGS[10]) : null,
                signingKey != null ? getUserId(signingKey.getPublicKey()) : "",
                false,
                true,
                true
        ).encrypt(StringTools.encode(processData, STRINGS[9]));

        MimeMessage encryptedDataPart = new MimeMessage();
        encryptedDataPart.setContentType(STRINGS[8]);
        encryptedDataPart.setBody(encryptedData);
        return encryptedDataPart;
    }

    protected MimeMessage createSignedDataPart(MimeHeader contentTypeHeader, String processData) throws Exception {
        MimeMessage signedDataPart = new MimeMessage();
        if (contentTypeHeader != null) {
            signedDataPart.addHeader(contentTypeHeader);
        }
        // processData is split again and only its second element kept, since the header is
        // attached above as a real header instead of body text.
        signedDataPart.setBody(splitMessageData(processData)[1]);
        return signedDataPart;
    }

    protected MimeMessage createSignaturePart(String processData, PGPSecretKey signingKey) throws Exception {
        // Called only from signMessage after its null check, so signingKey is non-null; the
        // signature is computed over processData encoded with the same charset as for encryption.
        byte[] signature = FACTORY.createSigner(
                signingKey.extractPrivateKey(PASSWORD, STRINGS[10]),
                getUserId(signingKey.getPublicKey())
        ).process(StringTools.encode(processData, STRINGS[9]), true);

        MimeMessage signaturePart = new MimeMessage();
        signaturePart.setContentType(STRINGS[11]);
        signaturePart.setBody(signature);
        return signaturePart;
    }

    protected SmtpSslClient createSslClient() {
        SmtpSslClient client = new SmtpSslClient(hostname);
        // TYPE_SSL maps to connection type 0 and any other non-plain choice to 1.
        client.setConnectionType(connectionType.equals(TYPE_SSL) ? 0 : 1);
        return client;
    }

    protected void initLogging() throws Exception {
        // With no debug file the client's debug mode is left untouched.
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected PrintStream openDebugStream() throws Exception {
        // The file is opened in append mode, so output from successive runs accumulates; a
        // rejected path yields null.
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    protected void fireAttachmentsSent() throws Exception {
        for (String attachment : new String[]{attachment1, attachment2, attachment3}) {
            if (StringTools.isValidString(attachment)) {
                File file = new File(attachment);
                new ExternalFileUploadEvent(domain, hostname, port, file.getName(), file.getAbsolutePath(),
                        file.length(), true).fire();
            }
            if (AbstractRemoteAction.fallThroughEnabled) {
                return;
            }
        }
    }

    protected void cleanup() {
        cleanupLogging();
    }

    protected void cleanupLogging() {
        // Relies on client having been created by initClient.
        IOTools.close(client.getDebugStream());
    }

    // applies the length-dependent first-character mask before decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so constants with equal text share one String.
        return new String(chars).intern();
    }

    /**
     * Carries everything one send attempt needs in final fields, so Attemptable can call it
     * repeatedly with the same inputs.
     */
    public static class SendOperation implements Callable<Void> {

        private final SmtpClient client;
        private final String username;
        private final String password;
        private final EmailMessage message;

        public SendOperation(SmtpClient client, String username, String password, EmailMessage message) {
            this.client = client;
            this.username = username;
            this.password = password;
            this.message = message;
        }

        /**
         * Each call connects, logs in, sends and always disconnects, so a retry never reuses a
         * half-open connection.
         */
        public Void call() throws Exception {
            try {
                client.connect();
                login();
                client.sendMessage(message);
                return null;
            } finally {
                cleanup();
            }
        }

        private void login() throws Exception {
            // Logs in only when both username and password pass isValidString; otherwise the
            // message is sent without authentication.
            if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                client.login(username, password);
            }
        }

        private void cleanup() {
            // Disconnect errors are swallowed so they neither replace the exception from a failed
            // send nor fail a send that already completed.
            try {
                client.disconnect();
            } catch (Exception ignored) {
                // ignore
            }
        }
    }
}
