/*
 * Downloads one remote file from a trading partner to a local path, with retries. downloadFile
 * deletes any existing local file, then runs a DownloadOperation through Attemptable. Each attempt
 * connects, sets the local directory, passive mode and transfer mode, downloads (resuming when the
 * local file already has data), optionally verifies a checksum and always disconnects. After a
 * successful run it fires a downloaded event, and cleanup runs either way.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

/**
 Downloads single file from trading partner client connection to provided local path.
 */
public class TradingPartnerFileDownloadAction extends AbstractTradingPartnerAction 
{
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * The same array instance is returned by getPropertyDescriptors; the local entries are a
     * string field, a file field and an optional boolean field defaulting to false.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
        PASSIVE_MODE_DESCRIPTOR,
        TRANSFER_MODE_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
        RETRY_LIMIT_DESCRIPTOR,
        RETRY_INTERVAL_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    protected String remoteFile;
    protected String localFile;
    protected boolean performChecksum;

    /**
     * Unlike the sibling actions, element 1 goes to the base constructor here and element 0 is the
     * result-message format.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public TradingPartnerFileDownloadAction()
    {
        super(strings[1]);
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public void setRemoteFile(String remoteFile)
    {
        Assert.notNull(remoteFile);
        this.remoteFile = remoteFile;
    }


    public void setLocalFile(String localFile)
    {
        Assert.notNull(localFile);
        this.localFile = localFile;
    }


    public void setPerformChecksum(boolean performCheckum)
    {
        this.performChecksum = performCheckum;
    }


    @Override protected void execute() throws Exception
    {
        init();
        downloadFile();
        setResultMessage();
    }


    protected void init() throws Exception
    {
        initClient();
    }


    /**
     * The delete happens once, outside the retried operation, so a partial file left by a failed
     * attempt is still there for the next attempt to resume.
     */
    protected void downloadFile() throws Exception
    {
        try
        {
            File file = new File(localFile);
            file.delete();
            DownloadOperation operation = new DownloadOperation(client, remoteFile, file, passive, transferMode, performChecksum);
            // The count passed is retryLimit + 1, so a limit of 3 gives Attemptable 4, with
            // retryInterval as the delay argument.
            new Attemptable<Void>(operation, retryInterval, retryLimit + 1).call();
            // The event is fired only if Attemptable returns normally; the finally block runs
            // cleanup either way.
            fireExternalFileDownloaded(file);
        }
        finally 
        {
            cleanup();
        }
    }


    protected void setResultMessage()
    {
        // Uses strings[0] as a String.format template with the remote file name as its argument.
        resultMessage = String.format(strings[0], remoteFile);
    }


    /**
     * Leaves inputs of two or more chars unchanged; a single char is XORed with 0x2e first.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x2e;
        }
        return chars;
    }


    /**
     * XORs each char in place with a key picked by index modulo 5, so index 5 reuses key 69; the
     * result is interned.
     */
    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }



    /**
     * Holds everything one attempt needs so Attemptable can call it repeatedly; the client is
     * shared across attempts and is reconnected on each call.
     */
    public static class DownloadOperation implements Callable<Void>
    {
        private final TradingPartnerTransfer client;
        private final String remoteFile;
        private final File localFile;
        private final boolean passive;
        private final String transferMode;
        private final boolean performChecksum;

        /**
         * Compared with transferMode in initTransferMode: element 0 selects binary and element 1
         * selects ASCII.
         */
        private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};


        private DownloadOperation(TradingPartnerTransfer client, String remoteFile, File localFile, boolean passive, String transferMode, boolean performChecksum)
        {
            this.client = client;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.passive = passive;
            this.transferMode = transferMode;
            this.performChecksum = performChecksum;
        }


        /**
         * Returns null because the result type is Void; disconnecting in finally lets the next
         * attempt start from a fresh connect.
         */
        public Void call() throws Exception
        {
            try
            {
                client.connect();
                prepareOperation();
                downloadFile();
                checkIntegrity();
                return null;
            }
            finally 
            {
                cleanup();
            }
        }


        private void prepareOperation() throws Exception
        {
            // The download writes to localFile.getName() inside this directory, so the file's
            // parent and name together make up the target path.
            client.setLocalDir(localFile.getParentFile());
            client.setPassive(passive);
            initTransferMode();
        }


        /**
         * With fallThroughEnabled false, a non-empty local file is resumed and the method returns;
         * with it true, the full download on the last line also runs after the resume.
         */
        private void downloadFile() throws Exception
        {
            if (shouldResume())
            {
                tryResume();
                if (!AbstractRemoteAction.fallThroughEnabled)
                {
                    return;
                }
            }
            client.download(localFile.getName(), remoteFile);
        }


        private void checkIntegrity() throws Exception
        {
            // Skipped entirely when the flag is false; otherwise the client compares the local
            // file with the remote file.
            if (performChecksum)
            {
                client.checksum(localFile, remoteFile);
            }
        }


        private void cleanup()
        {
            client.disconnect();
        }


        /**
         * With fallThroughEnabled false, strings[0] means binary, strings[1] means ASCII, and
         * anything else means auto. With it true, a match still calls setBinary or setAscii, but
         * control falls through and always ends with setAuto(true).
         */
        private void initTransferMode() throws Exception
        {
            boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
            if (strings[0].equals(transferMode))
            {
                client.setBinary();
                if (!fallThroughEnabled)
                {
                    return;
                }
            }
            if (strings[1].equals(transferMode))
            {
                client.setAscii();
                if (!fallThroughEnabled)
                {
                    return;
                }
            }
            client.setAuto(true);
        }


        private boolean shouldResume()
        {
            // File.length is 0 both for an empty file and for a missing one, so a deleted file
            // never resumes.
            return localFile.length() > 0;
        }


        private void tryResume() throws Exception
        {
            try
            {
                // The current local length is used as the resume offset, so 1024 bytes already on
                // disk resumes from byte 1024.
                client.resumeDownload(remoteFile, localFile.length());
            }
            catch (Exception e)
            {
                // Any failure to resume falls back to a full download under the same local name.
                client.download(localFile.getName(), remoteFile);
            }
        }


        /**
         * Leaves inputs of two or more chars unchanged; a single char is XORed with 2 first.
         */
        private static char[] decodeChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
            {
                chars[0] ^= 2;
            }
            return chars;
        }


        /**
         * Uses this class's own five keys: index i takes slot i % 5, so index 3 uses 58; the
         * result is interned.
         */
        private static String decodeString(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }


}
