/*
 * Registers this object as the handler for seven keystore request types on a connection context,
 * then serves each request: private key download, key pair generation, PGP key ring generation,
 * public key upload, key ring upload, and deletion of the stored public or secret key file.
 * Generation and upload requests go to a ResultViewRenderer set up with success and error views, a
 * message and an action object. The package-private generate and import methods do the work and
 * report through a ResponseResult. Key files live in the connection's virtual file system, found
 * through the operation context. Generated private keys are kept in a ViewHelper, which the
 * download request reads and then clears.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.OperationContexts;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyRingTools;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyRingFactory;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileLookupException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.IOTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.logging.Level;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeystoreAccountHandler
        extends AccountMessageHandler
        implements KeyPairEventHandler, KeyImportHandler, KeyEntryHandler, KeystoreEventHandler,
        FileUploadHandler, KeyDeleteEventHandler, KeyFileEventHandler {
    public static boolean flag;


    /**
     * Runs on a ResultEvent that carries the connection context; for each request class it stores
     * the class under an attribute name from the message table and binds this object to it,
     * pairing each request type with the matching handle overload below.
     */
    public void handle(ResultEvent payload) {
        ConnectionContext2 ctx = payload.getPayload();

        ctx.setAttribute(messages[26], KeyStoreBasicRequest.class);
        ctx.bind(KeyStoreBasicRequest.class, this);

        ctx.setAttribute(messages[25], KeyImportRequest.class);
        ctx.bind(KeyImportRequest.class, this);

        ctx.setAttribute(messages[29], KeyEntryRequest.class);
        ctx.bind(KeyEntryRequest.class, this);

        ctx.setAttribute(messages[27], KeyFileUploadRequest.class);
        ctx.bind(KeyFileUploadRequest.class, this);

        ctx.setAttribute(messages[28], KeyStoreFileUploadRequest.class);
        ctx.bind(KeyStoreFileUploadRequest.class, this);

        ctx.setAttribute(messages[31], KeyStoreRefreshRequest.class);
        ctx.bind(KeyStoreRefreshRequest.class, this);

        ctx.setAttribute(messages[30], KeyStoreListRequest.class);
        ctx.bind(KeyStoreListRequest.class, this);

    }

    /**
     * Answers a download request: if the form validator accepts it, the helper's private key bytes
     * become the body of a KeystoreDownloadView, otherwise an empty NoContentView is sent.
     */
    public void handle(KeyStoreBasicRequest request) {
        ViewHelper helper = createViewHelper(request);
        View view;

        if (request.validate(new KeystoreFormValidator(helper))) {
            view = new KeystoreDownloadView(helper.getPrivateKeyData());
        } else {
            view = new NoContentView();
        }

        // Clearing happens on both paths and before render, so a failed render still leaves no
        // pending key in the helper; the download view already holds the array it was given.
        helper.clearPrivateKeyData();
        view.render(request.getRequest(), request.getResponse());
        request.setHandled();
    }

    /**
     * The four generation and upload handlers share one shape: the renderer gets a success view,
     * an error view, a success message and an action built around this handler, then renders with
     * a fresh ViewHelper; only the message entries and the action class differ.
     */
    public void handle(KeyImportRequest request) {
        ResultViewRenderer<KeyImportRequest> renderer = new ResultViewRenderer<>(this);

        renderer
                .setSuccessView(new JstlView(messages[11]))
                .setErrorView(new JstlView(messages[9]))
                .setSuccessMessage(messages[10])
                .setCommand(new KeyPairGenerateAction(this))
                .render(request, createViewHelper(request));

        request.setHandled();
    }

    /**
     * Same pattern with PgpKeyGenerateAction; the success view entry is shared with the key pair
     * request.
     */
    public void handle(KeyEntryRequest request) {
        ResultViewRenderer<KeyEntryRequest> renderer = new ResultViewRenderer<>(this);

        renderer
                .setSuccessView(new JstlView(messages[11]))
                .setErrorView(new JstlView(messages[18]))
                .setSuccessMessage(messages[19])
                .setCommand(new PgpKeyGenerateAction(this))
                .render(request, createViewHelper(request));

        request.setHandled();
    }

    /**
     * Same pattern for a single public key file upload, handled by PublicKeyImportAction.
     */
    public void handle(KeyFileUploadRequest request) {
        ResultViewRenderer<KeyFileUploadRequest> renderer = new ResultViewRenderer<>(this);

        renderer
                .setSuccessView(new JstlView(messages[17]))
                .setErrorView(new JstlView(messages[16]))
                .setSuccessMessage(messages[15])
                .setCommand(new PublicKeyImportAction(this))
                .render(request, createViewHelper(request));

        request.setHandled();
    }

    /**
     * Same pattern for a key ring file upload, handled by KeystoreImportAction.
     */
    public void handle(KeyStoreFileUploadRequest request) {
        ResultViewRenderer<KeyStoreFileUploadRequest> renderer = new ResultViewRenderer<>(this);

        renderer
                .setSuccessView(new JstlView(messages[21]))
                .setErrorView(new JstlView(messages[20]))
                .setSuccessMessage(messages[22])
                .setCommand(new KeystoreImportAction(this))
                .render(request, createViewHelper(request));

        request.setHandled();
    }

    /**
     * Clears any pending private key, then deletes the stored public key file only if the form
     * validates; the result view is rendered either way, carrying whatever the validator or
     * deletePublicKey wrote into the result.
     */
    public void handle(KeyStoreRefreshRequest request) {
        ResponseResult result = request.getResult();
        ViewHelper helper = createViewHelper(request);
        helper.clearPrivateKeyData();

        if (request.validate(new KeystoreFormValidator(helper))) {
            deletePublicKey(request, result);
        }

        buildResultView(request).render(request.getRequest(), request.getResponse());
        request.setHandled();
    }

    /**
     * Mirrors the refresh handler, but deletes the secret key file instead of the public one.
     */
    public void handle(KeyStoreListRequest request) {
        ResponseResult result = request.getResult();
        ViewHelper helper = createViewHelper(request);
        helper.clearPrivateKeyData();

        if (request.validate(new KeystoreFormValidator(helper))) {
            deleteSecretKey(request, result);
        }

        buildResultView(request).render(request.getRequest(), request.getResponse());
        request.setHandled();
    }

    private ViewHelper createViewHelper(KeystoreEvent event) {
        return new ViewHelper(event.getRequestContext());
    }

    /**
     * Both delete handlers share this view: an internal resource named by a message entry, with
     * the request's ResponseResult attached as its model object.
     */
    private View buildResultView(KeystoreEvent<? extends KeystoreFormValidator<?>> request) {
        return new InternalResourceView(messages[14]).addObject(request.getResult());
    }

    /**
     * Builds a KeyPairGenerator with the request alias as the algorithm name and a fixed provider
     * entry, sized by the request key size with a new SecureRandom. The public half is written to
     * the public key file; the whole pair goes to the helper in the requested format under the
     * store password. Package-private, so other classes of this package can call it.
     */
    void generateKeyPair(KeyImportRequest request, ViewHelper helper, ResponseResult result) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(request.getAlias(), messages[4]);
            generator.initialize(request.getKeySize(), new SecureRandom());

            KeyPair pair = generator.generateKeyPair();
            writePublicKey(pair.getPublic(), getVfsFolder(request.getConnectionContext()));

            helper.storePrivateKey(pair, request.getFormat(), request.getStorePassword());
            result.setSuccessKey(messages[5]);
        } catch (Throwable t) {
            result.setErrorKey(messages[6]);

            logger.log(Level.WARNING, t.toString(), t);
        }
    }

    /**
     * Looks up a key ring factory by the request's store name and generates a secret key ring of
     * the requested size for the composite name; the ring is written through writePgpSecretKeyRing
     * and kept in the helper under the key password.
     */
    void generatePgpKeyPair(KeyEntryRequest request, ViewHelper helper, ResponseResult result) {
        try {
            PGPSecretKeyRing keyRing = PgpKeyRingFactory.forName(request.getStoreName())
                    .generateSecretKeyRing(request.getKeySize(), request.getCompositeName());

            writePgpSecretKeyRing(keyRing, getVfsFolder(request.getConnectionContext()));

            helper.storePrivateKey(keyRing, request.getKeyPassword());
            result.setSuccessKey(messages[8]);
        } catch (Throwable t) {
            result.setErrorKey(messages[7]);

            logger.log(Level.WARNING, t.toString(), t);
        }
    }

    /**
     * Decodes the uploaded bytes in the requested file format through the helper and writes the
     * resulting key to the public key file; a decode failure stops before anything is written.
     */
    void importPublicKey(KeyFileUploadRequest request, ViewHelper helper, ResponseResult result) {
        try {
            PublicKey publicKey = helper.readPublicKey(request.getFileFormat(),
                    request.getUploadedFile().getBytes());
            writePublicKey(publicKey, getVfsFolder(request.getConnectionContext()));

            result.setSuccessKey(messages[23]);
        } catch (Throwable t) {
            result.setErrorKey(messages[24]);

            logger.log(Level.WARNING, t.getMessage(), t);
        }
    }

    /**
     * Parses the uploaded stream as a PGP public key ring and writes it through
     * writePgpPublicKeyRing; any parse or write failure sets the error key instead of the success
     * key.
     */
    void importKeystore(KeyStoreFileUploadRequest request, ResponseResult result) {
        OutputStream os = null;
        try {

            InputStream is = request.getUploadedFile().getInputStream();
            PGPPublicKeyRing keyRing = PgpKeyRingTools.readPublicKeyRing(is);
            writePgpPublicKeyRing(keyRing, getVfsFolder(request.getConnectionContext()));

            result.setSuccessKey(messages[37]);
        } catch (Throwable t) {
            result.setErrorKey(messages[36]);

            logger.log(Level.WARNING, t.getMessage(), t);
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Looks the file up without creating directories and treats a missing file as its own case:
     * FileNotFoundException gets a distinct error key and a warning without a stack trace. That
     * catch must come before catch (Exception), since Java rejects a subtype's catch placed after
     * its supertype's.
     */
    private void deletePublicKey(KeyStoreRefreshRequest request, ResponseResult result) {
        try {
            VirtualFile file = getPublicKeyFile(getVfsFolder(request.getConnectionContext()), false);

            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }

            file.delete(false);
            result.setSuccessKey(messages[1]);
        } catch (FileNotFoundException e) {
            result.setErrorKey(messages[0]);

            logger.warning(messages[3]);
        } catch (Exception e) {
            result.setErrorKey(messages[2]);

            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Same flow as deletePublicKey, applied to the secret key file with its own message entries.
     */
    private void deleteSecretKey(KeyStoreListRequest request, ResponseResult result) {
        try {
            VirtualFile file = getSecretKeyFile(getVfsFolder(request.getConnectionContext()), false);

            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }

            file.delete(false);
            result.setSuccessKey(messages[35]);
        } catch (FileNotFoundException e) {
            result.setErrorKey(messages[34]);

            logger.warning(messages[33]);
        } catch (Exception e) {
            result.setErrorKey(messages[32]);

            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * The file system comes from the operation context stored for this connection; every key file
     * read or written in this class is resolved against it.
     */
    private VirtualFileSystem getVfsFolder(ConnectionContext2 context) {
        return OperationContexts.OPERATION_CONTEXT.get(context).fileSystem;
    }

    /**
     * Writes the key's getEncoded() bytes and closes the stream in finally, so a failed write does
     * not leave it open.
     */
    private void writePublicKey(PublicKey publicKey, VirtualFileSystem vfsFolder) throws IOException, VirtualFileLookupException {
        OutputStream os = null;
        try {
            os = getPublicKeyFile(vfsFolder, true).openOutputStream(0L);
            os.write(publicKey.getEncoded());
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Uploaded key rings go to the same file as generated secret key rings, since both use
     * getSecretKeyFile.
     */
    private void writePgpPublicKeyRing(PGPPublicKeyRing keyRing, VirtualFileSystem vfsFolder) throws Exception {
        OutputStream os = null;
        try {
            os = getSecretKeyFile(vfsFolder, true).openOutputStream(0L);
            PgpKeyRingTools.writePublicKeyRing(keyRing, os);
        } finally {
            IOTools.close(os);
        }
    }

    private void writePgpSecretKeyRing(PGPSecretKeyRing keyRing, VirtualFileSystem vfsFolder) throws Exception {
        OutputStream os = null;
        try {
            os = getSecretKeyFile(vfsFolder, true).openOutputStream(0L);
            PgpKeyRingTools.exportPublicKeyRing(keyRing, os);
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Two fixed file names from the message table separate the public key file from the secret key
     * file; both go through getKeyFile.
     */
    private VirtualFile getPublicKeyFile(VirtualFileSystem vfsFolder, boolean create) throws VirtualFileLookupException, IOException {
        return getKeyFile(messages[13], vfsFolder, create);
    }

    private VirtualFile getSecretKeyFile(VirtualFileSystem vfsFolder, boolean create) throws VirtualFileLookupException, IOException {
        return getKeyFile(messages[12], vfsFolder, create);
    }

    /**
     * Returns the file handle whether or not it exists. When create is true and the file is
     * missing, its parent directories are created first so a following openOutputStream has a
     * folder to write into; the file itself is not created here. With create false nothing changes
     * on disk, which the delete paths rely on before their exists check.
     */
    private VirtualFile getKeyFile(String keyFileName, VirtualFileSystem vfsFolder, boolean create) throws VirtualFileLookupException, IOException {
        VirtualFile publicKeyFile = vfsFolder.getFile(keyFileName);
        if (!publicKeyFile.exists() && create) {
            vfsFolder.getFile(PathTools.parentOf(publicKeyFile.getPath())).createDirectories();
        }
        return publicKeyFile;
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
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
    };

    /**
     * Flips the first char with a fixed value only when the input has fewer than two chars; longer
     * inputs come back as the fresh copy toCharArray makes.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 6;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo five, so index 7
     * uses the case 2 key, and interns the result; running it twice restores the input, because
     * XOR with the same key undoes itself.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
