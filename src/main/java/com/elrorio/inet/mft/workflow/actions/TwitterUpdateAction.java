/*
 * Posts a status update through the inherited sendRequest of AbstractTwitterAction. execute first
 * truncates the configured status into preparedText, then sends it as the only request parameter
 * and turns an error response into an Exception. Finally it formats the result message from the
 * same text. Because init runs first, the text that is sent and the text that is reported are
 * always the same truncated value.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.net.URL;
import java.util.Map;

public class TwitterUpdateAction extends AbstractTwitterAction
{
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * The limit handed to truncate when preparedText is built.
     */
    protected static final int MAX_STATUS_LENGTH = 140;

    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        CONSUMER_KEY_DESCRIPTOR, CONSUMER_SECRET_DESCRIPTOR, ACCESS_TOKEN_DESCRIPTOR, ACCESS_TOKEN_SECRET_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new MemoField(), true, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
    };

    protected String status;
    /**
     * Derived from status in init and read by both sendUpdate and setResultMessage; it stays null
     * until init runs.
     */
    protected String preparedText;

    public TwitterUpdateAction()
    {
        super(decodedStrings[0]);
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

    public void setStatus(String status)
    {
        this.status = status;
    }



    @Override
    protected void execute() throws Exception
    {
        init();
        sendUpdate();
        setResultMessage();
    }

    protected void init()
    {
        // Computed once per execute, so a status changed after this call does not affect the
        // request already being built.
        preparedText = truncate(status, MAX_STATUS_LENGTH);
    }

    protected void sendUpdate() throws Exception
    {
        // CollectionTools.map builds the parameter map from a single Pair, so the request carries
        // exactly one parameter.
        Map<String, String> params = CollectionTools.map(Pair.pair(decodedStrings[5], preparedText));
        assertNoErrors(sendRequest(new URL(decodedStrings[3]), decodedStrings[4], params));
    }

    protected void assertNoErrors(Response response) throws Exception
    {
        // The failure message is formatted with the response code first and the response message
        // second.
        if (response.error()) {
            throw new Exception(String.format(decodedStrings[1], response.code, response.message));
        }
    }

    protected void setResultMessage()
    {
        // Uses the truncated text rather than the raw status, so the result shows what was
        // actually sent.
        resultMessage = String.format(decodedStrings[2], preparedText);
    }

	// Applies the single-character mask to very short constants.
	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x36);
		}
		return chars;
	}

	// Decodes a constant with a five-byte rotating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x0b);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 0x5a);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 0x42);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 0x56);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 0x36);
			}
		}
		return new String(chars).intern();
	}

	private static final String[] decodedStrings = { decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
}
