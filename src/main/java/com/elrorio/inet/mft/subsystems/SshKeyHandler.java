/*
 * Applies a key source to SSH parameters. A file provider sets the private key from its file and
 * file password. A server provider gets a key pair by posting a KeyPairRequest for its key alias
 * on the event context.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

public class SshKeyHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {
    private final EventContext context;
    private final SshParameters parameters;

    public SshKeyHandler(EventContext context, SshParameters parameters) {
        Assert.notNull(context);
        this.context = context;
        this.parameters = parameters;
    }

    public void handle(FileKeyProvider provider) {
        parameters.setPrivateKey(new File(provider.getFile()), provider.getFilePassword());
    }

    public void handle(ServerKeyProvider provider) throws Exception {
        parameters.setKeyPair(fetchKeyPair(provider.getKeyAlias()));
    }

    /**
     * The public key comes from the first certificate in the reply, so the reply must carry at
     * least one certificate; the private key comes from the same request.
     */
    private KeyPair fetchKeyPair(String keyStoreName) throws Exception {
        KeyPairRequest keyPairRequest = context.post(new KeyPairRequest(keyStoreName));
        return new KeyPair(
            keyPairRequest.getCertificates()[0].getPublicKey(),
            keyPairRequest.getPrivateKey());
    }
}
