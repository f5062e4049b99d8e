/*
 * Encrypts one file to a PGP public key, optionally signing it, and writes the result beside the
 * source or to a configured path. execute runs init, encrypt, the optional deleteSource and
 * setResultMessage in order. init sets source and destinationFile for all later steps. Derived
 * output names add EXTENSION to the source file name.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Appended to the source file name whenever the output name is derived rather than given as a
     * file path.
     */
    protected static final String EXTENSION;

    protected String file;
    protected String destination;
    protected String publicEncryptionKey;
    protected String privateSigningKey;
    protected boolean compress;
    protected boolean usePemFormat;
    protected boolean deleteSource;

    protected File source;
    protected File destinationFile;

    private static final String[] strings;

    static {
        EXTENSION = decodeString(decodeChars(""));

        DESCRIPTION = decodeString(decodeChars(""));
        
        strings = new String[]{
            /* 0 */ decodeString(decodeChars("")),
            /* 1 */ decodeString(decodeChars("")),
            /* 2 */ decodeString(decodeChars("")),
        };

        // Seven action-specific fields whose types follow the setters below, then the two shared
        // descriptors from the base action.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new PathField(), false, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(false), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new ChoiceField(true), false, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PGPEncryptFileAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        encrypt();
        if (deleteSource) {
            deleteSource();
        }

        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        initDestinationFile();
    }

    protected void encrypt() throws Exception {

        PGPPublicKey publicKey = findEncryptionKey(publicEncryptionKey);
        // Signing is optional. With an empty alias, or a ring that has no signing key, signingKey
        // is null, and the factory gets a null private key and an empty user ID.
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);

        // When a signing key exists, extractPrivateKey unlocks its private part with the shared
        // PASSWORD and strings[0] as its provider argument, and the first user ID of its public
        // key goes along. compress and usePemFormat are passed through as set.
        FACTORY.createEncrypter(
            publicKey,
            signingKey != null 
                ? signingKey.extractPrivateKey(PASSWORD, strings[0]) 
                : null,
            signingKey != null
                ? getUserId(signingKey.getPublicKey()) 
                : "",
            false,
            compress,
            usePemFormat)
            .encrypt(source, destinationFile);
    }

    protected void deleteSource() {
        // Invoked only when deleteSource is true and encrypt has returned without throwing.
        source.delete();
    }

    protected void setResultMessage() {
        // Formats the absolute source path, then the absolute destination path, into the result
        // text.
        resultMessage = String.format(
            strings[2],
            source.getAbsolutePath(),
            destinationFile.getAbsolutePath());
    }

    protected void initDestinationFile() {

        // Without a destination the output sits beside the source, so report.csv becomes
        // report.csv followed by EXTENSION. Unless AbstractRemoteAction.fallThroughEnabled is set,
        // the method returns here.
        if (!StringTools.isValidString(destination)) {
            destinationFile = new File(source.getParent(), source.getName() + EXTENSION);

            if (!AbstractRemoteAction.fallThroughEnabled) return;
        }

        File tmpDestinationFile = new File(destination);
        // An existing directory gets a child named as above. A path that is not an existing
        // directory is taken as the exact output file, with no extension added.
        boolean createDestinationFileAsChild = tmpDestinationFile.isDirectory();

        if (createDestinationFileAsChild) {
            destinationFile = new File(tmpDestinationFile, source.getName() + EXTENSION);
        } else {
            destinationFile = tmpDestinationFile;
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 0x79);
        }
        return chars;
    }

    /**
     * Uses the five-key XOR cycle shared by these actions, each char's key chosen by its index
     * modulo 5, and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)
                (chars[i] ^
                    (i % 5 == 0 ? 31 :
                     i % 5 == 1 ? 65 :
                     i % 5 == 2 ? 19 :
                     i % 5 == 3 ? 56 :
                     121));
        }
        return new String(chars).intern();
    }

}
