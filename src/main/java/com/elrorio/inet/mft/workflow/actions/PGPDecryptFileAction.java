/*
 * Decrypts one PGP file, optionally checking its signature, and writes the plaintext to a derived
 * or configured location. execute calls init, decrypt, the optional deleteSource and
 * setResultMessage in order. init fixes source and destinationFile, which every later step reads.
 * Keys come from the alias properties through the PGPAction lookups, and the source is deleted
 * only after decrypt returns without throwing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Appended by createDestinationName when the source name ends with none of EXTENSIONS.
     */
    protected static final String ADDED_EXTENSION;
    /**
     * Suffixes cut from the source name to form the output name; the first one that matches is
     * used.
     */
    protected static final String[] EXTENSIONS;
    
    protected String file;
    protected String destination;
    protected String privateDecryptionKey;
    protected String verificationKey;
    protected boolean deleteSource;
    
    protected File source;
    protected File destinationFile;

    private static final String[] strings;
    
    static {

        DESCRIPTION = decodeString(decodeChars(""));
        ADDED_EXTENSION = decodeString(decodeChars(""));
        
        strings = new String[]{
            /* 0 */ decodeString(decodeChars("")),
            /* 1 */ decodeString(decodeChars("")),
        };

        // Five action-specific fields whose types follow the setters below (file, path, two key
        // choices, a boolean), then the two shared descriptors from the base action.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new FileField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new PathField(), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new ChoiceField(true), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new ChoiceField(true), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")),
                    new BooleanField(false), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
        };

        EXTENSIONS = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

    }

    public PGPDecryptFileAction() {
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

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        decrypt();
        if (deleteSource) {
            deleteSource();
        }
        setResultMessage();
    }

    protected void init() {
        source = new File(file);
        initDestinationFile();
    }

    protected void decrypt() throws Exception {
        // Either lookup gives null when its alias property is empty, and the factory receives that
        // null unchanged, so neither key is demanded at this level.
        PGPSecretKeyRing privateKeys = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        FACTORY.createDecrypter(
            privateKeys,
            PASSWORD,
            verificationKeys)
            .decrypt(source, destinationFile);
    }

    protected void deleteSource() {
        // Called by execute only when deleteSource is true, after decrypt has returned.
        source.delete();
    }

    protected void setResultMessage() {
        // The format receives the absolute source path, then the absolute destination path.
        resultMessage = String.format(
            strings[0],
            source.getAbsolutePath(),
            destinationFile.getAbsolutePath());
    }

    protected void initDestinationFile() {

        // With no destination configured, the output goes next to the source under a name from
        // createDestinationName. Unless AbstractRemoteAction.fallThroughEnabled is set, the method
        // ends here.
        if (!StringTools.isValidString(destination)) {
            String sourceParentChildName = createDestinationName();
            destinationFile = new File(source.getParent(), sourceParentChildName);
            if (!AbstractRemoteAction.fallThroughEnabled) return;
        }

        File tmpDestinationFile = new File(destination);
        // An existing directory gets a derived child name. Any other path, including one that does
        // not exist yet, is used as the exact output file.
        boolean createDestinationFileAsChild = tmpDestinationFile.isDirectory();

        if (createDestinationFileAsChild) {
            String name = createDestinationName();
            destinationFile = new File(tmpDestinationFile, name);
        } else {
            destinationFile = tmpDestinationFile;
        }
    }

    protected String createDestinationName() {
        String nameWithExtension = source.getName();
        // A name ending in one of EXTENSIONS loses that suffix, so name plus suffix becomes name;
        // otherwise ADDED_EXTENSION is appended. With AbstractRemoteAction.fallThroughEnabled set,
        // only the first suffix is tested.
        for (String extension : EXTENSIONS) {
            if (nameWithExtension.endsWith(extension)) {
                return nameWithExtension.substring(0, nameWithExtension.length() - extension.length());
            }
            if (AbstractRemoteAction.fallThroughEnabled) break;
        }
        return nameWithExtension + ADDED_EXTENSION;
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 0x50);
        }
        return chars;
    }

    /**
     * Uses the same five-key XOR cycle as the sibling actions, with keys of its own, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)
                (chars[i] ^
                    (i % 5 == 0 ? 97 :
                     i % 5 == 1 ? 85 :
                     i % 5 == 2 ? 72 :
                     i % 5 == 3 ? 15 :
                     80));
        }
        return new String(chars).intern();
    }

}
