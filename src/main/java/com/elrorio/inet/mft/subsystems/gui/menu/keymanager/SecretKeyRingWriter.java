/*
 * Writes a PGP secret key ring as an ASCII-armored block after moving it from one password to
 * another. write wraps the target stream and copies the ring with the new password. The copy uses
 * a fixed constant, a fresh SecureRandom and a provider name decoded at class load, and is then
 * encoded into the wrapper.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyRingWriter implements DataWriter<PGPSecretKeyRing> {

    private static final String provider = decodeString(encodeChars(""));

    private final char[] oldPassword;
    private final char[] newPassword;

    /**
     * Both arrays are stored as given, not copied, so changes the caller makes later affect later
     * writes.
     */
    public SecretKeyRingWriter(char[] oldPassword, char[] newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void write(PGPSecretKeyRing pgpSecretKeyRing, OutputStream outputStream) throws IOException {
        ArmoredOutputStream armoredOutputStream = new ArmoredOutputStream(outputStream);
        try {
            // The input ring is left as is; copyWithNewPassword returns a new ring.
            PGPSecretKeyRing secretKeyRing = PGPSecretKeyRing.copyWithNewPassword(pgpSecretKeyRing, oldPassword, newPassword,
                    4, new SecureRandom(), provider);
            secretKeyRing.encode(armoredOutputStream);

        } catch (Exception e) {
            // Any failure, including a wrong old password, is rethrown through
            // IOTools.ioException.
            throw IOTools.ioException(e);
        }
        finally {
            // Runs on both success and failure, so the armored wrapper is closed either way.
            IOTools.close(armoredOutputStream);
        }
    }

    /**
     * A one-char input gets its char XORed with 0x4e; longer inputs pass through.
     */
    private static char[] encodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x0000004e;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five constants chosen by index % 5, and the string is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0, length = chars.length; index < length; ++index) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 13;
                    break;
                case 1:
                    c ^= 105;
                    break;
                case 2:
                    c ^= 111;
                    break;
                case 3:
                    c ^= 49;
                    break;
                default:
                    c ^= 78;
                    break;
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}
