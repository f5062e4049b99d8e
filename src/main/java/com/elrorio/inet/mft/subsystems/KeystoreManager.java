/*
 * Keeps six key stores in memory: certificates, public keys, trusted certificates, trusted public
 * keys, key pairs and a PGP keystore, each backed by its own DataFile. actualStart loads every
 * store, substituting an empty one when reading is not allowed or fails. Only then does it attach
 * request and event handlers to the EventContext, so handlers are registered once the fields are
 * populated; actualStop detaches them. Read requests receive the current references, while update
 * requests write to disk before replacing the in-memory reference and posting a change event. Each
 * new Domain gets the lookups and both PGP keystore handlers.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.NotificationHandler;
import com.elrorio.inet.mft.CertificateRequest;
import com.elrorio.inet.mft.CertificateRequestHandler;
import com.elrorio.inet.mft.ConnectionRequestHandler2;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.KeystoreRequest;
import com.elrorio.inet.mft.KeystoreRequest2;
import com.elrorio.inet.mft.KeystoreRequestHandler;
import com.elrorio.inet.mft.KeystoreRequestHandler2;
import com.elrorio.inet.mft.PassThroughRequest2;
import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.PgpKeystoreRequestHandler;
import com.elrorio.inet.mft.PgpKeystoreRequestHandler2;
import com.elrorio.inet.mft.PublicKeyHandler;
import com.elrorio.inet.mft.PublicKeyRequest;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreManager extends AbstractService<EventContext> implements KeystoreRequestHandler, KeystoreRequestHandler2, DomainCreatedEvent.Handler, ConnectionRequestHandler2, CertificateRequestHandler, PublicKeyHandler, NotificationHandler, PgpKeystoreRequestHandler2, PgpKeystoreRequestHandler {
    /**
     * The six DataFile fields are fixed at construction and asserted non-null. Each pairs with the
     * in-memory store of the same kind below.
     */
    private final DataFile<CertificateMap> certificateFile;
    private final DataFile<PublicKeyMap> publicKeyFile;
    private final DataFile<PublicKeyMap> trustedPublicKeyFile;
    private final DataFile<CertificateMap> trustedCertificateFile;
    private final DataFile<KeyPairMap> keyPairFile;
    private final DataFile<PgpKeystore> pgpKeystoreFile;

    private final Logger logger;

    /**
     * The in-memory stores stay null until actualStart runs. Update requests then replace them
     * whole rather than editing them in place.
     */
    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private CertificateMap trustedCertificates;
    private PublicKeyMap trustedPublicKeys;
    private KeyPairMap keyPairs;
    private PgpKeystore pgpKeystore;

    public KeystoreManager(
            DataFile<CertificateMap> certificateFile,
            DataFile<PublicKeyMap> publicKeyFile,
            DataFile<CertificateMap> trustedCertificateFile,
            DataFile<PublicKeyMap> trustedPublicKeyFile,
            DataFile<KeyPairMap> keyPairFile, DataFile<PgpKeystore> pgpKeystoreFile) {

        Assert.notNull(certificateFile);
        this.certificateFile = certificateFile;

        Assert.notNull(publicKeyFile);
        this.publicKeyFile = publicKeyFile;

        Assert.notNull(trustedCertificateFile);
        this.trustedCertificateFile = trustedCertificateFile;

        Assert.notNull(trustedPublicKeyFile);
        this.trustedPublicKeyFile = trustedPublicKeyFile;

        Assert.notNull(keyPairFile);
        this.keyPairFile = keyPairFile;

        Assert.notNull(pgpKeystoreFile);
        this.pgpKeystoreFile = pgpKeystoreFile;

        // The logger must exist before logConfiguration runs. That method calls toString while the
        // stores are still null, so they print as "null".
        logger = Logger.getLogger(strings[12]);


        logConfiguration();
    }

    /**
     * Hands out the held references themselves, so the caller shares these objects until a later
     * KeystoreRequest2 or PgpKeystoreRequest replaces them.
     */
    public synchronized void handleKeystore(KeystoreRequest request, EventContext context) {
        request.certificates = certificates;
        request.publicKeys = publicKeys;
        request.caCertificates = trustedCertificates;
        request.caPublicKeys = trustedPublicKeys;
        request.keyPairs = keyPairs;

        request.pgpKeystore = pgpKeystore;
    }

    /**
     * All six stores are written before any field changes, so a failed write leaves the in-memory
     * state as it was. Files written earlier in the sequence keep their new content. Any exception
     * is wrapped in a RequestException that carries the request.
     */
    public synchronized void handleKeystore(KeystoreRequest2 request, EventContext context) throws Request.RequestException {
        try {
            saveCertificates(request.clientCertificates);
            savePublicKeys(request.clientPublicKeys);
            saveTrustedCertificates(request.hostCertificates);
            saveTrustedPublicKeys(request.hostPublicKeys);
            saveKeyPairs(request.serverKeyPairs);
            savePgpKeystore(request.pgpKeystore);

            // The client certificates and public keys become certificates and publicKeys, the host
            // ones become the trusted stores, and serverKeyPairs becomes keyPairs.
            certificates = request.clientCertificates;
            publicKeys = request.clientPublicKeys;
            trustedCertificates = request.hostCertificates;
            trustedPublicKeys = request.hostPublicKeys;
            keyPairs = request.serverKeyPairs;

            pgpKeystore = request.pgpKeystore;

            // Posted only after every field is replaced, so listeners receive the complete new set
            // in one event.
            fireKeystoresChanged();
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Each created Domain is wired with the KeyStoreEvent binding, the three name lookups and both
     * PGP keystore requests.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        domain.bind(KeyStoreEvent.class, this);
        // The cast chooses the RequestHandler overload of attach, which is needed because this
        // class is both a request handler and an event handler.
        domain.attach((Request.RequestHandler) this, KeyPairRequest.class);
        domain.attach((Request.RequestHandler) this, CertificateRequest.class);
        domain.attach((Request.RequestHandler) this, PublicKeyRequest.class);
        domain.attach((Request.RequestHandler) this, PgpKeystoreRequest2.class);
        domain.attach((Request.RequestHandler) this, PgpKeystoreRequest.class);
    }

    /**
     * An unknown name fails the request with a message built from that name rather than returning
     * an empty result.
     */
    public synchronized void handleConnection(KeyPairRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        if (!keyPairs.contains(name)) {
            throw new Request.RequestException(request, String.format(strings[31], name));
        } else {
            request.setKeyPairRecord(keyPairs.get(name));
        }
    }

    /**
     * Only the trusted certificate store is searched; the client certificates are not consulted.
     */
    public void handleCertificate(CertificateRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        if (!trustedCertificates.contains(name)) {
            throw new Request.RequestException(request, String.format(strings[9], name));
        } else {
            request.setCertificate(trustedCertificates.get(name).getCertificate());
        }
    }

    /**
     * Trusted certificates are checked before trusted public keys. If name "x" is in both, the key
     * taken from the certificate is returned.
     */
    public void handlePublicKey(PublicKeyRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        if (trustedCertificates.contains(name)) {
            request.setPublicKey(trustedCertificates.get(name).getCertificate().getPublicKey());
        } else if (trustedPublicKeys.contains(name)) {
            request.setPublicKey(trustedPublicKeys.get(name).getKey());
        } else {
            throw new Request.RequestException(request, String.format(strings[27], name));
        }
    }

    /**
     * Posts a PassThroughRequest2 on the service context, then lets the event load from the client
     * certificates and public keys.
     */
    public synchronized void handleNotification(KeyStoreEvent event) {
        try {
            context.post(new PassThroughRequest2());
            event.load(certificates, publicKeys);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the held PGP keystore reference itself.
     */
    public synchronized void handlePgpKeystore(PgpKeystoreRequest2 request, EventContext context) {
        request.setKeystore(pgpKeystore);
    }

    /**
     * The keystore is written to disk first, and the field is replaced only if that succeeds. A
     * PgpKeystoreChangedEvent then carries the new keystore, and an IOException becomes a
     * RequestException.
     */
    public void handlePgpKeystore(PgpKeystoreRequest request, EventContext context) throws Request.RequestException {
        try {
            PgpKeystore keystore = request.getPgpKeystore();

            savePgpKeystore(keystore);

            pgpKeystore = keystore;

            firePgpKeystoreChanged();
        } catch (IOException e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public String toString() {
        // Lists the six files first and then the six in-memory stores, each after a label from the
        // string table, ending with '}'.
        return new StringBuilder(strings[22])
                .append(certificateFile)
                .append(strings[23])
                .append(publicKeyFile)
                .append(strings[19])
                .append(keyPairFile)
                .append(strings[20])
                .append(pgpKeystoreFile)
                .append(strings[14])
                .append(trustedCertificateFile)
                .append(strings[24])
                .append(trustedPublicKeyFile)
                .append(strings[17])
                .append(certificates)
                .append(strings[21])
                .append(publicKeys)
                .append(strings[15])
                .append(trustedCertificates)
                .append(strings[13])
                .append(trustedPublicKeys)
                .append(strings[16])
                .append(keyPairs)
                .append(strings[18])
                .append(pgpKeystore)
                .append('}')
                .toString();
    }

    /**
     * The loads finish and the start is logged before attachHandlers, so no request reaches a null
     * store. An exception escaping a load aborts the start before any handler is attached.
     */
    @Override
    protected void actualStart() throws Exception {
        loadCertificates();
        loadPublicKeys();
        loadTrustedCertificates();
        loadTrustedPublicKeys();
        loadKeyPairs();
        loadPgpKeystore();
        logStart();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        detachHandlers();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * The root context gets both keystore requests, domain creation and the three lookups. The two
     * PGP requests are attached only per Domain.
     */
    private void attachHandlers() {
        context.attach((Request.RequestHandler) this, KeystoreRequest.class);
        context.attach((Request.RequestHandler) this, KeystoreRequest2.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Request.RequestHandler) this, KeyPairRequest.class);
        context.attach((Request.RequestHandler) this, CertificateRequest.class);
        context.attach((Request.RequestHandler) this, PublicKeyRequest.class);
        context.bind(KeyStoreEvent.class, this);
    }

    private void detachHandlers() {
        context.detach((Request.RequestHandler) this, KeystoreRequest.class);
        context.detach((Request.RequestHandler) this, KeystoreRequest2.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Request.RequestHandler) this, KeyPairRequest.class);
        context.detach((Request.RequestHandler) this, CertificateRequest.class);
        context.detach((Request.RequestHandler) this, PublicKeyRequest.class);
        context.unbind(KeyStoreEvent.class, this);
    }

    private void saveCertificates(CertificateMap map) throws IOException {
        certificateFile.write(map);
    }

    /**
     * If reading is not allowed, a config message is logged and the store starts empty. If read
     * throws an IOException, a warning with the cause is logged and the store also starts empty.
     * Any other exception propagates to actualStart.
     */
    private void loadCertificates() throws Exception {
        if (!certificateFile.readAllowed()) {
            logConfig(strings[6]);
            certificates = new CertificateMap();
        } else {
            try {
                certificates = certificateFile.read();
            } catch (IOException e) {
                logWarning(strings[5], e);
                certificates = new CertificateMap();
            }
        }
    }

    private void savePublicKeys(PublicKeyMap map) throws IOException {
        publicKeyFile.write(map);
    }

    /**
     * Same fallback as loadCertificates, but any Exception from read, not only IOException, leads
     * to an empty map.
     */
    private void loadPublicKeys() throws Exception {
        if (!publicKeyFile.readAllowed()) {
            logConfig(strings[28]);
            publicKeys = new PublicKeyMap();
        } else {
            try {
                publicKeys = publicKeyFile.read();
            } catch (Exception e) {
                logWarning(strings[29], e);
                publicKeys = new PublicKeyMap();
            }
        }
    }

    private void saveTrustedCertificates(CertificateMap map) throws IOException {
        trustedCertificateFile.write(map);
    }

    /**
     * Like loadCertificates, only an IOException is caught and replaced by an empty map.
     */
    private void loadTrustedCertificates() throws Exception {
        if (!trustedCertificateFile.readAllowed()) {
            logConfig(strings[25]);
            trustedCertificates = new CertificateMap();
        } else {
            try {
                trustedCertificates = trustedCertificateFile.read();
            } catch (IOException e) {
                logWarning(strings[26], e);
                trustedCertificates = new CertificateMap();
            }
        }
    }

    private void saveTrustedPublicKeys(PublicKeyMap map) throws IOException {
        trustedPublicKeyFile.write(map);
    }

    /**
     * Any Exception from read falls back to an empty map, as in loadPublicKeys.
     */
    private void loadTrustedPublicKeys() throws Exception {
        if (!trustedPublicKeyFile.readAllowed()) {
            logConfig(strings[10]);
            trustedPublicKeys = new PublicKeyMap();
        } else {
            try {
                trustedPublicKeys = trustedPublicKeyFile.read();
            } catch (Exception e) {
                logWarning(strings[11], e);
                trustedPublicKeys = new PublicKeyMap();
            }
        }
    }

    private void saveKeyPairs(KeyPairMap map) throws IOException {
        keyPairFile.write(map);
    }

    /**
     * Any Exception from read falls back to an empty KeyPairMap.
     */
    private void loadKeyPairs() throws Exception {
        if (!keyPairFile.readAllowed()) {
            logConfig(strings[7]);
            keyPairs = new KeyPairMap();
        } else {
            try {
                keyPairs = keyPairFile.read();
            } catch (Exception e) {
                logWarning(strings[8], e);
                keyPairs = new KeyPairMap();
            }
        }
    }

    private void savePgpKeystore(PgpKeystore keystore) throws IOException {
        pgpKeystoreFile.write(keystore);
    }

    /**
     * Any Exception from read falls back to a new empty PgpKeystore.
     */
    private void loadPgpKeystore() throws Exception {
        if (!pgpKeystoreFile.readAllowed()) {
            logConfig(strings[1]);
            pgpKeystore = new PgpKeystore();
        } else {
            try {
                pgpKeystore = pgpKeystoreFile.read();
            } catch (Exception e) {
                logWarning(strings[2], e);
                pgpKeystore = new PgpKeystore();
            }
        }
    }

    private void firePgpKeystoreChanged() {
        context.post(new PgpKeystoreChangedEvent(pgpKeystore));
    }

    /**
     * Carries all six current references together, so one listener sees a consistent set.
     */
    private void fireKeystoresChanged() {
        context.post(new KeystoreChangedEvent(certificates, publicKeys, trustedCertificates, trustedPublicKeys, keyPairs, pgpKeystore));
    }

    /**
     * Called from the constructor. It logs an INFO line, then the full toString dump at CONFIG,
     * and the dump is built only when CONFIG is enabled.
     */
    private void logConfiguration() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[3]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    /**
     * Repeats the CONFIG dump after loading, so this time it shows the loaded stores instead of
     * nulls.
     */
    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[30]);
        }
    }

    private void logConfig(String s) {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, s);
        }
    }

    /**
     * The throwable is passed along so the stack trace is logged with the message.
     */
    private void logWarning(String s, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, s, e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }

        return chars;
    }

    // Decodes an encoded string constant with a repeating five-byte XOR key
    private static String xorDecode(char[] value) {
        int i = 0;
        for (int len = value.length; i < len; i++) {
            value[i] ^= ((int) i % 5) == 0 ? 0x70 : ((int) i % 5) == 1 ? 0x19 : ((int) i % 5) == 2 ? 0x01 : ((int) i % 5) == 3 ? 0x14 : 0x5B;
        }

        return new String(value).intern();
    }

    /**
     * Log messages, error formats and toString labels, built once at class initialisation and
     * accessed by index.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static int updateCount;
}
