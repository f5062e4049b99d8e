/*
 * Carries an error report made of an ErrorCode, a description and a details text, and hands it to
 * a Handler. Every constructor argument and every setter value goes through Assert.notNull before
 * it is stored. The no-argument constructor leaves all three fields null until the setters are
 * called. toString joins three labels, decoded once at class load, with the field values in a
 * fixed order.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ErrorMessage implements Message<ErrorMessage.Handler> {

    /**
     * Each entry is decoded separately, so every entry starts its XOR key at index 0. toString
     * reads them in order 0, 1, 2.
     */
    static private final String[] labels = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
    };

    private ErrorCode code;
    private String description;
    private String details;

    /**
     * Each argument is checked before its field is assigned, so a failing check on description
     * leaves code already set.
     */
    public ErrorMessage(ErrorCode code, String description, String details) {
        Assert.notNull(code);
        this.code = code;
        Assert.notNull(description);
        this.description = description;
        Assert.notNull(details);
        this.details = details;
    }

    public ErrorMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the Handler overload for ErrorMessage together with the
        // given connection.
        handler.handle(this, connection);
    }

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        Assert.notNull(code);
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        Assert.notNull(details);
        this.details = details;
    }

    @Override
    public String toString() {
        // Each value is followed by a single quote, and the text ends with a closing brace; a null
        // field prints as null.
        return labels[0] +
                code +
                '\'' +
                labels[1] +
                description +
                '\'' +
                labels[2] +
                details +
                '\'' +
                '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x68 here and 0x6f in decode, so its char is XORed with both.
            res[0] ^= ((char) 0x68);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 3 gives 3 % 5 = 3, so mask 0x0b; index 8 gives the same.
            switch (i % 5) {
                case 0:
                    mask = 0x6f;
                    break;
                case 1:
                    mask = 0x41;
                    break;
                case 2:
                    mask = 0x3a;
                    break;
                case 3:
                    mask = 0x0b;
                    break;
                default:
                    mask = 0x68;
            }
            text[i] ^= mask;
        }
        // The pooled instance is returned, so equal labels share one object.
        return new String(text).intern();
    }

    /**
     * accept calls this with the message itself and the connection it was given.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(ErrorMessage message, ManagementConnection connection);
    }
}
