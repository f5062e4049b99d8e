/*
 * Renames one file in a trading partner's remote directory. execute calls initClient, then
 * connects, changes into remoteDirectory and calls renameFile with the source and destination
 * names. The connection is released in a finally block whether or not the rename succeeds.
 * Afterwards a result message is formatted from both names.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

/**
 * A workflow action to rename files in remote location
 */

public class TradingPartnerRenameFileAction extends AbstractTradingPartnerAction
{
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Three required string properties follow the shared partner descriptor, and are followed in
     * turn by the debug, error-message and logging descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS =
    new PropertyDescriptor[] {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(),true, false),
        DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        };

    protected String remoteDirectory;
    protected String sourceFile;
    protected String destinationFile;

    public TradingPartnerRenameFileAction()
    {
        super(decodedStrings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        // Each setter validates its value with Assert.isValidString before storing it, so a
        // rejected value never replaces an earlier one.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setSourceFile(String sourceFile)
    {
        Assert.isValidString(sourceFile);
        this.sourceFile = sourceFile;
    }

    public void setDestinationFile(String destinationFile)
    {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception
    {
        // init must come first, because renameRemoteFile uses the client that initClient prepares.
        init();
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception
    {
        initClient();
    }

    private void renameRemoteFile() throws Exception
    {
        try
        {
            // The steps run in order: connect, then change directory, then rename. If any of them
            // throws, cleanup still runs and the exception propagates out of execute before
            // setResultMessage is reached.
            client.connect();
            prepareOperation();
            client.renameFile(sourceFile, destinationFile);
        }
        finally
        {
            cleanup();
        }
    }

    protected void setResultMessage()
    {
        // The source name is the first format argument and the destination name the second.
        resultMessage = String.format(decodedStrings[1], sourceFile, destinationFile);
    }

    private void prepareOperation() throws Exception
    {
        // Runs after connect and before renameFile, so both names are applied with this remote
        // directory as the working directory.
        client.setDir(remoteDirectory);
    }

	// Applies the single-character mask to very short constants.
	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x68);
		}
		return chars;
	}

	// Decodes a constant with a five-byte rotating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x65);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 0x6e);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 0x2b);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 0x13);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 0x68);
			}
		}
		return new String(chars).intern();
	}
	
	private static final String[] decodedStrings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))
			};
}
