/*
 * Rebuilds one account's search index entries. For each Account passed to evaluate, it mounts the
 * account's resources as a virtual file system through FileCollector and gathers its indexable
 * files. It then clears and refills the index entries keyed by the search name and the account
 * login. The SearchingService passed in supplies both the shared index and the logger, so several
 * procedures can feed one index. Log text comes from a static message table built once at class
 * load, and each log helper checks the level before formatting.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;

public class AccountSearchProcedure extends UnaryProcedure<Account> {

    /**
     * Combined with the login to key the index entries, and included in every log message; the
     * constructor rejects null.
     */
    private final String searchName;
    private final FileFactory vfsFactory;
    final SearchingService searchingService;

    public AccountSearchProcedure(SearchingService searchingService, String searchName, FileFactory vfsFactory) {
        this.searchingService = searchingService;
        Assert.notNull(searchName);
        this.searchName = searchName;

        Assert.notNull(vfsFactory);
        this.vfsFactory = vfsFactory;
    }

    @Override
    public void evaluate(Account account) {
        logProcessing(account.getLogin());
        // Catching Throwable keeps any failure, Errors included, from propagating out of evaluate;
        // it is only logged at WARNING.
        try {
            VirtualFileDescriptor[] resources = account.getResources();
            // An account with no resources returns before any file system is built or clearIndex
            // is called, so its existing index entries are not touched.
            if (resources.length == 0) {
                logNoResources(account.getLogin());
                return;
            }
            VirtualFileSystem fs = FileCollector.createFileSystem(account.getLogin(), resources, vfsFactory);
            Collection<VirtualFile> files = FileCollector.findFiles(fs);

            FilePathQuery pathQuery = new FilePathQuery(searchName, account.getLogin());
            // clearIndex and indexAll receive the same query object, so both act on the same
            // search name and login pair.
            searchingService.index.clearIndex(pathQuery);
            searchingService.index.indexAll(pathQuery, files);

            logCompleted(account.getLogin());
        } catch (Throwable t) {
            logFailure(t, account.getLogin());
        }
    }

    /**
     * Each log helper passes the login as the first format argument and the search name as the
     * second; the level check skips formatting when FINE is off.
     */
    private void logProcessing(String accountId) {
        if (searchingService.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[0], accountId, searchName);
            searchingService.logger.log(Level.FINE, message);
        }
    }

    private void logCompleted(String accountId) {
        if (searchingService.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[1], accountId, searchName);
            searchingService.logger.log(Level.FINE, message);
        }
    }

    private void logNoResources(String accountId) {
        if (searchingService.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[2], accountId, searchName);
            searchingService.logger.log(Level.FINE, message);
        }
    }
   

    /**
     * Unlike the other helpers, failures log at WARNING with the throwable attached.
     */
    private void logFailure(Throwable e, String accountId) {
        if (searchingService.logger.isLoggable(Level.WARNING)) {
            String message = String.format(messages[3], accountId, searchName);
            searchingService.logger.log(Level.WARNING, message, e);
        }
    }

    private final static char[] keyX = {0x43, 0x34, 0x0e, 0x12, 0x6f};

    /**
     * Entries 0 to 3 serve the processing, completed, no-resources and failure messages
     * respectively.
     */
    static private final String[] messages;
    static {
    	String[] m = {
    	        "",
    	        "",
    	        "",
    	        ""
    	    };
    	// Each entry is replaced by its decoded form at class load, so the table is complete
    	// before any instance logs.
    	for (int i = 0; i < m.length; i++) {
    		char[] chars = decodeChars(m[i]);
    		String message = decodeString(chars);
            m[i] = message;
        }
        messages = m;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x6f);
        }
        return chars;
    }

    /**
     * XORs each char with keyX, cycling every five positions, and changes the passed array in
     * place before interning the result.
     */
    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ keyX[i % 5]);
        }

        return (new String(decoded)).intern();
    }
}
