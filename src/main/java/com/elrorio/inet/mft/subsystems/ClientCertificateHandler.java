/*
 * Supplies client certificates to an FtpsTransfer from one of two sources, picked by which
 * provider type is dispatched to it. A FileKeyProvider hands over an existing key file and its
 * password as they are. A ServerKeyProvider gives only a key alias, so the key pair is fetched by
 * posting a KeyPairRequest on the event context and is packed into a new in-memory KeyStore. Both
 * paths end in the same setClientCertificates call.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.KeyStoreTools;

import java.security.KeyStore;

public class ClientCertificateHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private static final String keyStoreType = unmask(toMaskedChars(""));

    private final EventContext eventContext;
    private final FtpsTransfer ftpsTransfer;

    public ClientCertificateHandler(EventContext eventContext, FtpsTransfer ftpsTransfer) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.ftpsTransfer = ftpsTransfer;
    }

    @Override
    public void handle(FileKeyProvider provider) throws Exception {
        ftpsTransfer.setClientCertificates(provider.getFile(), provider.getFilePassword());
    }

    @Override
    public void handle(ServerKeyProvider provider) throws Exception {
        // The empty password passed here matches the empty store password and the empty entry
        // password used in buildKeyStore, so the transfer can open the entry it is given.
        ftpsTransfer.setClientCertificates(buildKeyStore(provider.getKeyAlias()), "");
    }

    /**
     * Builds a one-entry KeyStore: the request returned by post supplies the private key and
     * certificate chain, which are stored under the same alias the provider named.
     */
    private KeyStore buildKeyStore(String keyAlias) throws Exception {
        KeyPairRequest query = eventContext.post(new KeyPairRequest(keyAlias));
        KeyStore keyStore = KeyStoreTools.create(keyStoreType, "", null);
        // An existing entry with this alias would be replaced, but the store is always new, so it
        // holds exactly this one key entry.
        keyStore.setKeyEntry(keyAlias, query.getPrivateKey(), new char[0], query.getCertificates());
        return keyStore;
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
