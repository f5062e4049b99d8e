/*
 * Immutable email message made of sender, recipient, subject and body, which accept hands to an
 * EmailRequestHandler's handleEmailRequest. It can be built from explicit values or copied from an
 * EmailResourceTemplate, and both paths go through the same checks. toString joins four constants
 * built by decode with the field values. An unhandled request ends in RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.EmailResourceTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class EmailRequest implements Request<EmailRequestHandler> {
    private final String sender;
    private final String recipient;
    private final String subject;
    private final String body;
    /**
     * Text pieces used only by toString. Their array order differs from the order in which
     * toString uses them.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    // -- Initialization --------------------------------------------
    public EmailRequest(String sender, String recipient, String subject, String body) {
        Assert.notNull(sender);
        this.sender = sender;
        // The recipient alone is checked with isValidString instead of notNull. Sender, subject
        // and body only need to be non-null.
        Assert.isValidString(recipient);
        this.recipient = recipient;
        Assert.notNull(subject);
        this.subject = subject;
        Assert.notNull(body);
        this.body = body;
    }

    public EmailRequest(EmailResourceTemplate template) {
        // A null template fails with NullPointerException at the first getter call. Otherwise the
        // template's four values get the same checks as in the main constructor.
        this(template.getSender(), template.getRecipient(), template.getSubject(), template.getBody());
    }

    // -- Interface Request<EmailRequestHandler> --------------------
    public boolean accept(EmailRequestHandler requestHandler, EventContext context) throws RequestException {
        // Returns true after handleEmailRequest returns normally. If the handler throws, the
        // exception propagates and nothing is returned.
        requestHandler.handleEmailRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    // -- Properties --------------------------------------------------
    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    // -- Object overrides --------------------------------------------
    public String toString() {
        // The pieces are used in the order strings[3], [1], [2], [0], so reordering the array
        // changes the output. Sender, recipient and subject are each followed by a quote, and the
        // body is not printed.
        return strings[3] + sender + '\'' +
            strings[1] + recipient + '\'' +
            strings[2] + subject + '\'' +
            strings[0] + '}';
    }

    // -- String constants --------------------------------------------
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0xa. Longer strings pass
            // unchanged.
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: index 9 gives 9 % 5 = 4, which falls to the default key of 10.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
