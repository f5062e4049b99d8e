/*
 * Assembles the plain-text body of an ad hoc transfer notice from templates held in a Properties
 * object. build() appends these parts in order to a shared StringBuilder: an optional header, an
 * optional inline password section, the sender's message, one formatted entry per transferred file
 * and an optional footer. It then runs the whole text through a newline replacer. The body field
 * exists only during one build() call, so the private append helpers must run only from inside it.
 * Header and footer go through a text replacer built from the session key, and the password
 * section substitutes the password characters into its template.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class AdviceBodyBuilder {

    private Properties properties;
    private URI baseUri;
    private AdHocTransferAdvice advice;
    private String sessionKey;
    private char[] password;

    private StringBuilder body;

    /**
     * Properties, baseUri and advice are checked non-null through Assert. The session key and
     * password are stored unchecked, and a null or empty password simply suppresses the password
     * section.
     */
    public AdviceBodyBuilder(Properties properties, URI baseUri, AdHocTransferAdvice advice, String sessionKey, char[] password) {
        Assert.notNull(properties);
        this.properties = properties;
        Assert.notNull(baseUri);
        this.baseUri = baseUri;
        Assert.notNull(advice);
        this.advice = advice;
        this.sessionKey = sessionKey;
        this.password = password;
    }

    /**
     * Creates a fresh StringBuilder on every call and drops it afterwards, so one instance can
     * build repeatedly but must not be used by two threads at once, since they would share the
     * body field.
     */
    public String build() {
        int abort = AdHocTransferException.abortLoops;
        body = new StringBuilder();
        this.appendHeader();
        this.appendPasswordSection();
        this.appendMessage();
        for (AdHocTransferObject obj : advice) {
            this.appendFile(obj);
            if (abort != 0) {
                break;
            }
        }
        this.appendFooter();
        // The newline replacer runs once over the combined text rather than per section, so
        // templates, message and file entries are all treated the same way.
        String body = (String) ReplacerFactory.newlineReplacer().evaluate(this.body.toString());
        this.body = null;
        return body;
    }

    private void appendHeader() {
        String header = properties.getProperty(strings[5]);
        if (StringTools.isValidString(header)) {
            header = (String) ReplacerFactory.textReplacer(sessionKey).evaluate(header);
            header = String.format(strings[2], header);
            body.append(header);
        }
    }

    private void appendPasswordSection() {
        // The password goes into the body only when the advice does not ask for it to be sent
        // separately and a non-empty password exists. When the property keyed by strings[3] is
        // missing, defaultPassword is used as the template.
        if (!advice.isSendPasswordSeparately() && password != null && password.length != 0) {
            String msgStr = properties.getProperty(strings[3], defaultPassword);
            msgStr = (String) ReplacerFactory.replaceChars(password).evaluate(msgStr);
            msgStr = String.format(strings[2], msgStr);
            body.append(msgStr);
        }
    }

    private void appendMessage() {
        String msg = advice.getMessage();
        if (StringTools.isValidString(msg)) {
            msg = String.format(strings[1], msg);
            body.append(msg);
        }
    }

    /**
     * Each file gives four arguments to the pattern in strings[0]: the base name of its path, its
     * size as formatted by ByteFormat, its expiration date in DATE_PATTERN and its link. The link
     * is resolved against baseUri and rendered with toASCIIString, which percent-encodes any
     * non-ASCII characters.
     */
    private void appendFile(AdHocTransferObject folderEntry) {
        String fileName = PathTools.baseName(folderEntry.getPath());
        String fileSize = ByteFormat.format(folderEntry.getSize());
        // A new SimpleDateFormat is made per entry because that class keeps mutable state and is
        // not thread-safe.
        String expirationDate = new SimpleDateFormat(DATE_PATTERN).format(folderEntry.getTransferLimits().getExpirationDate());
        String link = folderEntry.getEntryPoint(baseUri).toASCIIString();
        String entryStr = String.format(strings[0], fileName, fileSize, expirationDate, link);
        body.append(entryStr);
    }

    private void appendFooter() {
        String footer = properties.getProperty(strings[4]);
        if (StringTools.isValidString(footer)) {
            footer = (String) ReplacerFactory.textReplacer(sessionKey).evaluate(footer);
            footer = String.format(strings[2], footer);
            body.append(footer);
        }
    }

    private static final String DATE_PATTERN;
    private static final String defaultPassword;
    /**
     * Set in the static block below. Index 0 is the file entry pattern, 1 the message pattern, 2
     * the wrapper pattern for header, password and footer, 3 the password key, 4 the footer key
     * and 5 the header key.
     */
    private static final String[] strings;

    static {
        String[] strings0 = new String[6];
        DATE_PATTERN = xorDecode(toXorChars(""));
        defaultPassword = xorDecode(toXorChars(""));
        strings0[0] = xorDecode(toXorChars(""));
        strings0[1] = xorDecode(toXorChars(""));
        strings0[2] = xorDecode(toXorChars(""));
        strings0[3] = xorDecode(toXorChars(""));
        strings0[4] = xorDecode(toXorChars(""));
        strings0[5] = xorDecode(toXorChars(""));
        strings = strings0;
    }

    /**
     * A string shorter than two characters also has its first character XORed with 25 here, on top
     * of the mask xorDecode later applies at index 0.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 25;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask picked by position modulo 5 (62, 8, 66, 115, 25).
     * For example, index 7 gives 7 % 5 = 2 and so mask 66. The result is interned, so equal
     * constants share one String instance.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0 :
                    mask = 62;
                    break;
                case 1 :
                    mask = 8;
                    break;
                case 2 :
                    mask = 66;
                    break;
                case 3 :
                    mask = 115;
                    break;
                default :
                    mask = 25;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
