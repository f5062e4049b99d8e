/*
 * Uploads files from a local directory to a trading partner's remote directory. execute runs init,
 * which sets up the client and queues the local files accepted by the configured matcher, then
 * uploadFiles, then setResultMessage. The upload itself is a nested UploadOperation handed to
 * Attemptable. The operation and the action share one queue, so a file removed after a successful
 * upload stays removed for any later call of the same operation. Each finished file is reported
 * back through onFileUploaded, which forwards it to fireExternalFileUploaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Acts as its own FileUploadListener, so the nested operation can report each finished file back
 * to the action without knowing the action's type.
 */
public class TradingPartnerRegexFileUploadAction extends AbstractTradingPartnerAction implements FileUploadListener
{
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * After the shared partner descriptor come five action-specific properties: a directory field,
     * two string fields, a choice limited to the Java regular expression and wildcard types, and a
     * boolean defaulting to false. Shared connection, retry, thread, debug, error and logging
     * descriptors follow them.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[] {
                    PARTNER_DESCRIPTOR,
                    new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
                    new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
                    new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(new String[] {
                            ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                            ExpressionType.WILDCARD.getName()
                    }, false), false, false),
                    new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
                    PASSIVE_MODE_DESCRIPTOR, TRANSFER_MODE_DESCRIPTOR,
                    new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
                    RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, THREADS_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
            };

    protected String remoteDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type, so createMatcher has a type name even when
     * setExpressionType is never called.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected String localDirectory;
    protected boolean performChecksum;

    /**
     * Filled by initFileList and drained by UploadOperation through the same reference, so
     * progress made by the operation shows here too.
     */
    protected Queue<File> files;

    public TradingPartnerRegexFileUploadAction()
    {
        super(decodedStrings[1]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    protected void execute() throws Exception
    {
        // init must run first, because uploadFiles reads the client and the file queue that init
        // creates.
        init();
        uploadFiles();
        setResultMessage();
    }

    public void onFileUploaded(File file)
    {
        fireExternalFileUploaded(file);
    }

    protected void init() throws Exception
    {
        initClient();
        initFileList();
    }

    protected void uploadFiles() throws Exception
    {
        try
        {
            Callable<Void> uploadOperation =
                    new UploadOperation(client, remoteDirectory, passive, transferMode, performChecksum, files, this);
            // Attemptable receives retryInterval and retryLimit + 1 as its count. The same
            // operation object, and so the same partly drained queue, is used for any repeat call.
            new Attemptable<Void>(uploadOperation, retryInterval, retryLimit + 1).call();
        }
        finally
        {
            // Runs whether the attempts succeed or throw.
            cleanup();
        }
    }

    protected void setResultMessage()
    {
        resultMessage = String.format(decodedStrings[0], regularExpression);
    }

    protected void initFileList() throws Exception
    {
        File file = new File(localDirectory);
        // A missing local directory fails at once with a FileNotFoundException carrying the
        // configured path, before any matcher is built.
        if (!file.exists())
        {
            throw new FileNotFoundException(localDirectory);
        }

        Matcher matcher = createMatcher(regularExpression, expressionType);
        // Only the directory's direct entries that the filter accepts are queued, in the order
        // listFiles returns them.
        File[] files = file.listFiles(new FileMatcherFilter(matcher));
        this.files = new LinkedList<File>(Arrays.asList(files));
    }

    public void setLocalDirectory(String localDirectory)
    {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    /**
     * When StringTools.isValidString rejects the value, the expression type is ignored and a
     * PositiveMatcher is returned. Otherwise ExpressionType.forName resolves the type name and
     * that type builds the matcher from the value.
     */
    protected Matcher createMatcher(String value, String expressionType) throws Exception
    {
        return StringTools.isValidString(value) ? ExpressionType.forName(expressionType).createMatcher(value) : new PositiveMatcher();
    }

    public void setRegularExpression(String regularExpression)
    {
        Assert.notNull(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType)
    {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(boolean performChecksum)
    {
        this.performChecksum = performChecksum;
    }


    /**
     * Holds the caller's queue and listener by reference rather than a snapshot, so files it
     * removes and files it reports are seen by the action and by any later call.
     */
    public static class UploadOperation implements Callable<Void>
    {
        private final TradingPartnerTransfer client;
        private final String remoteDirectory;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;
        private final Queue<File> files;
        private final FileUploadListener listener;

        /**
         * The queue head being processed, kept so the upload, the checksum and the listener all
         * see the same file.
         */
        private File currentFile;

        public UploadOperation(TradingPartnerTransfer client, String remoteDirectory, boolean passive, String transferMode, boolean performChecksum, Queue<File> files, FileUploadListener listener)

        {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
            this.files = files;
            this.listener = listener;
        }

        public Void call() throws Exception
        {
            try
            {
                // connect comes before any directory, mode or transfer call. The finally block
                // disconnects even when connect, preparation or an upload throws.
                client.connect();
                prepareOperation();
                uploadFiles();
                return null;
            }
            finally
            {
                cleanup();
            }
        }

        private void prepareOperation() throws Exception
        {
            client.setDir(remoteDirectory);
            client.setPassive(passive);
            initTransferMode();
        }

        private void uploadFiles() throws Exception
        {
            // The flag is read once per call. When it is set, the loop stops after the first
            // uploaded file and leaves the rest queued.
            boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
            while (!files.isEmpty())
            {
                // peek rather than poll: a file leaves the queue only after both the upload and
                // the checksum succeed, so a failure leaves it at the head to be handled first by
                // the next call.
                currentFile = files.peek();
                client.upload(currentFile);
                checkIntegrity();
                files.remove();
                // The listener is told only after removal, so a reported file is never uploaded
                // again by this operation.
                listener.onFileUploaded(currentFile);

                if (fallThroughEnabled)
                {
                    break;
                }
            }
        }

        private void cleanup()
        {
            client.disconnect();
        }

        private void initTransferMode() throws Exception
        {
            boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
            // equals is called on the constant, so a null transferMode matches neither branch and
            // ends in setAuto(true). When the fall-through flag is set, a matched branch does not
            // return, so setAuto(true) is called in every case.
            if (decodedStrings[1].equals(transferMode))
            {
                client.setBinary();
                if (!fallThroughEnabled) {
                	return;
				}
            }
            if (decodedStrings[0].equals(transferMode))
            {
                client.setAscii();
                if (!fallThroughEnabled) {
					return;
				}
            }
            client.setAuto(true);
        }

        private void checkIntegrity() throws Exception
        {
            if (performChecksum)
            {
                // Passes the local file together with its bare name, with no directory part.
                client.checksum(currentFile, currentFile.getName());
            }
        }

		// Applies the single-character mask to very short constants.
		private static char[] toMaskChars(String encoded) {
			char[] chars = encoded.toCharArray();
			if (chars.length < 2) {
				chars[0] = (char) (chars[0] ^ 0x3e);
			}
			return chars;
		}

		// Decodes a constant with a five-byte rotating XOR key.
		private static String decodeText(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 0x40);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 0x15);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 0x4e);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 0x6b);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 0x3e);
				}
			}
			return new String(chars).intern();
		}

		private static final String[] decodedStrings = { decodeText(toMaskChars("")), decodeText(toMaskChars(""))};
		
    }




	// Applies the single-character mask to very short constants.
	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x52);
		}
		return chars;
	}

	// Decodes a constant with a five-byte rotating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x2f);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 0x5f);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 0x31);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 0x02);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 0x52);
			}
		}
		return new String(chars).intern();
	}

	private static final String[] decodedStrings = {decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
}
