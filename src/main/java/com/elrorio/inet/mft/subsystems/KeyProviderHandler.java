/*
 * Applies server key material to an FTPS transfer from one of two provider kinds. A file
 * provider's file and password are passed straight to the transfer. A server provider names a key
 * alias. The certificate for that alias is fetched by posting a CertificateRequest on the event
 * context, placed in a new key store and handed to the transfer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.inet.mft.CertificateRequest;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.KeyStoreTools;

import java.security.KeyStore;

public class KeyProviderHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private final EventContext context;
    /**
     * Only the context is checked for null, so a null transfer surfaces as an exception inside a
     * handle call.
     */
    private final FtpsTransfer transfer;

    /**
     * Key store type, built once when the class loads.
     */
    private static final String keyStoreType = decode(toChars(""));

    public KeyProviderHandler(EventContext context, FtpsTransfer transfer) {
        Assert.notNull(context);
        this.context = context;
        this.transfer = transfer;
    }

    public void handle(FileKeyProvider provider) throws Exception {
        transfer.setServerCertificates(provider.getFile(), provider.getFilePassword());
    }

    public void handle(ServerKeyProvider provider) throws Exception {
        KeyStore keyStore = createServerKeyStore(provider.getKeyAlias());
        transfer.setServerCertificates(keyStore);
    }

    private KeyStore createServerKeyStore(String alias) throws Exception {
        // post returns the request object, which carries the certificate for the alias.
        CertificateRequest request = context.post(new CertificateRequest(alias));
        KeyStore keyStore = KeyStoreTools.create(keyStoreType, "", null);
        // The store gets a single trusted-certificate entry under the same alias, with no private
        // key.
        keyStore.setCertificateEntry(alias, request.getCertificate());
        return keyStore;
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5. For example, index 6 gives 6 % 5 =
     * 1 and key 50.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
