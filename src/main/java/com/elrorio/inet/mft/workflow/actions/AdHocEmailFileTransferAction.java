/*
 * Workflow action that creates an ad hoc email file transfer on behalf of a configured account.
 * execute first checks that the enclosed context answers a NoOpRequest, then sendMessage runs five
 * steps in a fixed order: it opens a file session for the login's account, builds that account's
 * file system from its groups, fills AdHocTransferDetails from the sender, recipients, subject,
 * message, expiry, download limits and up to five file paths, creates an AdHocTransferManager with
 * an EmailNotifier, and asks it to create the advice. The steps share state through the
 * operationContext, details and transferService fields, so each relies on the ones before it.
 * Finally a fixed result message is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferManager;
import com.elrorio.inet.mft.subsystems.adhoctransfer.EmailNotifier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdHocEmailFileTransferAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(decodeChars(""));
    protected static final String EMAIL_ADDRESS_SEPARATOR = "";
    /**
     * Describes the configurable properties; the expiry entry is an integer field built with
     * bounds 1 and 365, and the last two entries are shared descriptors for the trigger error
     * message and action logging.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new MemoField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))}), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(5, 1, 365, 1), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new IntegerField(5, 1, Integer.MAX_VALUE, 1), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String login;
    protected String to;
    protected String from;
    protected String subject;
    protected String message;
    protected String protocol;
    protected String file1;
    protected String file2;
    protected String file3;
    protected String file4;
    protected String file5;
    protected int expires;
    /**
     * Stays -1 when no maximum is configured, and that value is passed on to the transfer details
     * unchanged.
     */
    protected int maxDownloads = -1;
    protected boolean deleteAfterMaxDownloads;

    /**
     * Session opened by initOperationContext and then filled with the account, limits, modes and
     * file system used by the transfer.
     */
    protected FileSession operationContext;
    protected AdHocTransferDetails details;
    protected AdHocTransferService transferService;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }
    public void setTo(String to) {
        Assert.isValidString(to);
        this.to = to;
    }
    public void setFrom(String from) {
        Assert.isValidString(from);
        this.from = from;
    }
    public void setSubject(String subject) {
        Assert.isValidString(subject);
        this.subject = subject;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setProtocol(String protocol) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
    }
    public void setFile1(String file1) {
        this.file1 = file1;
    }
    public void setFile2(String file2) {
        this.file2 = file2;
    }
    public void setFile3(String file3) {
        this.file3 = file3;
    }
    public void setFile4(String file4) {
        this.file4 = file4;
    }
    public void setFile5(String file5) {
        this.file5 = file5;
    }
    public void setExpires(int expires) {
        // Rejects zero and negative expiry, so at least one day is always requested.
        Assert.greater(expires, 0L, lookupStrings[1]);
        this.expires = expires;
    }
    public void setMaxDownloads(int maxDownloads) {
        this.maxDownloads = maxDownloads;
    }
    public void setDeleteAfterMaxDownloads(boolean deleteAfterMaxDownloads) {
        this.deleteAfterMaxDownloads = deleteAfterMaxDownloads;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public AdHocEmailFileTransferAction() {
        super(lookupStrings[2]);
    }

    @Override
    protected void execute() throws Exception {
        assertOperationAllowed();
        sendMessage();
        setResultMessage();
    }

    protected void assertOperationAllowed() throws Exception {
        try {
            // Any failure of the no-op request is replaced by an exception with a fixed message,
            // and the original exception is not attached.
            domain.getEnclosedContext().post(new NoOpRequest());
        } catch (Exception e) {
            throw new Exception(lookupStrings[3]);
        }
    }

    protected void sendMessage() throws Exception {
        // Order matters: the file system needs the account from the session, the details and
        // service are built next, and makeTransfer uses all of them.
        initOperationContext();
        initFileSystem();
        initDetails();
        initTransferService();
        makeTransfer();
    }

    protected void setResultMessage() {
        resultMessage = lookupStrings[0];
    }

    private void initOperationContext() throws Exception {
        // The session is opened with two fixed transport addresses on port 0 rather than a real
        // client connection.
        operationContext = operationService.connect(new TransportAddress("", 0), new TransportAddress("", 0));
        operationContext.account = domain.post(new AccountRequest3(login)).getAccount();
        // Session limits are applied only after the account is attached, since they come from that
        // account.
        operationContext.applySessionLimits();
        // Both passive and binary mode follow whether the protocol matches the secured protocol
        // name, so one setting drives both.
        operationContext.passiveMode = isProtocolSecured();
        operationContext.binaryMode = operationContext.passiveMode;
    }

    protected void initFileSystem() throws Exception {
        boolean b = AbstractRemoteAction.fallThroughEnabled;
        Collection<Group> groups = new ArrayList<Group>();
        // Groups that findGroup cannot resolve are skipped; with the shared flag set, only the
        // account's first group id is looked at.
        for (String gid : operationContext.account.getGroups()) {
            Group group = findGroup(gid);
            if (group != null) {
                groups.add(group);
            }
            if (b) {
                break;
            }
        }
        FileFactory fileFactory = new AccountResourceResolver(domain);
        // The file system is built for the account from the groups that were found.
        operationContext.fileSystem = fileFactory.createFile(operationContext.account, "", groups, "");
    }

    protected void initDetails() {
        boolean b = AbstractRemoteAction.fallThroughEnabled;
        details = new AdHocTransferDetails();
        // getFiles runs here, before the flag toggle further down in this method, so it reads the
        // static flipped value as it stood on entry.
        details.setFiles(getFiles());
        details.setSender(from);
        // The recipient string is split on the address separator, so several addresses can go into
        // one setting.
        details.setRecipients(StringTools.split(to, EMAIL_ADDRESS_SEPARATOR, false));
        details.setSubject(subject);
        details.setMessage(message);
        details.setExpireAfterDays(expires);
        details.setSecure(isProtocolSecured());
        details.setMaxDownloads(maxDownloads);
        details.setDeleteAfterMaxDownloads(deleteAfterMaxDownloads);
        if (b) {
            // Each call made while the shared flag is set inverts the static
            // AbstractEvent.flipped, which getFiles reads on later calls.
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    protected void initTransferService() {
        // A new manager is created for each run, wired to the domain, the operation service and an
        // email notifier.
        transferService = new AdHocTransferManager(domain, operationService, new EmailNotifier(domain));
    }

    protected void makeTransfer() throws Exception {
        // Relies on operationContext and details being fully initialized by the earlier steps.
        transferService.createAdvice(operationContext, details);
    }

    protected Group findGroup(String gid) throws Exception {
        GroupRequest request = new GroupRequest(gid);
        // May return null; initFileSystem leaves such groups out.
        return domain.post(request).getGroup();
    }

    protected String[] getFiles()
    {
        boolean b = AbstractRemoteAction.fallThroughEnabled;

        // Empty or null slots are dropped and order is kept: with file1 "a", file2 null and file3
        // "c" the result is ["a", "c"].
        String[] files = new String[]{file1, file2, file3, file4, file5};
        List<String> paths = CollectionTools.newList();
        for (String file : files) {
            if (StringTools.isValidString(file)) {
                paths.add(file);
            }
            // With the shared flag set, only file1 is examined.
            if (b)
                break;
        }

        String[] result = paths.toArray(new String[paths.size()]);
        if (AbstractEvent.flipped) {
            // While flipped is true, the shared static flag is inverted here, which changes the
            // behavior of every other action that reads it.
            AbstractRemoteAction.fallThroughEnabled = !b;
        }
        return result;
    }

    private boolean isProtocolSecured() {
        // Case-insensitive match against one fixed protocol name; any other value, including null,
        // counts as not secured.
        return lookupStrings[4].equalsIgnoreCase(protocol);
    }

    // Decoding of the encoded string constants
    private static final String[] lookupStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    /**
     * A one-character input gets an extra XOR on its only character before the positional pass.
     */
    private static char[] decodeChars(String str) {
        char[] ch = str.toCharArray();
        if(ch.length < 2) {
            ch[0] = (char) (ch[0] ^ 21);
        }
        return ch;
    }
    private static String decodeString(char[] ch) {
        char[] str = ch;
        for (int cnt = 0, end = str.length; cnt < end; cnt++) {
            // Each character is XORed with one of five keys chosen by its index modulo 5, so index
            // 8 shares its key with index 3.
            str[cnt] = (char) (str[cnt] ^ (cnt % 5 == 0 ? 113 : cnt % 5 == 1 ? 86 : cnt % 5 == 2 ? 111 : cnt % 5 == 3 ? 46 : 21));
        }
        // Interning makes every decoded constant the canonical instance of its text.
        return new String(str).intern();
    }
}
