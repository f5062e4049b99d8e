/*
 * Adds SSH key handling on top of the shared remote settings: an optional private key for client
 * authentication and an optional pinned host key. Subclasses call setupPrivateKey and setupHostKey
 * while building their SshParameters. The host-key path asks the domain for the stored public key,
 * turns it into an OpenSSH-style fingerprint and installs a verifier bound to the host's resolved
 * address. useAdaptiveConnection is read by the SFTP subclass when it builds its configuration.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.PublicKeyRequest;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.OpenSSHFingerprintFormatter;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.files.SshPublicKeyWriter;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.security.PublicKey;

public abstract class AbstractSshAction extends AbstractRemoteAction {

    //Descriptors
    protected static final PropertyDescriptor PRIVATE_KEY_FILE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), false, true);
    protected static final PropertyDescriptor PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new PasswordField(), false, true);
    protected static final PropertyDescriptor USE_ADAPTIVE_CONNECTION_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, true);
    protected static final PropertyDescriptor HOST_KEY_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(true), false, true);

    /**
     * Shared by all instances; fingerprintFor uses both of them to turn a PublicKey into a
     * fingerprint string.
     */
    private static final SshPublicKeyWriter KEY_WRITER = new SshPublicKeyWriter(null);
    private static final OpenSSHFingerprintFormatter FINGERPRINT_FORMATTER = new OpenSSHFingerprintFormatter();
    
    
    protected String privateKeyFile;
    protected String privateKeyFilePassword;
    protected boolean useAdaptiveConnection;
    protected String hostKey;

    public static boolean adaptiveDefault = false;

    protected AbstractSshAction(String name) {
        super(name);
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    public void setHostKey(String hostKey) {
        this.hostKey = hostKey;
    }

    /**
     * With no host key configured, no verifier is set. Otherwise the key named by hostKey is
     * fetched through a PublicKeyRequest posted to domain, fingerprinted, and registered for the
     * address that the hostname in parameters resolves to, so the hostname must already be in
     * parameters. A name that cannot be resolved makes InetAddress.getByName throw
     * UnknownHostException.
     */
    protected void setupHostKey(SshParameters parameters) throws Exception {
        if (!StringTools.isValidString(hostKey)) {
            return;
        }
        String fingerprint = fingerprintFor(domain.post(new PublicKeyRequest(hostKey)).getPublicKey());
        SshHostKeys sshHostKeys = new SshHostKeys();
        sshHostKeys.addKey(InetAddress.getByName(parameters.getSshHostname()), fingerprint);
        parameters.setHostKeyVerifier(new HostKeyFingerprintVerifier(sshHostKeys));
    }

    protected void setupPrivateKey(SshParameters parameters) {
        // The key file is used only when a path is set, and its password is passed as stored, even
        // if that is null.
        if (StringTools.isValidString(privateKeyFile)) {
            parameters.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }
    }

    /**
     * Serializes the key with the SSH public-key writer into memory and then formats those bytes,
     * so the fingerprint is taken over the writer's output rather than over
     * PublicKey.getEncoded().
     */
    protected String fingerprintFor(PublicKey publicKey) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        KEY_WRITER.write(publicKey, output);
        return FINGERPRINT_FORMATTER.format(output.toByteArray());
    }


/**
 * Only a one-char input is changed here, by XORing its char with 39.
 */
private static char[] decodeChars(String plain)
{
  char encrypted[] = plain.toCharArray();
  if (encrypted.length < 2)
    encrypted[0] = (char)(encrypted[0] ^ 39);
  return encrypted;
}

/**
 * XORs each char with one of five keys picked by its index modulo 5 and interns the resulting
 * String.
 */
private static String decodeString(char encrypted[])
{
  char decrypted[] = new char[encrypted.length];
  for (int ei = 0, di = 0, i = 0, _len = encrypted.length; _len > i; i++)
  {
    ei = i;
    di = i % 5;
    switch (di)
    {
      case 0:
		decrypted[i] = (char)(encrypted[ei] ^ 115);
		break;
		
      case 1:
        decrypted[i] = (char)(encrypted[ei] ^ 64);
        break;

      case 2:
        decrypted[i] = (char)(encrypted[ei] ^ 64);
        break;

      case 3:
        decrypted[i] = (char)(encrypted[ei] ^ 77);
        break;

      default:
        decrypted[i] = (char)(encrypted[ei] ^ 39);
        break;
    }
  }
  return new String(decrypted).intern();
}
}
