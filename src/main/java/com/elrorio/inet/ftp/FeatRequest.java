/*
 * Sends one fixed command and turns its multi-line reply into a list of strings. execute checks
 * the interpreter and state, sends the command, rejects the reply through assertIsPositive, skips
 * the reply's first line, then collects lines until one whose lower-case form starts with
 * endOfFeatures or until the text ends. The collected lines are stored in features, and
 * getFeatures hands out a copy.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** @noinspection UnusedDeclaration*/
public final class FeatRequest extends AbstractRequest {
    private static final String featCommand = xorToString(xorToChars(""));
    private static final String endOfFeatures = xorToString(xorToChars(""));

    /**
     * Null until execute completes, so getFeatures called earlier fails with NullPointerException.
     */
    private String[] features;

    public String[] getFeatures() {
        // A shallow copy of String elements, so callers cannot change the stored array.
        return (String[]) features.clone();
    }

    public boolean isValid() {
        // Always true, so assertIsValid in execute never fails for this request.
        return true;
    }

    public void execute(ClientProtocolInterpreter cpi) throws FtpException {
        Assert.notNull(cpi);
        assertIsValid();

        cpi.sendCommand(featCommand);

        // The reply arrives as one string and is split into lines below.
        String line = cpi.receiveReply();

        super.assertIsPositive(line);

        BufferedReader bis = new BufferedReader(new StringReader(line));

        List arrayList = new ArrayList();

        try {
            // The first line is read only to skip it and is not stored.
            line = bis.readLine();

            // The ending line is not stored, and kept lines keep any leading whitespace.
            while (((line = bis.readLine()) != null)
                && (!line.toLowerCase().startsWith(endOfFeatures))) {
                arrayList.add(line);
            }
            features = (String[]) arrayList.toArray(new String[arrayList.size()]);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Flips each char in place with keys 38, 37, 36, 57 and 88, chosen by index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 38;
                    break;
                case 1:
                    chars[i] ^= 37;
                    break;
                case 2:
                    chars[i] ^= 36;
                    break;
                case 3:
                    chars[i] ^= 57;
                    break;
                default:
                    chars[i] ^= 88;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 88 first.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 88;
        }
        return toEncrypt;
    }

}
