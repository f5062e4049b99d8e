/*
 * Builds ad hoc transfer advice records. createAdvice generates one random 12-character
 * alphanumeric advice id and derives one set of limits from the details: an expiry date, a maximum
 * download count and a delete-after-max flag. For each file it then calls createTransferObject,
 * which draws its own random 20-character key and builds a download URI from the base URL, the
 * advice id and that key. The author falls back to the account login when the username fails
 * StringTools.isValidString. generateCode is separate and produces a code whose characters follow
 * the given TransferOptions.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferLimits;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Identifier;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class AdHocTransferFactory {

    private static final int ID_LENGTH = 12;
    private static final int KEY_LENGTH = 20;

    /**
     * Index 0 is passed to URLEncoder as the encoding name. Index 1 is the format string that
     * receives the encoded base URL and the encoded recipient address.
     */
    private static final String[] LITERALS = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};

    public static char[] generateCode(TransferOptions options) {
        // A new CodePolicy is built on every call because the policy counts the special characters
        // it accepts, and that count must start at zero for each code.
        return new Identifier().generate(new CodePolicy(options));
    }

    public static AdHocTransferAdvice createAdvice(String baseUrl, Account account, Collection<VirtualFile> files, AdHocTransferDetails details) {
        int flag = AdHocTransferException.flag;
        String id = newAdviceId();
        // The list is presized to the number of files, because one transfer object is added per
        // file.
        Collection<AdHocTransferObject> transferObjects = new ArrayList<AdHocTransferObject>(files.size());
        AdHocTransferLimits limits = createLimits(details);
        for (VirtualFile file : files) {
            // Each object gets its own limits instance built from the shared one, so the transfer
            // objects never share one limits instance.
            transferObjects.add(createTransferObject(baseUrl, id, file, new AdHocTransferLimits(limits)));
            if (flag != 0) {
                AbstractEvent.flag = !AbstractEvent.flag;
                break;
            }
        }
        // The advice is keyed by the login, while the author shown below may be the display
        // username.
        AdHocTransferAdvice advice = new AdHocTransferAdvice(id, account.getLogin(), transferObjects);
        advice.setAuthor(StringTools.isValidString(account.getUsername())? account.getUsername(): account.getLogin());
        advice.setSender(details.getSender());
        advice.setSubject(details.getSubject());
        advice.setMessage(details.getMessage());
        return advice;
    }

    public static AdHocTransferObject createTransferObject(String baseUrl, String adviceId, VirtualFile file, AdHocTransferLimits limits) {
        String key = newKey();
        // The advice id goes in the constructor's domain slot and the key in its login slot, so
        // the address pairs this advice with this object's key.
        RecipientAddress recipientAddress = new RecipientAddress(adviceId, key);
        URI uri = buildUri(baseUrl, recipientAddress);
        return new AdHocTransferObject(key, file, uri, limits);
    }

    private static AdHocTransferLimits createLimits(AdHocTransferDetails details) {
        return new AdHocTransferLimits(expiryDate(details.getExpireAfterDays()), details.getMaxDownloads(), details.isDeleteAfterMaxDownloads());
    }

    private static URI buildUri(String baseUrl, RecipientAddress recipientAddress) {
        // Both parts are URL-encoded before formatting. URI.create throws IllegalArgumentException
        // if the formatted text is not a valid URI.
        return URI.create(String.format(LITERALS[1], urlEncode(baseUrl), urlEncode(recipientAddress.toString())));
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, LITERALS[0]);
        } catch (UnsupportedEncodingException e) {
            // If the encoding name is not supported, the text is used unencoded, so the URI may
            // then contain raw characters.
            return text;
        }
    }


    private static String newAdviceId() {
        return new String(randomChars(ID_LENGTH));
    }

    private static String newKey() {
        return new String(randomChars(KEY_LENGTH));
    }

    private static char[] randomChars(int count) {
        return new Identifier().generate(new Identifier.Policy.AlphaNumeric(count));
    }

    /**
     * Adds whole calendar days to the current moment and keeps the time of day. For example, days
     * = 7 gives the same clock time a week from now, and zero gives roughly now. Month and year
     * rollover is handled by Calendar.add.
     */
    private static Date expiryDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private AdHocTransferFactory() {
    }


    private static char[] toXorChars(final String input) {
        final char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 114);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= "d:4/r".charAt(i % 5);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
