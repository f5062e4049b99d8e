/*
 * Keeps an in-memory table of trading partners keyed by name and answers two kinds of event
 * requests against it: lookups, which attach the partner to the request, and transfer requests,
 * which also build a protocol-specific FileTransfer for that partner. Starting the service
 * attaches it to the event context for both request types, and stopping detaches it. addPartner
 * and removePartner change the table and post updated or deleted events on that context. The two
 * handlers, getPartners, addPartner and removePartner synchronize on the instance, while
 * createTransfer and its helpers read only the partner they are given.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerRequest;
import com.elrorio.inet.mft.TradingPartnerRequestHandler;
import com.elrorio.inet.mft.TradingPartnerTransfer;
import com.elrorio.inet.mft.TradingPartnerTransferRequest;
import com.elrorio.inet.mft.TradingPartnerTransferRequestHandler;
import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PartnerService extends AbstractService<EventContext> implements TradingPartnerRequestHandler, TradingPartnerTransferRequestHandler {

    /**
     * Partner table keyed by TradingPartner.getName(); putting a partner whose name is already
     * present replaces the earlier entry.
     */
    private final Map<String, TradingPartner> partners = CollectionTools.newMap();
    private final Logger logger;
    /**
     * String table for log text, error formats, the logger name, protocol keys and WebDAV URL
     * formats; the code refers to entries only by index.
     */
    private static final String[] messages = new String[]{
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars(""))
    };
    /**
     * Fills the table first, then creates the logger, then logs; logInitialized has to come after
     * the logger assignment because it reads logger.
     */
    public PartnerService(TradingPartner[] partners) {
        loadPartners(partners);
        logger = Logger.getLogger(messages[5]);
        logInitialized();
    }

    
    /**
     * Resolves the partner by exact name. An unknown name fails the request with entry 1 formatted
     * with that name, and setPartner is not called.
     */
    public synchronized void handle(TradingPartnerRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        TradingPartner partner = partners.get(name);

        if (partner == null) {
            throw new Request.RequestException(request, String.format(messages[1], name));
        }

        request.setPartner(partner);
    }

    /**
     * Looks up the partner the same way as the plain request, then builds a new transfer on every
     * call. Any failure from createTransfer, including an unsupported protocol, is wrapped in a
     * RequestException for this request.
     */
    @Override
    public synchronized void handle(TradingPartnerTransferRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        TradingPartner partner = partners.get(name);

        if (partner == null) {
            throw new Request.RequestException(request, String.format(messages[1], name));
        }

        try {
            FileTransfer transfer = createTransfer(partner);
            // Pairs the new transfer with the partner's FTP post-login command whatever the
            // protocol, so non-FTP transfers carry it as well.
            request.setPartner(new TradingPartnerTransfer(transfer, partner.getFtpPostLoginCommand()));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The array is built while the instance lock is held, so no add or remove can run while it is
     * being filled.
     */
    public synchronized TradingPartner[] getPartners() {
        return Algorithms.toArray(partners.values(), TradingPartner.class);
    }

    /**
     * Inserts or replaces by name. The log line and the updated event are produced on every call,
     * including when an existing partner is replaced.
     */
    public synchronized void addPartner(TradingPartner partner) {
        partners.put(partner.getName(), partner);
        logPartnerUpdated(partner);
        context.post(new TradingPartnerUpdatedEvent(partner));
    }

    /**
     * Only a name that was actually present produces the log line and the deleted event; removing
     * an unknown or already removed name does nothing.
     */
    public synchronized void removePartner(String name) {
        if (partners.remove(name) != null) {
            logPartnerDeleted(name);
            context.post(new TradingPartnerDeletedEvent(name));
        }
    }

    /**
     * Dispatches on partner.getProtocol() by testing table entries 13, 11, 14, 15, 10 and 9 in
     * that order, and the first equal key picks the builder. Because equals is called on the table
     * entry, a null protocol matches none and reaches the exception, whose message is entry 12
     * followed by the text null.
     */
    public FileTransfer createTransfer(TradingPartner partner) throws Exception {
        String protocol = partner.getProtocol();
        if (messages[13].equals(protocol)) {
            return createFtpTransfer(partner);
        } 
        if (messages[11].equals(protocol)) {
            return createFtpsImplicitTransfer(partner);
        } 
        if (messages[14].equals(protocol)) {
            return createFtpsTransfer(partner);
        } 
        if (messages[15].equals(protocol)) {
            return createSftpTransfer(partner);
        } 
        if (messages[10].equals(protocol)) {
            return createWebDavTransfer(partner);
        } 
        if (messages[9].equals(protocol)) {
            return createWebDavsTransfer(partner);
        }
        throw new Exception(messages[12] + protocol);
    }

    @Override
    public String toString() {
        // Entry 6, then the map's own string form, then a closing brace; logStart writes this at
        // CONFIG level.
        return messages[6] + partners + '}';
    }

    /**
     * Logs before attaching, so the start message is written before this service can receive any
     * request.
     */
    @Override
    protected void actualStart() throws Exception {
        logStart();
        attachListeners();
    }

    /**
     * Detaches both request types before logging the stop, the reverse of the start order.
     */
    @Override
    protected void actualStop() {
        detachListeners();
        logStop();
    }

    /**
     * Disposal only writes a log line; the partner table is left as it is.
     */
    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Registers this instance for both request classes so the context routes each to the matching
     * handle overload; detachListeners must name the same two classes.
     */
    protected void attachListeners() {
        context.attach(this, TradingPartnerRequest.class);
        context.attach(this, TradingPartnerTransferRequest.class);
    }

    protected void detachListeners() {
        context.detach(this, TradingPartnerRequest.class);
        context.detach(this, TradingPartnerTransferRequest.class);
    }

    /**
     * Called only from the constructor. When names repeat, the last array element wins; a null
     * array or a null element throws NullPointerException.
     */
    private void loadPartners(TradingPartner[] partners) {
        for (TradingPartner partner : partners) {
            this.partners.put(partner.getName(), partner);  
        }
    }

    /**
     * Plain FTP uses only host, credentials, port and timeout; the key and host-key providers are
     * not consulted.
     */
    private FileTransfer createFtpTransfer(TradingPartner partner) {
        FtpTransfer transfer = new FtpTransfer(partner.getHost(), partner.getUsername(), partner.getPassword(), partner.getPort());
        transfer.setTimeout(partner.getConnectionTimeout());  
        return transfer;
    }

    /**
     * A non-null client key provider is visited with a handler that wraps this transfer, and a
     * non-null host key provider with another; each step is skipped when its provider is null.
     */
    private FileTransfer createFtpsImplicitTransfer(TradingPartner partner) throws Exception {
        FtpsImplicitTransfer transfer = new FtpsImplicitTransfer(partner.getHost(), partner.getUsername(), partner.getPassword(), partner.getPort());    
        transfer.setTimeout(partner.getConnectionTimeout());  
        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new ClientCertificateHandler(context, transfer));    
        }
        if (partner.getHostKeyProvider() != null) {
            partner.getHostKeyProvider().accept(new KeyProviderHandler(context, transfer));    
        }
        return transfer;
    }

    /**
     * Same setup as the implicit variant, applied to an FtpsTransfer.
     */
    private FileTransfer createFtpsTransfer(TradingPartner partner) throws Exception {
        FtpsTransfer transfer = new FtpsTransfer(partner.getHost(), partner.getUsername(), partner.getPassword(), partner.getPort());
        transfer.setTimeout(partner.getConnectionTimeout());
        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new ClientCertificateHandler(context, transfer));    
        }
        if (partner.getHostKeyProvider() != null) {
            partner.getHostKeyProvider().accept(new KeyProviderHandler(context, transfer));    
        }
        return transfer;
    }

    private FileTransfer createSftpTransfer(TradingPartner partner) throws Exception {
        // SshParameters takes the port before the credentials, unlike the FTP and FTPS
        // constructors.
        SshParameters parameters = new SshParameters(partner.getHost(), partner.getPort(), partner.getUsername(), partner.getPassword());

        // Both handlers work on parameters before SftpTransfer is constructed from them, so the
        // transfer is created from parameters that already carry whatever the handlers set.
        if (partner.getKeyProvider() != null) {
            partner.getKeyProvider().accept(new SshKeyHandler(context, parameters));
        }
        if (partner.getHostKeyProvider() != null) {
            partner.getHostKeyProvider().accept(new HostKeyVerifierHandler(context, parameters));
        }
        SftpTransfer transfer = new SftpTransfer(parameters);
        transfer.setTimeout(partner.getConnectionTimeout());
        return transfer;
    }

    private FileTransfer createWebDavTransfer(TradingPartner partner) {
        // Formats entry 7 with host and then port; WebDAV transfers use no key providers.
        String url = String.format(messages[7], partner.getHost(), partner.getPort());
        WebDavFileTransfer transfer = new WebDavFileTransfer(url, partner.getUsername(), partner.getPassword());    
        transfer.setTimeout(partner.getConnectionTimeout()); 
        return transfer;
    }

    private FileTransfer createWebDavsTransfer(TradingPartner partner) {
        // Differs from createWebDavTransfer only in using format entry 8.
        String url = String.format(messages[8], partner.getHost(), partner.getPort());
        WebDavFileTransfer transfer = new WebDavFileTransfer(url, partner.getUsername(), partner.getPassword());    
        transfer.setTimeout(partner.getConnectionTimeout()); 
        return transfer;
    }

    /**
     * Each log helper checks isLoggable first, so the message is only built when the level is
     * enabled.
     */
    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[3]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[16], context.getName()));
        }
        // At CONFIG level the full toString, which lists every partner, is logged as well.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[4], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[17]);
        }
    }

    /**
     * Partner changes are logged at FINE: entry 2 followed by the partner's string form here,
     * entry 0 followed by the name for deletions.
     */
    private void logPartnerUpdated(TradingPartner partner) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[2] + partner);
        }
    }

    private void logPartnerDeleted(String name) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[0] + name);
        }
    }

   /**
    * Returns the source characters; for a one-character source that character is also XORed with
    * 56 before decodeString runs.
    */
   private static char[] decodeChars(String source) {
      char[] ac = source.toCharArray();

      if (ac.length < 2){
         ac[0] ^= 56;
      }

      return ac;
   }

   // XOR-decodes an entry of the string table with a five-value key
   private static String decodeString(char[] ac){

      // ac1 is the same array as ac, so the input is decoded in place, with the key chosen by
      // index modulo 5.
      char[] ac1 = ac;
      for(int i=0,j=ac.length; i<j; i++){
         switch(i % 5){
            case 0:
               ac1[i] = (char)(ac1[i] ^ 110);
               break;
            case 1:
               ac1[i] = (char)(ac1[i] ^ 3);
               break;
            case 2:
               ac1[i] = (char)(ac1[i] ^ 61);
               break;
            case 3:
               ac1[i] = (char)(ac1[i] ^ 27);
               break;
            default:
               ac1[i] = (char)(ac1[i] ^ 56);
               break;
         }

      }

      // Interning makes equal decoded entries share one String instance.
      return (new String(ac1)).intern();
   }

}
