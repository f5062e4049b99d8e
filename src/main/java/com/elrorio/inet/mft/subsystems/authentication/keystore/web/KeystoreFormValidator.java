/*
 * Checks keystore form requests before they are acted on, recording problems as message keys in a
 * ResponseResult instead of throwing. Each request check first asks the shared ViewHelper whether
 * the submitted form is the original one and stops there if not, then checks the request's own
 * fields. The PGP check also consults the helper's keystore for alias clashes, and the download
 * check compares against the helper's pending key data and hash.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;

import java.util.Arrays;

class KeystoreFormValidator<T extends KeystoreEvent> implements Validator<T> {

    /**
     * Source of form, key and keystore state; every check that is not about a single request field
     * goes through it.
     */
    private final ViewHelper helper;

    KeystoreFormValidator(ViewHelper helper) {
        Assert.notNull(helper);
        this.helper = helper;
    }

    public void validate(KeystoreEvent event, ResponseResult result) {
    }

    /**
     * A download passes only when private key data is pending and its hash equals the request's
     * default parameter; both failures use the same message key.
     */
    public void validatePrivateKeyRequest(KeyStoreBasicRequest request, ResponseResult result) {

        Validator.Util.assertNotNull(helper.getPrivateKeyData(), result, messages[0]);
        Validator.Util.assertIsTrue(helper.getPrivateKeyHash().equals(request.getDefaultParameter()), result, messages[0]);
    }

    public void validateKeyPairRequest(KeyImportRequest request, ResponseResult result) {

        // Form check first: if the form is not the original one, the field checks are skipped so
        // only that message is reported.
        validateOriginalForm(request, result);
        if (result.isError()) {
            return;
        }

        // A key size of -1 is rejected; any other value passes here.
        Validator.Util.assertIsTrue(request.getKeySize() != -1, result, messages[6]);

        Validator.Util.assertNotNull(request.getAlias(), result, messages[5]);

        Validator.Util.assertNotNull(request.getFormat(), result, messages[2]);

        // Arrays.equals is true for two nulls or for equal-length arrays with equal chars, e.g.
        // {'a','b'} and {'a','b'}, and false for {'a'} against {'a','b'}.
        Validator.Util.assertIsTrue(Arrays.equals(request.getStorePassword(), request.getKeyPassword()), result, messages[4]);
    }

    public void validatePgpKeyRequest(KeyEntryRequest request, ResponseResult result) {

        validateOriginalForm(request, result);
        if (result.isError()) {
            return;
        }

        Validator.Util.assertIsValid(request.getAlias(), result, messages[9]);
        // An empty key name skips the address check; a non-empty one must form a valid
        // EmailAddress.
        validateEmailAddress(request.getKeyName(), result, messages[8]);
        Validator.Util.assertIsTrue(request.getKeySize() != -1, result, messages[6]);
        Validator.Util.assertNotNull(request.getStoreName(), result, messages[5]);
        Validator.Util.assertIsTrue(Arrays.equals(request.getKeyPassword(), request.getStorePassword()), result, messages[4]);

        // The alias lookup runs only when every earlier check passed, so the keystore is not
        // consulted for a form that already failed.
        if (result.isSuccess()) {
            validateAliasNotInUse(request.getCompositeName(), result);
        }
    }

    public void validatePublicKeyImport(KeyFileUploadRequest request, ResponseResult result) {
        validateOriginalForm(request, result);
        if (result.isError()) {
            return;
        }

        MultipartFile file = request.getUploadedFile();
        // The null test comes first, so isEmpty is never called on a missing upload; null and
        // empty both give the same message.
        Validator.Util.assertIsTrue(file != null && !file.isEmpty(), result, messages[3]);
        Validator.Util.assertNotNull(request.getFileFormat(), result, messages[2]);
    }

    public void validateKeystoreImport(KeyStoreFileUploadRequest request, ResponseResult result) {
        validateOriginalForm(request, result);
        if (result.isError()) {
            return;
        }

        MultipartFile file = request.getUploadedFile();
        Validator.Util.assertIsTrue(file != null && !file.isEmpty(), result, messages[1]);
    }

    private void validateEmailAddress(String address, ResponseResult result, String messageKey) {
        if (address.length() > 0) {
            Validator.Util.assertIsTrue(new EmailAddress(address).isValid(), result, messageKey);
        }
    }

    /**
     * Records the message through setText with false rather than an error key; each caller then
     * checks isError before going on.
     */
    private void validateOriginalForm(KeyFormEvent event, ResponseResult result) {
        if (!helper.isOriginalForm(event.getValue())) {
            result.setText(messages[7], false);
        }
    }

    /**
     * An alias clashes if it appears among either the public or the secret aliases; the error key
     * carries the alias as its argument.
     */
    private void validateAliasNotInUse(String alias, ResponseResult result) {
        PgpKeystore pgpKeys = helper.getPgpKeys();
        if (Arrays.asList(pgpKeys.getPublicAliases()).contains(alias) ||
                Arrays.asList(pgpKeys.getSecretAliases()).contains(alias)) {

            result.setErrorKey(messages[10], alias);
        }
    }

    // Strings are stored masked and unmasked when the class is loaded.
    private static final String[] messages = new String[]{
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
    };

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its index modulo five and interns the result,
     * with keys of its own.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
