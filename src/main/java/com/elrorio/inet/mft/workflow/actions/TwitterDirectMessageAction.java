/*
 * Sends a direct message through the inherited sendRequest of AbstractTwitterAction. The four
 * credential descriptors come first, followed by required user and message properties. execute
 * builds a two-entry parameter map from the user and the truncated message, sends it, and turns an
 * error response into an Exception. On success it sets a fixed result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.MemoField;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TwitterDirectMessageAction extends AbstractTwitterAction
{
    private static final String DESCRIPTION = decodeString(decodeChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        CONSUMER_KEY_DESCRIPTOR, CONSUMER_SECRET_DESCRIPTOR, ACCESS_TOKEN_DESCRIPTOR, ACCESS_TOKEN_SECRET_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(decodeChars("")), new MemoField(), true, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
    };

    /**
     * The limit handed to truncate for the message parameter.
     */
    private static final int MAX_MESSAGE_LENGTH = 140;

    private String user;
    private String message;

    public TwitterDirectMessageAction()
    {
        super(decodedStrings[3]);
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

    /**
     * Neither setter validates its input; values are stored as given and go into the request map
     * unchanged, apart from truncation of the message.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    protected void execute() throws Exception
    {
        sendMessage();
        setResultMessage();
    }

    protected void sendMessage() throws Exception
    {
        Map<String, String> params = createRequestParameters();
        // new URL throws MalformedURLException if the constant is not a valid URL. The response is
        // checked at once, so setResultMessage is reached only when no error was reported.
        assertNoErrors(sendRequest(new URL(decodedStrings[5]), decodedStrings[4], params));
    }

    protected Map<String, String> createRequestParameters()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put(decodedStrings[0], user);
        // The message is passed through truncate with MAX_MESSAGE_LENGTH; the user value is sent
        // as set.
        params.put(decodedStrings[1], truncate(message, MAX_MESSAGE_LENGTH));
        return params;
    }

    protected void assertNoErrors(Response response) throws Exception
    {
        // The failure message is formatted with the response code first and the response message
        // second.
        if (response.error()) {
            throw new Exception(String.format(decodedStrings[2], response.code, response.message));
        }
    }

    protected void setResultMessage()
    {
        // The result is a fixed constant and carries no details of the request.
        resultMessage = decodedStrings[6];
    }

	// Applies the single-character mask to very short constants.
	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x1c);
		}
		return chars;
	}

	// Decodes a constant with a five-byte rotating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x7e);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 0x33);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 0x6f);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 0x36);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 0x1c);
			}
		}
		return new String(chars).intern();
	}

	private static final String[] decodedStrings = { decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
}
